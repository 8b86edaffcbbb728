/*
 * Shows trending movies as horizontal rows through HomeViewHolder and reports taps to any
 * OnAdapterListener, not only a HomeFragment. The held list is mutable and shared with whoever
 * supplied it, and each change redraws every row.
 */
package com.qualenex.movietvcollection.ui.home

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Movie

class TrendingMoviesAdapter(
        private var listOfMovies: MutableList<Movie>,
        private val listener: TrendingMoviesAdapter.OnAdapterListener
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
     * Empties the held list in place, which is also the caller's list if it came through the
     * constructor or setMovieList.
     */
    fun clearItems() {
        listOfMovies.clear()
        notifyDataSetChanged()
    }

    /**
     * Appends after the existing items but redraws every row, not just the new range.
     */
    fun addItems(listOfMovies: List<Movie>) {
        this.listOfMovies.addAll(listOfMovies)
        notifyDataSetChanged()
    }

    /**
     * Implemented by the listener passed in; receives the tapped row's position and its item.
     */
    interface OnAdapterListener {
        fun onCardClicked(position: Int, movie: Movie)
    }
}
