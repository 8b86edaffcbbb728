/*
 * Fills a grid cell with a person's name and profile photo, using a card layout whose rating text
 * and progress bar are hidden. When profilePath is non-empty, Glide loads the image from a fixed
 * base address with the path appended. Otherwise the image view is cleared.
 */
package com.qualenex.movietvcollection.ui.search

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Person

class SearchPersonViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bindView(person: Person) {
        itemView.findViewById<TextView>(R.id.textMovieTitle).text = person.name
        // Visibilities are set on every bind because a recycled cell may still carry the state of
        // its last use.
        itemView.findViewById<TextView>(R.id.textMovieTitle).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.textRating).visibility = View.GONE
        itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

        if (!person.profilePath.isNullOrEmpty()) {
            Glide.with(itemView.context)
                .load("http://image.tmdb.org/t/p/w300" + person.profilePath)
                .into(itemView.findViewById<ImageView>(R.id.imageTopBg))
        }else {
            // A plain colour replaces any earlier photo when a recycled cell has no profile path,
            // and a load still running for it is cancelled.
            Glide.with(itemView.context).clear(itemView.findViewById<ImageView>(R.id.imageTopBg))
            itemView.findViewById<ImageView>(R.id.imageTopBg).setImageResource(R.color.colorText)
        }
    }

}
