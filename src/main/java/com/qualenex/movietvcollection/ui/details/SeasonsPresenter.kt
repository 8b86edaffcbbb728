/*
 * Loads a TV season's details, videos and credits through the Retrofit service in API.retrofit.
 * Each load is an RxJava chain that subscribes on the io scheduler and delivers on Android's main
 * thread. Results and failures go through the presenter's own View methods, which pass them
 * unchanged to the wrapped view; every failure arrives as code -1 with the throwable's message.
 * All subscriptions share one CompositeDisposable, so dispose() cancels whatever is still in
 * flight, and clear() leaves the container usable for later fetches.
 */
package com.qualenex.movietvcollection.ui.details

import android.content.Context
import com.qualenex.movietvcollection.api.API
import com.qualenex.movietvcollection.model.CreditsResponse
import com.qualenex.movietvcollection.model.Season
import com.qualenex.movietvcollection.model.VideosResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * Also implements View, so the Rx callbacks below route through these forwarding methods.
 */
class SeasonsPresenter(val context: Context?, private val view: SeasonsContract.View) : SeasonsContract.Presenter, SeasonsContract.View {
    private val compositeDisposable: CompositeDisposable =
        CompositeDisposable()

    override fun successCasts(cast: CreditsResponse) {
        view.successCasts(cast)
    }

    override fun successVideos(response: VideosResponse) {
        view.successVideos(response)
    }

    override fun successDetails(season: Season) {
        view.successDetails(season)
    }

    /**
     * Callers here always pass -1, so the code cannot tell failure kinds apart; the message is the
     * only detail.
     */
    override fun error(code: Int, error: String?) {
        view.error(code, error)
    }

    override fun fetchDetails(tvId: Int, seasonNo: Int) {
        // subscribeOn affects the upstream wherever it sits, so the request still runs on io even
        // though it comes after observeOn.
        val disposable =
            API.retrofit
                .seasonDetails(tvId, seasonNo, "YOUR_TMDB_API_KEY")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({response-> this.successDetails(response) },
                    { throwable-> this.error(-1, throwable.message)})
        // Kept so dispose() can cancel the request if the screen goes away before it answers.
        compositeDisposable.add(disposable)
    }

    override fun fetchVideo(tvId: Int, seasonNo: Int) {
        val disposable =
            API.retrofit
                .tvSeasonVideo(tvId, seasonNo, "YOUR_TMDB_API_KEY")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({response-> this.successVideos(response) },
                    { throwable-> this.error(-1, throwable.message)})
        compositeDisposable.add(disposable)
    }

    override fun fetchCast(tvId: Int, seasonNo: Int) {
        val disposable =
            API.retrofit
                .seasonCredits(tvId, seasonNo, "YOUR_TMDB_API_KEY")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({response-> this.successCasts(response) },
                    { throwable-> this.error(-1, throwable.message)})
        compositeDisposable.add(disposable)
    }

    override fun dispose() {
        // clear() disposes the held subscriptions but, unlike dispose(), lets later add calls
        // still work.
        compositeDisposable.clear()
    }

}
