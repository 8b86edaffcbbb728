/*
 * Runs search requests against the API with RxJava and passes their results to a
 * SearchContract.View. fetchData checks connectivity, then picks a request by key: "movies", "tv"
 * or "person". Any other key does nothing. Each request runs on the io scheduler and delivers on
 * the main thread, and its subscription is kept in compositeDisposable so that dispose can cancel
 * it. The presenter also implements the View contract itself, and its callbacks forward to the
 * real view. Movie and TV results pass through the shared movies list, while person results are
 * forwarded as they arrive.
 */
package com.qualenex.movietvcollection.ui.search

import android.content.Context

import com.qualenex.movietvcollection.api.API
import com.qualenex.movietvcollection.model.Movie
import com.qualenex.movietvcollection.model.Person
import com.qualenex.movietvcollection.utils.NetworkUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class SearchPresenter(val context: Context?, private val view: SearchContract.View) : SearchContract.Presenter, SearchContract.View {
    /**
     * clear() cancels the held subscriptions but leaves the container usable, so fetches made
     * after dispose are still tracked.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Shared by the movie and TV requests and cleared at each fetch, so it holds only the most
     * recent page.
     */
    private val movies = mutableListOf<Movie>()

    override fun fetchData(key: String, search: String, page: Int) {
        if (NetworkUtils.isNetworkConnected(context)) {
            if(key.equals("movies")){
                movies.clear()
                movie(search,page)
            }
            else if(key.equals("tv")){
                movies.clear()
                tvShows(search,page)
            }
            else if(key.equals("person")){
                persons(search,page)
            }
        } else {
            // When offline, no request is made and the view gets code -1.
            view.error(-1, "No internet connection.")
        }
    }

    private fun movie(search: String,page: Int) {
        val subscribe = API.retrofit.searchMovies("YOUR_TMDB_API_KEY",page,search)
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(
                {
                    // When the response has no result list, neither success nor error is called.
                    it.movies?.let { responses ->
                        responses.forEach {
                            // Marks the source so later code can tell a movie from a TV show in
                            // the shared list.
                            it.isMovie = true
                            movies.add(it)
                        }
                        success(movies)
                    }
                },
                {
                    // A failed request reports the same code -1 as being offline. The message may
                    // be null.
                    t: Throwable? -> error(-1,t?.message)
                }
            )

        compositeDisposable.add(subscribe)
    }

    private fun tvShows(search: String,page: Int) {
        val subscribe = API.retrofit.searchTvShows("YOUR_TMDB_API_KEY",page,search)
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(
                {
                    it.movies?.let { responses ->
                        responses.forEach {
                            it.isMovie = false
                            movies.add(it)
                        }
                        success(movies)
                    }
                },
                {
                        t: Throwable? -> error(-1,t?.message)
                }
            )

        compositeDisposable.add(subscribe)
    }

    private fun persons(search: String,page: Int) {
        val subscribe = API.retrofit.searchPersons("YOUR_TMDB_API_KEY",page,search)
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(
                {
                    it.person?.let { responses ->
                        successPerson(responses)
                    }
                },
                {
                        t: Throwable? -> error(-1,t?.message)
                }
            )

        compositeDisposable.add(subscribe)
    }

    override fun success(movieList: List<Movie>?) {
        // Passes the movies field rather than the argument. Both callers pass that same list.
        view.success(movies)
    }

    override fun successPerson(persons: List<Person>?) {
        view.successPerson(persons)
    }

    override fun error(code: Int, error: String?) {
        view.error(code,error)
    }

    override fun dispose() { compositeDisposable.clear() }
}
