/*
 * Loads details, credits and videos from the API for a movie or TV id and passes each result, or
 * failure, to the view. Every fetch runs on the io scheduler, delivers on the Android main thread,
 * and registers its subscription in one CompositeDisposable so that dispose cancels all pending
 * requests together. The class also implements the view interface itself, and each of those
 * methods only forwards to the wrapped view.
 */
package com.qualenex.movietvcollection.ui.details

import android.content.Context

import com.qualenex.movietvcollection.api.API
import com.qualenex.movietvcollection.model.CreditsResponse
import com.qualenex.movietvcollection.model.Movie
import com.qualenex.movietvcollection.model.VideosResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class DetailsPresenter(val context: Context?, private val view: DetailsContract.View) :
    DetailsContract.Presenter, DetailsContract.View {
    private val compositeDisposable = CompositeDisposable()

    override fun successDetails(movie: Movie) {
        view.successDetails(movie)
    }

    override fun successCasts(response: CreditsResponse) {
        view.successCasts(response)
    }

    override fun successVideos(response: VideosResponse, isMovie: Boolean) {
        view.successVideos(response, isMovie)
    }

    override fun error(code: Int, error: String?) {
        view.error(code, error)
    }

    override fun fetchDetails(id: Int, isMovie: Boolean) {
        if (isMovie) {
            // Both branches build the same chain, and only the endpoint differs. Failures reach
            // the view with code -1 and the throwable's message, which may be null.
            val disposable = API.retrofit.movieDetails(id, "YOUR_TMDB_API_KEY")
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({
                    successDetails(it)
                },
                { e -> error(-1, e.message) })
            compositeDisposable.add(disposable)
        } else {
            val disposable = API.retrofit.tvDetails(id, "YOUR_TMDB_API_KEY")
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({
                    successDetails(it)
                },
                { e -> error(-1, e.message) })
            compositeDisposable.add(disposable)
        }

    }

    override fun fetchCast(id: Int, isMovie: Boolean) {
        if (isMovie) {
            // Although it is written after observeOn, subscribeOn still moves the request itself
            // onto io; only emission is switched to the main thread.
            val disposable = API.retrofit.movieCredits(id, "YOUR_TMDB_API_KEY")
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({
                    successCasts(it)
                },
                { e -> error(-1, e.message) })
            compositeDisposable.add(disposable)
        } else {
            val disposable = API.retrofit.tvCredits(id, "YOUR_TMDB_API_KEY")
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({
                    successCasts(it)
                },
                { e -> error(-1, e.message) })
            compositeDisposable.add(disposable)
        }

    }

    override fun fetchVideo(id: Int, isMovie: Boolean) {
        if (isMovie) {
            val disposable = API.retrofit.movieVideo(id, "YOUR_TMDB_API_KEY")
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({
                    // isMovie travels back with the response, so successVideos receives the same
                    // flag that the fetch was called with.
                    successVideos(it, isMovie)
                },
                { e -> error(-1, e.message) })
            compositeDisposable.add(disposable)
        } else {
            val disposable = API.retrofit.tvVideo(id, "YOUR_TMDB_API_KEY")
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe({
                    successVideos(it, isMovie)
                },
                { e -> error(-1, e.message) })
            compositeDisposable.add(disposable)
        }
    }

    override fun dispose() {
        // clear, rather than dispose, on the container: pending requests are cancelled, but later
        // fetch calls can still add new subscriptions.
        compositeDisposable.clear()
    }

}
