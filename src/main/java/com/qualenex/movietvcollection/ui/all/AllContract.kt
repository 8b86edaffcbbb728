/*
 * Defines the calls between the list screen and its loader: paged fetches and disposal one way,
 * and results or an error code and message back.
 */
package com.qualenex.movietvcollection.ui.all

import com.qualenex.movietvcollection.model.Movie

interface AllContract {
    interface View {
        fun success(movieList: List<Movie>?)
        fun error(code: Int, error: String?)
    }

    interface Presenter {
        fun fetchUpcomingMovies(page: Int)
        fun fetchNowPlayingMovies(page: Int)
        fun fetchTvShowsAiringToday(page: Int)
        fun dispose()
    }
}
