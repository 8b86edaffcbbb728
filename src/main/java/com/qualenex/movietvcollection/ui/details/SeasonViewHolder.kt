/*
 * Renders one season card: the title, a poster loaded with Glide from the TMDB image path (or a
 * plain colour when there is no path), and a progress bar of how many episodes the user has logged
 * against the season's episode count. The episode query comes from MatteRepository as LiveData,
 * observed with the fragment as lifecycle owner. Before a new query is attached, the one kept in a
 * field is unobserved, so a recycled holder stops updating from the season it showed before.
 * liveDataUserSeason is public so the adapter can swap its own watch-state query the same way.
 */
package com.qualenex.movietvcollection.ui.details

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.qualenex.movietvcollection.R
import com.qualenex.movietvcollection.db.MatteRepository
import com.qualenex.movietvcollection.model.Episode
import com.qualenex.movietvcollection.model.Season

class SeasonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    // The queries this view last observed, so a rebind for another season can stop watching them.
    private var liveDataUserEpisode: LiveData<List<Episode>>? = null
    /**
     * Written and swapped by SeasonsAdapter.onBindViewHolder, not by this class.
     */
    var liveDataUserSeason: LiveData<List<Episode>>? = null

    fun bindView(season: Season, matteRepository: MatteRepository, userId: String?, fragment: DetailsFragment,
                 movieId: Int) {
        itemView.findViewById<TextView>(R.id.textMovieTitle).text = season.name.toString()
        itemView.findViewById<TextView>(R.id.textMovieTitle).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.textRating).visibility = View.GONE
        itemView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

        val postPath = season.poster_path
        // isNullOrEmpty treats null and "" alike, so both fall back to the colour.
        if(!postPath.isNullOrEmpty()) {
            Glide.with(itemView.context)
                .load("http://image.tmdb.org/t/p/w185"+season.poster_path)
                .into(itemView.findViewById<ImageView>(R.id.imageTopBg))
        } else {
            itemView.findViewById<ImageView>(R.id.imageTopBg).setImageResource(R.color.colorText)
        }

        // removeObservers drops every observer the fragment registered on the old query; without
        // it the previous season's updates would still overwrite this recycled view.
        this.liveDataUserEpisode?.removeObservers(fragment)
        val liveDataUserEpisode = matteRepository.getEpisodeWatchCountUser(userId, movieId, season.id)
        this.liveDataUserEpisode = liveDataUserEpisode

        liveDataUserEpisode?.observe(fragment, object : Observer<List<Episode?>> {
            override fun onChanged(episodes: List<Episode?>?) {
                if(episodes != null) {
                    // Example: 3 logged episodes of a 10-episode season gives "Episode 3/10", max
                    // 10, progress 3; episode_count!! throws if the count is null.
                    itemView.findViewById<TextView>(R.id.textStatusBar).text = "Episode "+episodes.size+"/"+season.episode_count!!
                    itemView.findViewById<ProgressBar>(R.id.progressBarStatus).max = season.episode_count!!
                    itemView.findViewById<ProgressBar>(R.id.progressBarStatus).progress = episodes.size
                } else {
                    itemView.findViewById<TextView>(R.id.textStatusBar).text = "Episode 0/${season.episode_count}"
                    // With no list, max 0 leaves the bar empty.
                    itemView.findViewById<ProgressBar>(R.id.progressBarStatus).max = 0
                    itemView.findViewById<ProgressBar>(R.id.progressBarStatus).progress = 0
                }
            }
        })
    }
}
