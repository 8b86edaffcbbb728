/*
 * Shows a list of movies as horizontal cards and passes each card tap to the HomeFragment listener
 * with the card's position and movie. The list can be replaced, emptied or extended, and every
 * change is followed by a full refresh of the view.
 */
package com.qualenex.movietvcollection.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Movie

/**
 * The adapter keeps a reference to the list it is given, not a copy, so changes made through
 * clearItems or addItems also change the caller's list.
 */
class UpcomingMoviesAdapter(private var listOfMovies: MutableList<Movie>, private val listener: HomeFragment) :
    RecyclerView.Adapter<HomeViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_horizontal, parent, false)
        return HomeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listOfMovies.size
    }

    override fun onBindViewHolder(viewHolder: HomeViewHolder, position: Int) {
        viewHolder.bindView(listOfMovies[position])
        // The click listener is set again on each bind, so a recycled view reports the movie at
        // its current position.
        viewHolder.itemView.setOnClickListener { listener.onCardClicked(position, listOfMovies[position]) }
    }

    fun setMovieList(listOfMovies: MutableList<Movie>) {
        this.listOfMovies = listOfMovies
        notifyDataSetChanged()
    }

    /**
     * This empties the same list object that was last passed in through the constructor or
     * setMovieList.
     */
    fun clearItems() {
        listOfMovies.clear()
        notifyDataSetChanged()
    }

    fun addItems(listOfMovies: MutableList<Movie>) {
        this.listOfMovies.addAll(listOfMovies)
        notifyDataSetChanged()
    }

    interface OnAdapterListener {
        fun onCardClicked(position: Int, movie: Movie)
    }
}
