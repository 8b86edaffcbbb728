/*
 * Feeds a grid of movie cards to a RecyclerView, with an optional loading cell after the last
 * movie. View types are ViewType ordinals, so getItemViewType, onCreateViewHolder and the
 * fragment's span lookup agree on which position is the footer. The list is held by reference, so
 * addItems and clearItems also change the caller's list, and every change redraws the whole grid.
 */
package com.qualenex.movietvcollection.ui.all

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Movie

class AllAdapter(
        private var listOfMovies: MutableList<Movie>,
        private val listener: OnAdapterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    enum class ViewType {
        LOADING_VIEW, MOVIE_VIEW
    }

    /**
     * When true and the list is not empty, one extra position is counted for the loading cell.
     */
    var footerEnabled = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        // viewType comes from getItemViewType as an ordinal, so it indexes values() directly.
        if (ViewType.values()[viewType] == ViewType.LOADING_VIEW) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false)
            viewHolder = LoadingViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list, parent, false)
            viewHolder = AllViewHolder(view)
        }
        return viewHolder
    }

    fun enableFooter(enable: Boolean) {
        footerEnabled = enable
    }

    override fun getItemCount(): Int {
        // An empty list shows nothing, footer included; with 20 movies and the footer on, the
        // count is 21 and position 20 is the footer.
        if (!isEmpty(listOfMovies)) {
            return if (footerEnabled) {
                listOfMovies.size + 1
            } else listOfMovies.size
        }
        return 0
    }

    private fun isEmpty(data: List<*>?): Boolean {
        return data == null || data.isEmpty()
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The footer position has no movie to bind.
        if (position != listOfMovies.size) {
            val holder = viewHolder as AllViewHolder
            holder.bindView(listOfMovies.get(position))
            viewHolder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(view: View) {
                    listener.onCardClicked(position, listOfMovies.get(position))
                }
            })
        }
    }

    // The position right after the last movie holds the loading footer.
    override fun getItemViewType(position: Int): Int {
        return if (position == listOfMovies.size) {
            ViewType.LOADING_VIEW.ordinal
        } else {
            ViewType.MOVIE_VIEW.ordinal
        }
    }

    fun setMovieList(listOfMovies: MutableList<Movie>) {
        // Keeps the given list itself rather than a copy, so later addItems calls append to it.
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

    interface OnAdapterListener {
        fun onCardClicked(position: Int, movie: Movie)
    }

}
