/*
 * Shows movies in a RecyclerView, with a loading row after the last movie when the footer is
 * enabled and the list is non-empty. The list is shared by reference with the caller, and addItems
 * and clearItems change it in place before redrawing every row. Each row's kind comes from its
 * position: the index equal to the list size is the footer, and every smaller index is a movie
 * card. Taps on a card go to the listener with the position and the movie.
 */
package com.qualenex.movietvcollection.ui.search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Movie
import com.qualenex.movietvcollection.ui.all.AllViewHolder as SearchViewHolder

class SearchAdapter(private var listOfMovies: MutableList<Movie>, private val listener: OnAdapterListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var footerEnabled = false

    fun enableFooter(enable: Boolean) {
        footerEnabled = enable
    }

    enum class ViewType {
        LOADING_VIEW,
        MOVIE_VIEW
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is an ordinal from getItemViewType, so it maps back by index; ordinal 0 is the
        // footer.
        return if (ViewType.values()[viewType] == ViewType.LOADING_VIEW) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            LoadingViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list, parent, false)
            SearchViewHolder(view)
        }
    }

    override fun getItemCount(): Int {
        // An empty list gives 0 even with the footer on, so no lone loading row appears; 20 movies
        // with the footer give 21.
        return if (!isEmpty(listOfMovies)) {
            if (footerEnabled) listOfMovies.size+1 else listOfMovies.size
        } else 0
    }

    private fun isEmpty(data: List<Movie>?): Boolean {
        return data == null || data.isEmpty()
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The footer position binds nothing, so its holder is never cast to the movie holder.
        if (position != listOfMovies.size) {
            (viewHolder as SearchViewHolder).bindView(listOfMovies[position])
            viewHolder.itemView.setOnClickListener {
                listener.onCardClicked(position, listOfMovies[position])
            }
        }

    }

    override fun getItemViewType(position: Int): Int {
        return if (position == listOfMovies.size) {
            ViewType.LOADING_VIEW.ordinal
        } else {
            ViewType.MOVIE_VIEW.ordinal
        }
    }

    interface OnAdapterListener {
        fun onCardClicked(position: Int, movie: Movie)
    }

    fun setMovieList(listOfMovies: MutableList<Movie>) {
        // Swaps the reference, so later addItems and clearItems act on this new list.
        this.listOfMovies = listOfMovies
        notifyDataSetChanged()
    }

    fun clearItems() {
        this.listOfMovies.clear()
        notifyDataSetChanged()
    }

    fun addItems(listOfMovies: List<Movie>) {
        this.listOfMovies.addAll(listOfMovies)
        notifyDataSetChanged()
    }
}
