/*
 * Fetches an episode's details, its season's videos and its season's cast from the remote API,
 * then passes each result or failure to the wrapped view. Each request runs on the io scheduler
 * and delivers on the main thread. Its disposable goes into one shared CompositeDisposable, which
 * dispose() clears to cancel any request still pending. Results first reach this presenter's own
 * View methods, which forward them unchanged to view.
 */
package com.qualenex.movietvcollection.ui.details

import android.content.Context

import com.qualenex.movietvcollection.api.API
import com.qualenex.movietvcollection.model.CreditsResponse
import com.qualenex.movietvcollection.model.Episode
import com.qualenex.movietvcollection.model.VideosResponse

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class EpisodePresenter(val context: Context?, private val view: EpisodeContract.View) : EpisodeContract.Presenter, EpisodeContract.View {


    /**
     * Holds every request still in flight; clear() leaves it usable, so fetches can start again
     * after dispose().
     */
    private val compositeDisposable = CompositeDisposable()

    override fun fetchDetails(tvId: Int, seasonNo: Int, episodeNo: Int) {

        // subscribeOn acts on the request wherever it sits in the chain, so the network call runs
        // on io even though observeOn is written first.
        val disposable = API.retrofit.episodeDetails(
            tvId,
            seasonNo,
            episodeNo,
            "YOUR_TMDB_API_KEY"
        )
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe({
                successDetails(it)
            }, {
                // Every failure reports code -1; the throwable's message may be null.
                error(-1, it.message)
            })
        compositeDisposable.add(disposable)
    }

    override fun fetchVideo(tvId: Int, seasonNo: Int, episodeNo: Int) {


        val disposable = API.retrofit.tvSeasonVideo(
            tvId,
            seasonNo,
            "YOUR_TMDB_API_KEY"
        )
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe({
                successVideos(it)
            }, {
                error(-1, it.message)
            })


        compositeDisposable.add(disposable)
    }

    override fun fetchCast(tvId: Int, seasonNo: Int, episodeNo: Int) {
        // The season's cast, as fetchVideo takes the season's videos.
        val disposable = API.retrofit.seasonCredits(tvId, seasonNo, "YOUR_TMDB_API_KEY")
            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .subscribe({
                successCasts(it)
            }, {
                error(-1, it.message)
            })
        compositeDisposable.add(disposable)
    }

    override fun dispose() {
        compositeDisposable.clear()
    }

    override fun successCasts(cast: CreditsResponse) {
        view.successCasts(cast)
    }

    override fun successVideos(videos: VideosResponse) {
        view.successVideos(videos)
    }

    override fun successDetails(episode: Episode) {
        view.successDetails(episode)
    }

    override fun error(code: Int, error: String?) {
        view.error(code, error)
    }


}
