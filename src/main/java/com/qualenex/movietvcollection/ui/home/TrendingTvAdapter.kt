/*
 * Shows trending TV items as horizontal rows through HomeViewHolder and sends taps to a
 * HomeFragment. Its list can be swapped, emptied or extended, and each change triggers a full
 * redraw.
 */
package com.qualenex.movietvcollection.ui.home

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Movie

class TrendingTvAdapter(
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
        // Set on every bind; the tap reports the position from that bind and looks the item up
        // again in the current list.
        viewHolder.itemView.setOnClickListener { _ ->
            listener.onCardClicked(position, listOfMovies[position])
        }
    }

    /**
     * The new list is held by reference and not copied, so clearing or adding items later changes
     * the caller's list as well.
     */
    fun setMovieList(listOfMovies: MutableList<Movie>) {
        this.listOfMovies = listOfMovies
        notifyDataSetChanged()
    }

    fun clearItems() {
        listOfMovies.clear()
        notifyDataSetChanged()
    }

    /**
     * New items go after the old ones, and notifyDataSetChanged rebinds all rows.
     */
    fun addItems(listOfMovies: List<Movie>) {
        this.listOfMovies.addAll(listOfMovies)
        notifyDataSetChanged()
    }

    interface OnAdapterListener {
        fun onCardClicked(position: Int, movie: Movie)
    }
}
