/*
 * Fills one grid cell from a Movie: the title, the vote average as text and as progress on a bar
 * from 0 to 10, and the poster loaded with Glide from the w185 image path. With no poster path,
 * the cell shows a plain colour instead.
 */
package com.qualenex.movietvcollection.ui.discover_

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Movie

class DiscoverViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindView(movie: Movie) {
        itemView.findViewById<TextView>(R.id.textMovieTitle).text = movie.title
        // A null vote average is shown as 0.
        itemView.findViewById<TextView>(R.id.textRating).text = (movie.voteAverage ?: 0).toString()
        itemView.findViewById<ProgressBar>(R.id.progressBar).max = 10
        // toInt drops the fraction, so a vote of 7.8 fills 7 of the 10 steps.
        itemView.findViewById<ProgressBar>(R.id.progressBar).progress = (movie.voteAverage ?: 0.0).toInt()
        // If there is no poster path, the image is filled with the text colour, and a load still
        // running for a recycled cell is cancelled.
        if (movie.posterPath.isNullOrEmpty()) {
            Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.imageTopBg))
            itemView.findViewById<ImageView>(R.id.imageTopBg)
                .setImageResource(R.color.colorText)
        } else {
            // posterPath is appended directly to the base image URL.
            Glide.with(itemView.context).load("http://image.tmdb.org/t/p/w185" + movie.posterPath)
                .into(itemView.findViewById<ImageView>(R.id.imageTopBg))
        }

    }
}
