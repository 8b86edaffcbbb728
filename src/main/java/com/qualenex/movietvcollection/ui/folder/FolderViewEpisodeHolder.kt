/*
 * Fills an episode card with a title line, a formatted rating, a rating bar out of 10 and a poster
 * loaded by Glide.
 */
package com.qualenex.movietvcollection.ui.folder

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Episode

class FolderViewEpisodeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bindView(episode: Episode) {
        // For name Pilot, season 1 and episode 2 the text reads Pilot, then a new line with SE1
        // EP2.
        itemView.findViewById<TextView>(R.id.textMovieTitle).text = (episode.name + "\nSE" + episode.season_number + " EP" + episode.episode_number)
        // A missing rating shows as 0.0, and a rating of 7.86 shows as 7.9, formatted with the
        // default locale.
        itemView.findViewById<TextView>(R.id.textRating).text = String.format("%.1f", episode.voteAverage ?: 0.0)
        itemView.findViewById<ProgressBar>(R.id.progressBar).max = 10
        // toInt truncates, so 7.86 fills 7 of the 10 steps.
        itemView.findViewById<ProgressBar>(R.id.progressBar).progress = episode.voteAverage?.toInt() ?: 0

        itemView.findViewById<TextView>(R.id.textMovieTitle).visibility = View.VISIBLE

        Glide.with(itemView.context)
            .load("http://image.tmdb.org/t/p/w185" + episode.poster_path)
            .into(itemView.findViewById<ImageView>(R.id.imageTopBg))
    }
}
