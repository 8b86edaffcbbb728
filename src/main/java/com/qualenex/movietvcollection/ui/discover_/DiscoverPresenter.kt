/*
 * Fetches one page of discovered movies or TV shows from API.retrofit on an io thread and delivers
 * it to the view on the main thread. Each fetch clears the composite disposable, which cancels any
 * earlier request, and empties a shared buffer. It then marks each result with isMovie and passes
 * the buffer to success. success and error just forward to the view, and a failure is reported
 * with code -1 and the throwable's message.
 */
package com.qualenex.movietvcollection.ui.discover_

import android.content.Context

import com.qualenex.movietvcollection.api.API
import com.qualenex.movietvcollection.model.Movie
import com.qualenex.movietvcollection.model.MoviesResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Implements View as well, so the subscribe lambdas call success and error here, and those forward
 * to the real view.
 */
class DiscoverPresenter(
    val context: Context?,
    private val view: DiscoverContract.View
) : DiscoverContract.Presenter, DiscoverContract.View {
    /**
     * Holds only the latest request, because every fetch clears it before adding a new one.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Shared by both fetch methods. success passes this list object itself, and the next fetch
     * clears it.
     */
    private val movies: MutableList<Movie> = ArrayList()


    override fun fetchMovies(filter: String, rated: String, genres: String, page: Int) {
        // The buffer is reused for every request. Cancelling a request still running and clearing
        // the buffer here means success receives only this page's items.
        compositeDisposable.clear()
        movies.clear()
        // Arguments go in the order key, page, rating, genres. The filter parameter is not part of
        // the call.
        val disposable = API.retrofit.discoverMovie(
            "YOUR_TMDB_API_KEY", page, rated, genres
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response: MoviesResponse? ->
                //on success
                if (response?.movies != null) {
                    for (movie in response.movies) {
                        // Marks the item as a movie; fetchTvShows sets false instead.
                        movie.isMovie = true
                        movies.add(movie)
                    }

                }
                success(movies);
            }, { throwable: Throwable ->
                //on error
                error(-1, throwable.message)
            })

        // Added after subscribing, so the next fetch or dispose can cancel it.
        compositeDisposable.add(disposable)
    }

    /**
     * Same flow as fetchMovies, but through discoverTV, with each item marked as not a movie.
     */
    override fun fetchTvShows(filter: String, rated: String, genres: String, page: Int) {
        compositeDisposable.clear()
        movies.clear()
        val disposable = API.retrofit.discoverTV(
            "YOUR_TMDB_API_KEY", page, rated, genres
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ response: MoviesResponse? ->
                //on success
                if (response?.movies != null) {
                    for (movie in response.movies) {
                        movie.isMovie = false
                        movies.add(movie)
                    }

                }
                success(movies);
            }, { throwable: Throwable ->
                //on error
                error(-1, throwable.message)
            })

        compositeDisposable.add(disposable)
    }

    override fun success(movieList: List<Movie>) {
        view.success(movieList)
    }

    override fun error(code: Int, error: String?) {
        view.error(code, error)
    }

    /**
     * clear cancels the subscription but leaves the composite usable, so later fetches still work.
     */
    override fun dispose() { compositeDisposable.clear() }
}
