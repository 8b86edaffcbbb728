/*
 * Feeds one show's seasons into a RecyclerView: it inflates item_list_season cards and lets
 * SeasonViewHolder.bindView fill the title, poster and episode progress. Each bind also observes
 * the user's season query. When the watched episodes match episode_count, it sets the season's
 * isWatched flag and the check icon. Clicks on the icon and on the card go straight to the
 * DetailsFragment, with the bound position and season. The season list is fixed when the adapter
 * is built.
 */
package com.qualenex.movietvcollection.ui.details

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.db.MatteRepository
import com.qualenex.movietvcollection.model.Episode
import com.qualenex.movietvcollection.model.Season

class SeasonsAdapter(
    private val movieId: Int,
    private var listOfSeasons: List<Season>,
    private val fragment: DetailsFragment,
    private val matteRepository: MatteRepository,
    private val userId: String?
) : RecyclerView.Adapter<SeasonViewHolder>() {

    /**
     * Declares the same two callbacks that onBindViewHolder invokes on the fragment.
     */
    interface OnAdapterListener {
        fun onWatchClicked(position: Int, season: Season)
        fun onCardClicked(position: Int, season: Season)
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SeasonViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_list_season, parent, false)
        return SeasonViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listOfSeasons.size
    }

    override fun onBindViewHolder(
        viewHolder: SeasonViewHolder,
        position: Int
    ) {
        val season = listOfSeasons[position]
        // bindView runs first and handles the episode-progress query; the watch state below is a
        // separate query.
        viewHolder.bindView(season, matteRepository, userId, fragment, movieId)

        // Same swap as in the holder: stop the query from this holder's previous season before
        // observing the new one.
        viewHolder.liveDataUserSeason?.removeObservers(fragment)
        val liveDataUserSeason = matteRepository.getSeasonWatchUser(userId, movieId, season.id)
        viewHolder.liveDataUserSeason = liveDataUserSeason

        liveDataUserSeason?.observe(fragment, object : Observer<List<Episode?>> {
            override fun onChanged(episodes: List<Episode?>?) {
                if(episodes != null) {
                    // Null entries and unwatched ones don't count. With 10 of 10 watched the
                    // season is marked watched, and with 8 of 10 it is not. A null episode_count
                    // never matches.
                    if(episodes.count { it?.isWatched == true } == season.episode_count) {
                        // Mutates the Season object held in listOfSeasons, so the fragment sees
                        // the flag when the same object reaches onWatchClicked.
                        season.isWatched = true
                        viewHolder.itemView.findViewById<ImageView>(R.id.buttonWatch).setImageResource(R.drawable.ic_check_circle_selected)
                    } else {
                        season.isWatched = false
                        viewHolder.itemView.findViewById<ImageView>(R.id.buttonWatch).setImageResource(R.drawable.ic_check_circle)
                    }
                } else {
                    season.isWatched = false
                    viewHolder.itemView.findViewById<ImageView>(R.id.buttonWatch).setImageResource(R.drawable.ic_check_circle)
                }
            }
        })

        // Listeners are replaced on every bind, and each captures the position and season at bind
        // time, so a recycled view reports its current season.
        viewHolder.itemView.findViewById<ImageView>(R.id.buttonWatch).setOnClickListener {
            fragment.onWatchClicked(position, season)
        }

        viewHolder.itemView.setOnClickListener {
            fragment.onCardClicked(position, season)
        }
    }
}
