/*
 * Fills a season card with its name and its poster only.
 */
package com.qualenex.movietvcollection.ui.folder

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Season

class FolderViewSeasonHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    fun bindView(season: Season) {
        itemView.findViewById<TextView>(R.id.textMovieTitle).text = season.name

        // The shared item layout also carries a rating and a progress bar. Seasons have no rating,
        // so both are removed from the layout and the title is forced visible on every bind.
        itemView.findViewById<TextView>(R.id.textMovieTitle).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.textRating).visibility = View.GONE
        itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

        Glide.with(itemView.context)
            .load("http://image.tmdb.org/t/p/w185" + season.poster_path)
            .into(itemView.findViewById<ImageView>(R.id.imageTopBg))
    }
}
