/*
 * A RecyclerView adapter that shows movies as clickable cards, with an optional loading row after
 * the last one. When footerEnabled is set and the list is not empty, the count is one more than
 * the list size. The extra position equals the list size, which getItemViewType maps to
 * LOADING_VIEW and onBindViewHolder leaves unbound. Every mutator calls notifyDataSetChanged,
 * which redraws the whole list.
 */
package com.qualenex.movietvcollection.ui.discover_

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Movie

class DiscoverAdapter(
    private var listOfMovies: MutableList<Movie>,

    private val listener: OnAdapterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var footerEnabled:Boolean = false
    enum class ViewType {
        LOADING_VIEW,
        MOVIE_VIEW
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        // getItemViewType returns the enum ordinal, so indexing values() turns it back into the
        // same constant.
        val viewTypeEnum = ViewType.values()[viewType]
        if (viewTypeEnum == ViewType.LOADING_VIEW) {
            val v: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_loading, parent, false)
            viewHolder = LoadingViewHolder(v)
        }else{
            val v: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_list, parent, false)
            viewHolder = DiscoverViewHolder(v)
        }
        return viewHolder
    }


    fun enableFooter(enable:Boolean){
        footerEnabled = enable
    }
    override fun getItemCount(): Int {
        // An empty list shows no rows, not even the footer; 20 movies with the footer on give 21
        // rows, and position 20 is the loading row.
        return if (!isEmpty(listOfMovies)){
            if(footerEnabled) listOfMovies.size+1 else listOfMovies.size
        }else
            0
    }

    private fun isEmpty(data: List<Movie>?): Boolean {
        return data == null || data.isEmpty()
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Position equal to the list size is the loading row, which has no data to bind.
        if(position!=listOfMovies.size){
            val holder = viewHolder as DiscoverViewHolder
            holder.bindView(listOfMovies[position])
            holder.itemView.setOnClickListener{
                // The position is the one captured at bind time, and the movie is read again when
                // the card is clicked.
                listener.onCardClicked(position, listOfMovies[position])
            }
        }

    }
    override fun getItemViewType(position: Int): Int {
        return if(position == listOfMovies.size) ViewType.LOADING_VIEW.ordinal else ViewType.MOVIE_VIEW.ordinal

    }

    fun setMovieList(listOfMovies: MutableList<Movie>) {
        // The adapter stores the caller's list itself, so later clearItems or addItems calls
        // change that same list.
        this.listOfMovies = listOfMovies
        notifyDataSetChanged()
    }

    fun clearItems(){
        listOfMovies.clear()
        notifyDataSetChanged()
    }
    fun addItems(listOfMovies: List<Movie>){
        this.listOfMovies.addAll(listOfMovies)
        notifyDataSetChanged()
    }

    interface OnAdapterListener {
        fun onCardClicked(position: Int, movie: Movie)
    }
}
