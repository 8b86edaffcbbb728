/*
 * Pairs a view that receives loaded details, credits, videos, or an error code and message, with a
 * presenter that fetches each kind by id, choosing between movie and TV sources on isMovie.
 */
package com.qualenex.movietvcollection.ui.details

import com.qualenex.movietvcollection.model.CreditsResponse
import com.qualenex.movietvcollection.model.Movie
import com.qualenex.movietvcollection.model.VideosResponse

interface DetailsContract {

    interface View {
        fun successDetails(movie: Movie)
        fun successCasts(cast: CreditsResponse)
        fun successVideos(response: VideosResponse, isMovie: Boolean)
        fun error(code: Int, error: String?)
    }

    interface Presenter {
        fun fetchDetails(id: Int, isMovie: Boolean)
        fun fetchCast(id: Int, isMovie: Boolean)
        fun fetchVideo(id: Int, isMovie: Boolean)
        fun dispose()
    }

}
