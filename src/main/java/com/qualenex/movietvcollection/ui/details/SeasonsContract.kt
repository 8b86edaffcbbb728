/*
 * Pairs the season screen's callbacks (details, videos, credits, or an error code with a message)
 * with presenter calls that fetch each by show id and season number, plus dispose to stop pending
 * fetches.
 */
package com.qualenex.movietvcollection.ui.details

import com.qualenex.movietvcollection.model.CreditsResponse
import com.qualenex.movietvcollection.model.Season
import com.qualenex.movietvcollection.model.VideosResponse

interface SeasonsContract {
    interface View {
        fun error(code: Int, error: String?)
        fun successDetails(season: Season)
        fun successVideos(videos: VideosResponse)
        fun successCasts(cast: CreditsResponse)
    }

    interface Presenter {
        fun fetchDetails(tvId: Int, seasonNo: Int)
        fun fetchVideo(tvId: Int, seasonNo: Int)
        fun fetchCast(tvId: Int, seasonNo: Int)
        fun dispose()
    }

}
