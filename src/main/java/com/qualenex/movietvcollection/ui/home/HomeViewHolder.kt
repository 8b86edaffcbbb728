/*
 * Fills one row from a Movie: the title, the rating as text, a rating bar on a 0 to 10 scale, and
 * a poster loaded through Glide, or a plain colour when there is no poster path.
 */
package com.qualenex.movietvcollection.ui.home

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Movie

class HomeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    fun bindView(movie: Movie) {

        itemView.findViewById<TextView>(R.id.textMovieTitle).text = movie.title
        // A null voteAverage shows "0"; otherwise its toString is shown, so 7.8 shows "7.8".
        itemView.findViewById<TextView>(R.id.textRating).text =
                movie.voteAverage?.toString() ?: 0.toString()

        // max is set before progress so the rating fits a 0 to 10 range; toInt truncates, so 7.8
        // fills 7 of 10 and a null rating fills none.
        itemView.findViewById<ProgressBar>(R.id.progressBar).max = 10

        itemView.findViewById<ProgressBar>(R.id.progressBar).progress =
                movie.voteAverage?.toInt() ?: 0

        // A null or empty poster path shows a plain colour instead of starting an image load, and
        // cancels a load that a recycled row may still have running.
        if (movie.posterPath.isNullOrEmpty()) {
            Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.imageTopBg))
            itemView.findViewById<ImageView>(R.id.imageTopBg)
                    .setImageResource(R.color.colorText)
        } else {

            // The URL is a fixed base with the poster path appended as it is; Glide ties the
            // request to this ImageView, so rebinding the row replaces the earlier load.
            itemView.findViewById<ImageView>(R.id.imageTopBg)
                    .apply {
                        Glide.with(
                                itemView.context
                        ).load("http://image.tmdb.org/t/p/w185" + movie.posterPath)
                                .into(this)
                    }
        }
    }
}
