/*
 * The View receives one list of Movie for each home section, or an error code and message, and the
 * Presenter is asked to load each section by page or by media type and time window, and to stop
 * its work on dispose.
 */
package com.qualenex.movietvcollection.ui.home

import com.qualenex.movietvcollection.model.Movie

interface HomeContract {
    interface View {
        fun successMovie(movieList: List<Movie>?)
        fun successTv(movieList: List<Movie>?)
        fun successUpcomingMovies(movieList: List<Movie>?)
        fun successNowPlayingMovies(movieList: List<Movie>?)
        fun successTvShowsAiringToday(movieList: List<Movie>?)
        fun error(code: Int, error: String?)
    }

    interface Presenter {
        fun fetchData(search: String, page: Int)
        fun fetchTrendingTv(mediaType: String, windowType: String)
        fun fetchTrendingMovie(mediaType: String, windowType: String)
        fun fetchUpcomingMovies(page: Int)
        fun fetchNowPlayingMovies(page: Int)
        fun fetchTvShowsAiringToday(page: Int)
        fun dispose()
    }
}
