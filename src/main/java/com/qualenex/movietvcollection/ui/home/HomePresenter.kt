/*
 * Loads the home screen's rows from the remote API and hands the results to the view. Each fetch
 * method first checks connectivity, then subscribes to one API call on the IO scheduler and
 * receives the response on the main thread. It copies the response's items into a fresh list,
 * setting isMovie on each, and routes that list through the presenter's own success method, which
 * forwards it unchanged to view. A failed call and a missing connection both reach view.error with
 * code -1. Every subscription goes into one CompositeDisposable, so dispose should be called when
 * the view goes away to stop pending callbacks.
 */
package com.qualenex.movietvcollection.ui.home

import android.content.Context

import com.qualenex.movietvcollection.api.API
import com.qualenex.movietvcollection.model.Movie
import com.qualenex.movietvcollection.model.MoviesResponse
import com.qualenex.movietvcollection.utils.NetworkUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Implements the view contract as well as the presenter contract, so the subscription callbacks
 * call this object's success and error methods, which pass straight through to view.
 */
class HomePresenter(
        val context: Context?,
        private val view: HomeContract.View) : HomeContract.Presenter, HomeContract.View {

    /**
     * Shared by every fetch method and never replaced; it collects all their subscriptions so
     * dispose can cancel them together.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun fetchData(search: String, page: Int) {}

    /*
    * Trending
    * Tv Show
    * */
    override fun fetchTrendingTv(mediaType: String, windowType: String) {
        // When offline no request is made and view.error is called synchronously, before this
        // method returns.
        if (NetworkUtils.isNetworkConnected(context)) {

            // A new list per call, so each response is delivered on its own and not appended to an
            // earlier one; if the response's movies is null, the view receives this empty list.
            val allMovies = ArrayList<Movie>()

            // subscribeOn runs the request on the IO scheduler and observeOn moves both consumers
            // onto the main thread, so the view callbacks may touch widgets; swapping the two
            // calls would not change that.
            val disposable: Disposable = API.retrofit.trending(
                    mediaType, windowType, "YOUR_TMDB_API_KEY"
            ).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            Consumer { trendingResponse: MoviesResponse ->
                                trendingResponse.movies?.forEach {
                                    // The flag comes from which method was called, not from the
                                    // response: this path marks every item as not a movie,
                                    // whatever mediaType was passed.
                                    it.isMovie = false
                                    allMovies.add(it)
                                }
                                successTv(allMovies)
                            },
                            Consumer { throwable: Throwable ->
                                error(-1, throwable.message)
                            }
                    )

            // Tracking the disposable lets dispose cancel this request; without it, a response
            // arriving after the view is gone would still call into it.
            compositeDisposable.add(disposable)

        } else {
            view.error(-1, "No internet connection.")
        }
    }

    /*
    * Trending
    * Movies
    * */
    override fun fetchTrendingMovie(mediaType: String, windowType: String) {
        if (NetworkUtils.isNetworkConnected(context)) {

            val allMovies = ArrayList<Movie>()

            val disposable: Disposable = API.retrofit.trending(
                    mediaType, windowType, "YOUR_TMDB_API_KEY"
            ).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            Consumer { trendingResponse: MoviesResponse ->
                                trendingResponse.movies?.forEach {
                                    // The mirror of fetchTrendingTv: same trending endpoint,
                                    // differing only in this flag and in the success method
                                    // called.
                                    it.isMovie = true
                                    allMovies.add(it)
                                }
                                successMovie(allMovies)
                            },
                            Consumer { throwable: Throwable ->
                                error(-1, throwable.message)
                            }
                    )

            compositeDisposable.add(disposable)

        } else {
            view.error(-1, "No internet connection.")
        }
    }

    override fun fetchUpcomingMovies(page: Int) {
        if (NetworkUtils.isNetworkConnected(context)) {

            val allMovies = ArrayList<Movie>()
            // The page goes to the API unchanged, and the list passed on holds only that one page;
            // the presenter keeps no earlier pages.
            val disposable: Disposable = API.retrofit.upcomingMovies(
                    "YOUR_TMDB_API_KEY", page
            )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            Consumer { upcomingMoviesResponse: MoviesResponse ->
                                upcomingMoviesResponse.movies?.forEach {
                                    it.isMovie = true
                                    allMovies.add(it)
                                }
                                successUpcomingMovies(allMovies)
                            },
                            Consumer<Throwable> { throwable: Throwable ->
                                error(-1, throwable.message)
                            })
            compositeDisposable.add(disposable)
        } else {
            view.error(-1, "No internet connection.")
        }
    }


    override fun fetchNowPlayingMovies(page: Int) {
        if (NetworkUtils.isNetworkConnected(context)) {

            val allMovies = ArrayList<Movie>()
            // Same flow as fetchUpcomingMovies, against the now-playing endpoint and ending in
            // successNowPlayingMovies.
            val disposable: Disposable = API.retrofit.nowPlayingMovies(
                    "YOUR_TMDB_API_KEY", page
            )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            Consumer { nowplayingMoviesResponse: MoviesResponse ->
                                nowplayingMoviesResponse.movies?.forEach {
                                    it.isMovie = true
                                    allMovies.add(it)
                                }
                                successNowPlayingMovies(allMovies)
                            },
                            Consumer<Throwable> { throwable: Throwable ->
                                error(-1, throwable.message)
                            })

            compositeDisposable.add(disposable)
        } else {
            view.error(-1, "No internet connection.")
        }
    }

    override fun fetchTvShowsAiringToday(page: Int) {
        if (NetworkUtils.isNetworkConnected(context)) {

            val allMovies = ArrayList<Movie>()
            val disposable: Disposable = API.retrofit.tvShowAiringToday(
                    "YOUR_TMDB_API_KEY", page
            )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            Consumer { tvShowsAiringTodayResponse: MoviesResponse ->
                                tvShowsAiringTodayResponse.movies?.forEach {
                                    // Airing-today items are marked as not movies, as in
                                    // fetchTrendingTv.
                                    it.isMovie = false
                                    allMovies.add(it)
                                }
                                successTvShowsAiringToday(allMovies)
                            },
                            Consumer<Throwable> { throwable: Throwable ->
                                error(-1, throwable.message)
                            })

            compositeDisposable.add(disposable)
        } else {
            view.error(-1, "No internet connection.")
        }
    }

    /**
     * The fetch methods always pass a non-null list here, possibly empty, and each success method
     * forwards it to the matching view callback.
     */
    override fun successTv(movieList: List<Movie>?) {
        view.successTv(movieList)
    }

    override fun successMovie(movieList: List<Movie>?) {
        view.successMovie(movieList)
    }

    override fun successUpcomingMovies(movieList: List<Movie>?) {
        view.successUpcomingMovies(movieList)
    }

    override fun successNowPlayingMovies(movieList: List<Movie>?) {
        view.successNowPlayingMovies(movieList)
    }

    override fun successTvShowsAiringToday(movieList: List<Movie>?) {
        view.successTvShowsAiringToday(movieList)
    }

    /**
     * The failure consumers call this with code -1 and the throwable's message, which can be null;
     * the offline branches call view.error directly instead.
     */
    override fun error(code: Int, error: String?) {
        view.error(code, error)
    }

    /**
     * clear disposes every pending subscription but leaves the container usable, so later fetch
     * calls are still tracked.
     */
    override fun dispose() { compositeDisposable.clear() }
}
