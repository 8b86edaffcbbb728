/*
 * Loads movie genres, then TV genres, into one shared list and hands it to the wrapped view once
 * both arrive; a failure in either request reports code -1 instead. Responses are observed on the
 * main thread, so list changes and view calls happen there. success and error just forward to the
 * wrapped view, and dispose clears pending subscriptions.
 */
package com.qualenex.movietvcollection.ui.discover_

import android.content.Context

import com.qualenex.movietvcollection.api.API
import com.qualenex.movietvcollection.model.Genre

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class FilterPresenter(
    val context: Context?,
    private val view: FilterContract.View
) : FilterContract.Presenter, FilterContract.View {

    private val compositeDisposable = CompositeDisposable()
    /**
     * This list is never cleared, so calling fetchGenre again appends a second movie and TV set
     * after the first.
     */
    private val genres = mutableListOf<Genre>()

    override fun success(genres: List<Genre>?) {
        view.success(genres)
    }

    override fun error(code: Int, error: String?) {
        view.error(code, error)
    }

    override fun fetchGenre() {
        fetchGenreMovie()
    }

    // Movie genres are loaded first, then TV genres are appended before notifying the view
    private fun fetchGenreMovie() {
        val disposable = API.retrofit.genreMovie("YOUR_API_KEY")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                Consumer { response ->
                    response.genre?.forEach {
                        it.isMovie = true
                        it.isSelected = false
                        genres.add(it)
                    }
                    // The TV request starts only from here, so a failed movie request means no TV
                    // request and no success call.
                    fetchGenreTv()
                },
                Consumer { e ->
                    error(-1, e.message)
                }
            )
        compositeDisposable.add(disposable)
    }

    private fun fetchGenreTv() {
        val disposable = API.retrofit.genreTv("YOUR_API_KEY")
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                Consumer { response ->
                    response.genre?.forEach {
                        it.isMovie = false
                        it.isSelected = false
                        genres.add(it)
                    }
                    // The view receives the presenter's own mutable list, not a copy.
                    view.success(genres)
                },
                Consumer { e ->
                    error(-1, e.message)
                }
            )
        compositeDisposable.add(disposable)
    }

    /**
     * Unlike dispose, clear cancels pending requests but leaves the container usable for later
     * fetches.
     */
    override fun dispose() { compositeDisposable.clear() }
}
