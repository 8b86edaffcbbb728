/*
 * Defines the view, which receives one page of movies or an error, and the presenter, which
 * fetches movies or TV shows a page at a time and can be disposed.
 */
package com.qualenex.movietvcollection.ui.discover_

import com.qualenex.movietvcollection.model.Movie

interface DiscoverContract {
    interface View {
        fun success(movieList: List<Movie>)
        fun error(code: Int, error: String?)
    }

    interface Presenter {
        fun fetchMovies(filter: String, rated: String, genres: String, page: Int)
        fun fetchTvShows(filter: String, rated: String, genres: String, page: Int)
        fun dispose()
    }
}
