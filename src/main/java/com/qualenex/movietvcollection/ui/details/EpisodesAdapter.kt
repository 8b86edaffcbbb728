/*
 * Lists a season's episodes and, for each row, watches the user's stored copy of that episode so
 * the watch icon follows what is saved. Text and still come from the list passed in, while the
 * icon and the episode handed to the fragment come from the stored row once it emits. Card and
 * watch presses go straight to the fragment, which also owns the lifecycle of every observer.
 */
package com.qualenex.movietvcollection.ui.details

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.db.MatteRepository
import com.qualenex.movietvcollection.model.Episode
import kotlinx.android.synthetic.main.item_episode.view.*

class EpisodesAdapter(
    private var movieId: Int, private var seasonId: Int,
    private val listOfEpisodes: MutableList<Episode>,
    private val matteRepository: MatteRepository, private val userId: String?,
    private val fragment: SeasonDetailsFragment
) : RecyclerView.Adapter<EpisodeViewHolder>() {

    interface OnAdapterListener {
        fun onCardClicked(position: Int, episode: Episode)
        fun onWatchClicked(position: Int, episode: Episode)

    }
    // Inflated with attachToRoot false, since RecyclerView attaches the row itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_episode, parent, false)
        return EpisodeViewHolder(
            itemView
        )
    }
    override fun getItemCount(): Int {
        return listOfEpisodes.size
    }
    override fun onBindViewHolder(viewHolder: EpisodeViewHolder, position: Int) {
        // This is a var because the observer below swaps in the stored episode, and the click
        // listeners read whatever it holds when pressed.
        var episode = listOfEpisodes[position]
        viewHolder.itemView.run {
            textTitle.text = episode.name
            textDate.text = "Episode " + episode.episode_number
            // A null or empty still_path shows the plain colour rather than loading an image.
            if (episode.still_path?.isNotEmpty() == true) {
                Glide.with(context).load("http://image.tmdb.org/t/p/w300" + episode.still_path)
                    .into(imageTopBg)
            } else {
                imageTopBg.setImageResource(R.color.colorText)
            }


            // The stored row is looked up per user, show, season and episode id.
            val userEpisode = matteRepository.getEpisodeByUser(userId, movieId, seasonId, episode.id)
            // A recycled row stops observing the episode it showed before.
            viewHolder.userEpisode?.removeObservers(fragment)
            viewHolder.userEpisode = userEpisode
            // The observer is tied to the fragment's lifecycle, so it stops when the fragment is
            // destroyed. When the lookup returns null, nothing is observed and the icon is not set
            // in this bind.
            userEpisode?.observe(fragment, object : Observer<Episode?> {
                override fun onChanged(element: Episode?) {
                    // The stored episode replaces the listed one, so a watch press keeps its other
                    // flags; only a watched one shows the filled icon.
                    element?.let { episode = it }
                    if (element != null && element.isWatched) {
                        viewHolder.itemView.buttonWatch.setImageResource(R.drawable.ic_check_circle_selected)
                    } else {
                        viewHolder.itemView.buttonWatch.setImageResource(R.drawable.ic_check_circle)
                    }
                }

            })
            // position is captured at bind time and passed on together with episode.
            buttonWatch.setOnClickListener {
                fragment.onWatchClicked(position, episode)
            }

            viewHolder.itemView.setOnClickListener {
                fragment.onCardClicked(position, episode)
            }
        }
    }


}
