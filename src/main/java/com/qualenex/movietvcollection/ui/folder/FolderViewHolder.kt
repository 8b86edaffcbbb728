/*
 * Fills a movie card with its title, rating text, a rating bar out of 10 and a poster loaded by
 * Glide.
 */
package com.qualenex.movietvcollection.ui.folder

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Movie

class FolderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bindView(movie: Movie) {
        itemView.findViewById<TextView>(R.id.textMovieTitle).text = movie.title
        // Prints the raw value, unlike the episode card: 7.86 shows as 7.86 and a missing rating
        // shows as 0.
        itemView.findViewById<TextView>(R.id.textRating).text = (movie.voteAverage?:0).toString()
        itemView.findViewById<ProgressBar>(R.id.progressBar).max = 10
        // Truncates toward zero, so 7.86 gives progress 7.
        itemView.findViewById<ProgressBar>(R.id.progressBar).progress = movie.voteAverage?.toInt() ?: 0

        Glide.with(itemView.context)
            .load("http://image.tmdb.org/t/p/w185" + movie.posterPath)
            .into(itemView.findViewById<ImageView>(R.id.imageTopBg))
    }
}
