/*
 * Declares the callbacks an episode screen receives and the presenter calls it makes to load an
 * episode's details, credits and videos. Unlike DetailsContract, successVideos carries no
 * movie-or-TV flag.
 */
package com.qualenex.movietvcollection.ui.details

import com.qualenex.movietvcollection.model.CreditsResponse
import com.qualenex.movietvcollection.model.Episode
import com.qualenex.movietvcollection.model.VideosResponse

/**
 * An episode is addressed by show id, season number and episode number together.
 */
interface EpisodeContract {

    interface View {
        fun successDetails(episode: Episode)
        fun successCasts(cast: CreditsResponse)
        fun successVideos(videos: VideosResponse)
        fun error(code: Int, error: String?)
    }

    interface Presenter {
        fun fetchDetails(tvId: Int, seasonNo: Int, episodeNo: Int)
        fun fetchCast(tvId: Int, seasonNo: Int, episodeNo: Int)
        fun fetchVideo(tvId: Int, seasonNo: Int, episodeNo: Int)
        fun dispose()
    }

}
