package com.qualenex.movietvcollection.ui.all

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Movie

class AllViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bindView(movie: Movie) {
        itemView.findViewById<TextView>(R.id.textMovieTitle).text = movie.title
        // A missing rating is shown as 0.
        itemView.findViewById<TextView>(R.id.textRating).text = (movie.voteAverage ?: 0).toString()
        // The bar runs from 0 to 10 and drops the rating's fraction, e.g. 7.8 shows as 7.
        itemView.findViewById<ProgressBar>(R.id.progressBar).max = 10
        itemView.findViewById<ProgressBar>(R.id.progressBar).progress = (movie.voteAverage ?: 0.0).toInt()
        if (!movie.posterPath.isNullOrEmpty()) {
            val url = "http://image.tmdb.org/t/p/w185" + movie.posterPath
            Glide.with(itemView.context).load(url)
                    .into(itemView.findViewById<ImageView>(R.id.imageTopBg))
        } else {
            // Without a poster path, the image is filled with the text colour instead of being
            // loaded, and a load still running for a recycled cell is cancelled.
            Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.imageTopBg))
            itemView.findViewById<ImageView>(R.id.imageTopBg).setImageResource(R.color.colorText)
        }
    }
}
