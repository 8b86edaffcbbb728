/*
 * Shows now-playing movies in a RecyclerView, using the shared horizontal row layout and
 * HomeViewHolder, and reports taps to a HomeFragment. The list can be replaced, cleared or
 * extended, and every change redraws all rows.
 */
package com.qualenex.movietvcollection.ui.home

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Movie

class NowPlayingMoviesAdapter(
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

    override fun onBindViewHolder(viewHolder: HomeViewHolder, position: Int) {
        viewHolder.bindView(listOfMovies[position])
        // The listener is set again on every bind; it captures this bind's position and reads the
        // item from the list as it is when tapped.
        viewHolder.itemView.setOnClickListener {
            listener.onCardClicked(position, listOfMovies[position])
        }
    }

    /**
     * Keeps the caller's list by reference, so a later clearItems or addItems changes that same
     * list object.
     */
    fun setMovieList(listOfMovies: MutableList<Movie>) {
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
