/*
 * Checks that both presenters report failures with code -1: the details presenter for a title the
 * stub answers with HTTP 404, and the home presenter when no network is active. Both fake views
 * throw on any success and append errors to one list, so index 0 holds the details failure and
 * index 1 the home one.
 */
package com.qualenex.movietvcollection

import android.content.Context
import android.net.ConnectivityManager
import com.qualenex.movietvcollection.TestApp.waitFor
import com.qualenex.movietvcollection.model.CreditsResponse
import com.qualenex.movietvcollection.model.Movie
import com.qualenex.movietvcollection.model.VideosResponse
import com.qualenex.movietvcollection.ui.details.DetailsContract
import com.qualenex.movietvcollection.ui.details.DetailsPresenter
import com.qualenex.movietvcollection.ui.home.HomeContract
import com.qualenex.movietvcollection.ui.home.HomePresenter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PresenterErrorTest {
    private val errors = mutableListOf<Pair<Int, String?>>()

    @Test fun httpFailureAndNoNetworkGiveCodeMinusOne() {
        // Read only for its side effect: the first access starts the local TMDB stub and sets the
        // tmdb.base.url system property.
        TestApp.server
        val context = RuntimeEnvironment.getApplication()
        val details = object : DetailsContract.View {
            override fun successDetails(movie: Movie) = throw AssertionError("no such title")
            override fun successCasts(cast: CreditsResponse) = throw AssertionError("no such title")
            override fun successVideos(cast: VideosResponse, isMovie: Boolean) = throw AssertionError("no such title")
            override fun error(code: Int, error: String?) { errors.add(code to error) }
        }
        DetailsPresenter(context, details).fetchDetails(404404, true)
        // The HTTP call completes off the main thread, so this idles the main looper until the
        // error arrives, for ten seconds at most.
        waitFor("the HTTP 404") { errors.isNotEmpty() }
        assertEquals(-1, errors[0].first)

        val home = object : HomeContract.View {
            override fun successMovie(movieList: List<Movie>?) = throw AssertionError("offline")
            override fun successTv(movieList: List<Movie>?) = throw AssertionError("offline")
            override fun successUpcomingMovies(movieList: List<Movie>?) = throw AssertionError("offline")
            override fun successNowPlayingMovies(movieList: List<Movie>?) = throw AssertionError("offline")
            override fun successTvShowsAiringToday(movieList: List<Movie>?) = throw AssertionError("offline")
            override fun error(code: Int, error: String?) { errors.add(code to error) }
        }
        // Clearing the active network info makes the device look offline to the app.
        shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        HomePresenter(context, home).fetchUpcomingMovies(1)
        // There is no wait here, so this passes only if the presenter reports the offline error
        // before fetchUpcomingMovies returns.
        assertEquals(-1 to "No internet connection.", errors[1])
    }
}
