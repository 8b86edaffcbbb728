/*
 * Shows a list of Movie items in a RecyclerView, one item_list_folder row per movie, and reports
 * taps through OnAdapterListener. setMovieList replaces the whole list and redraws every row.
 * onBindViewHolder fills a FolderViewHolder and attaches a click listener that passes back the
 * row's position and movie.
 */
package com.qualenex.movietvcollection.ui.folder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Movie

/**
 * Folder Tab Fragment Adapter
 */
class FolderAdapter(private val listener: OnAdapterListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnAdapterListener {

        fun onCardClicked(position: Int, movie: Movie)
    }

    private var listOfMovies: List<Movie> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_list_folder,
            parent, false
        )

        return FolderViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listOfMovies.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {

        // The cast holds because onCreateViewHolder always returns a FolderViewHolder.
        val holder: FolderViewHolder = viewHolder as FolderViewHolder

        holder.bindView(listOfMovies[position])

        holder.itemView.setOnClickListener {

            // The position is the one captured when the row was bound and is looked up again in
            // the current list when the row is tapped.
            listener.onCardClicked(position, listOfMovies[position])
        }
    }

    fun setMovieList(listOfMovies: List<Movie>) {

        this.listOfMovies = listOfMovies
        notifyDataSetChanged()
    }

}
