/*
 * Loads one page of upcoming movies, now-playing movies or TV shows airing today and hands it to
 * the view. Each fetch checks connectivity first. It then subscribes to the API call on an IO
 * thread and receives the response on the main thread, tagging every item before passing it on.
 * The presenter also implements the view contract; its success and error just forward to the
 * wrapped view. All subscriptions go into one CompositeDisposable that dispose clears.
 */
package com.qualenex.movietvcollection.ui.all

import android.content.Context

import com.qualenex.movietvcollection.api.API
import com.qualenex.movietvcollection.model.Movie
import com.qualenex.movietvcollection.model.MoviesResponse
import com.qualenex.movietvcollection.utils.NetworkUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

private const val API_KEY = "YOUR_API_KEY"

class AllPresenter(val context: Context?, private val view: AllContract.View) : AllContract.View, AllContract.Presenter {

    private val compositeDisposable = CompositeDisposable()

    /**
     * One buffer shared by all three fetches; each fetch clears it and its response handler
     * refills it, so the view always receives this same list object.
     */
    private val movies = mutableListOf<Movie>()

    override fun success(movies: List<Movie>?) {
        view.success(movies)
    }

    override fun error(code: Int, error: String?) {
        view.error(code, error)
    }

    override fun fetchUpcomingMovies(page: Int) {
        if (NetworkUtils.isNetworkConnected(context)) {
            // Cleared before the request goes out, so the previous page's items are not sent again
            // with the next page.
            movies.clear()
            val disposable = API.retrofit.upcomingMovies(API_KEY, page)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer<MoviesResponse> { response ->
                        for (movie in response.movies.orEmpty()) {
                            movie.isMovie = true
                            movies.add(movie)
                        }
                        success(movies)
                    }, Consumer<Throwable> { e -> error(-1, e.message) })
            compositeDisposable.add(disposable)
        } else {
            // Without a connection no request is made, and the view gets code -1 with this
            // message; failed requests also report -1.
            error(-1, "No internet connection.")
        }
    }

    override fun fetchNowPlayingMovies(page: Int) {
        if (NetworkUtils.isNetworkConnected(context)) {
            movies.clear()
            val disposable = API.retrofit.nowPlayingMovies(API_KEY, page)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer<MoviesResponse> { response ->
                        for (movie in response.movies.orEmpty()) {
                            movie.isMovie = true
                            movies.add(movie)
                        }
                        success(movies)
                    }, Consumer<Throwable> { e -> error(-1, e.message) })
            compositeDisposable.add(disposable)
        } else {
            error(-1, "No internet connection.")
        }
    }

    override fun fetchTvShowsAiringToday(page: Int) {
        if (NetworkUtils.isNetworkConnected(context)) {
            movies.clear()
            val disposable = API.retrofit.tvShowAiringToday(API_KEY, page)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer<MoviesResponse> { response ->
                        for (movie in response.movies.orEmpty()) {
                            // TV shows use the same Movie type and are told apart only by isMovie
                            // being false.
                            movie.isMovie = false
                            movies.add(movie)
                        }
                        success(movies)
                    }, Consumer<Throwable> { e -> error(-1, e.message) })
            compositeDisposable.add(disposable)
        } else {
            error(-1, "No internet connection.")
        }
    }

    /**
     * clear cancels pending requests but leaves the container usable, so later fetches can still
     * subscribe.
     */
    override fun dispose() { compositeDisposable.clear() }
}
