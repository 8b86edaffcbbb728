/*
 * Feeds a RecyclerView with cast members, each row showing a circular photo loaded by Glide from
 * the member's image path and the member's name. Assigning a new list through cast redraws every
 * row.
 */
package com.qualenex.movietvcollection.ui.details

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Cast

import de.hdodenhof.circleimageview.CircleImageView

class CastAdapter(private val context: Context?, private var casts: List<Cast>) :
    RecyclerView.Adapter<CastAdapter.ViewHolder>() {

    var cast: List<Cast>
        get() = casts
        set(value) {
            casts = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cast, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return casts.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cast = casts[position]

        if (!cast.profilePath.isNullOrEmpty()) {
            // The stored profile path is appended to a fixed image base URL, so the path must
            // carry its own leading slash.
            Glide.with(holder.image).load("http://image.tmdb.org/t/p/w154" + cast.profilePath)
                .into(holder.image)
        } else {
            // A recycled row drops the previous member's photo, or its load still under way.
            Glide.with(holder.image).clear(holder.image)
        }

        // Trimming first stops leading or trailing spaces from making empty lines, then each space
        // becomes a line break, so "Tom Hanks" shows as two lines. A null name leaves the text
        // null.
        holder.textName.text = cast.name?.trim()?.replace(" ", "\n")
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image = view.findViewById<CircleImageView>(R.id.imagePhoto)
        val textName = view.findViewById<TextView>(R.id.textName)
    }
}
