package com.qualenex.movietvcollection.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Movie

class HomeAdapter(private var listOfMovies: MutableList<Movie>,
                  private val listener: OnAdapterListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var footerEnabled: Boolean = false
    enum class ViewType {
        LOADING_VIEW,
        MOVIE_VIEW
    }

    /**
     * Abstraction over different on list item click
     */
    interface OnAdapterListener {
        fun onCardClicked(position: Int, movie: Movie)
    }

    /**
     * Creates a different [RecyclerView.ViewHolder] basing on the [viewType]
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the ordinal returned by getItemViewType, so reordering ViewType changes
        // which layout each row gets.
        return if(ViewType.values()[viewType] == ViewType.LOADING_VIEW) {
            LoadingViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_loading, parent, false))
        } else {
            HomeViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_list, parent, false))
        }
    }

    /**
     * Only sets the flag; the extra row appears or disappears at the next notify call.
     */
    fun enableFooter(enable: Boolean) {
        footerEnabled = enable
    }

    /**
     * Returns the number of items in the list of [listOfMovies], plus one for the footer when it is enabled
     */
    override fun getItemCount(): Int {
        // An empty list gives 0 even with the footer enabled, so the loading row never shows by
        // itself.
        return if(!isEmpty(listOfMovies)) {
            if (footerEnabled) listOfMovies.size + 1 else listOfMovies.size
        } else {
            0
        }
    }

    private fun isEmpty(data: List<Movie>?): Boolean {
        return data == null || data.isEmpty()
    }

    /**
     * Binds the [HomeViewHolder] to the [listOfMovies] item data and sets the on item click listener for the [RecyclerView] item
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Position listOfMovies.size is the footer slot, which exists only while footerEnabled is
        // true; every other position is MOVIE_VIEW, so the cast holds.
        if(position != listOfMovies.size) {
            val holder = viewHolder as HomeViewHolder
            holder.bindView(listOfMovies[position])

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                // Uses the position captured at bind time to read the movie when clicked.
                override fun onClick(view: View?) = listener.onCardClicked(position, listOfMovies[position])
            })
        }
    }

    /**
     * Returns an Integer [ViewType] associated with the index order
     */
    override fun getItemViewType(position: Int): Int {
        // The footer sits right after the last movie: with 20 movies, positions 0 to 19 are movies
        // and 20 is the loading row.
        return if (position == listOfMovies.size) ViewType.LOADING_VIEW.ordinal else ViewType.MOVIE_VIEW.ordinal
    }

    /**
     * Replaces the items in the current list of movies with the new list passed as parameter and shows them in the [RecyclerView]
     */
    public fun setMovieList(listOfMovies: MutableList<Movie>) {
        // Keeps the caller's list object itself, so later clearItems and addItems change that same
        // list.
        this.listOfMovies = listOfMovies
        notifyDataSetChanged()
    }

    fun clearItems() {
        listOfMovies.clear()
        notifyDataSetChanged()
    }

    fun addItems(listOfMovies: List<Movie>) {
        this.listOfMovies.addAll(listOfMovies)
        notifyDataSetChanged()
    }
}
