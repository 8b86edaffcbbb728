/*
 * Shows TV shows airing today as horizontal rows through HomeViewHolder and passes taps to a
 * HomeFragment. The backing list is shared with its supplier and can be replaced, cleared or
 * appended to, and each change redraws everything.
 */
package com.qualenex.movietvcollection.ui.home

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Movie

class TvShowsAiringTodayMoviesAdapter(
        private var listOfMovies: MutableList<Movie>,
        private val listener: HomeFragment
) : RecyclerView.Adapter<HomeViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeViewHolder {
        val inflatedView = LayoutInflater.from(parent.context).inflate(
                R.layout.item_list_horizontal,
                parent,
                false
        )
        return HomeViewHolder(inflatedView)
    }

    override fun getItemCount(): Int {
        return listOfMovies.size
    }

    /**
     * Binds the row and sets a fresh click listener that reports this bind's position and the item
     * found there when tapped.
     */
    override fun onBindViewHolder(viewHolder: HomeViewHolder, position: Int) {
        viewHolder.bindView(listOfMovies[position])
        viewHolder.itemView.setOnClickListener {
            listener.onCardClicked(position, listOfMovies[position])
        }
    }

    fun setMovieList(listOfMovies: MutableList<Movie>) {
        this.listOfMovies = listOfMovies
        notifyDataSetChanged()
    }

    /**
     * clear works on the held list object itself, so the list given to the constructor or
     * setMovieList is emptied as well.
     */
    fun clearItems() {
        listOfMovies.clear()
        notifyDataSetChanged()
    }

    /**
     * Extends the current list with the new items and refreshes every row.
     */
    fun addItems(listOfMovies: List<Movie>) {
        this.listOfMovies.addAll(listOfMovies)
        notifyDataSetChanged()
    }

    interface OnAdapterListener {
        fun onCardClicked(position: Int, movie: Movie)
    }
}
