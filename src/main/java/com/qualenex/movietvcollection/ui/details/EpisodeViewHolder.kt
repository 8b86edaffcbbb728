/*
 * Holds one episode row and fills it from an Episode with its title, episode number, still image
 * and watch icon.
 */
package com.qualenex.movietvcollection.ui.details

import android.view.View

import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.model.Episode
import kotlinx.android.synthetic.main.item_episode.view.*

class EpisodeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    // The stored row this view last observed, so a rebind can stop watching it.
    var userEpisode: LiveData<Episode?>? = null

    fun bindView(episode: Episode) {
        itemView.run {
            textTitle.text = episode.name
            textDate.text = "Episode " + episode.episode_number
            // A null or empty still_path skips the image request and shows the plain colour
            // instead.
            if (episode.still_path?.isNotEmpty() == true) {
                Glide.with(context).load("http://image.tmdb.org/t/p/w300" + episode.still_path)
                    .into(imageTopBg)
            } else {
                imageTopBg.setImageResource(R.color.colorText)
            }

            // The icon follows only the isWatched flag of the episode passed in, not any stored
            // row.
            if (episode.isWatched) {
                buttonWatch.setImageResource(R.drawable.ic_check_circle_selected)
            } else {
                buttonWatch.setImageResource(R.drawable.ic_check_circle)
            }
        }
    }


}
