/*
 * Robolectric tests, run with native graphics, open the details screen either from a home row or
 * directly. They check its texts, info rows, cast, seasons, stored watch state and the intent
 * started by Play. Helpers click a card and return the newest DetailsFragment, read info rows as
 * "title=value", and read drawable resource ids through Robolectric shadows. Some tests call
 * successVideos and successDetails directly to feed responses into the fragment. LiveData.await
 * attaches an observer and waits until the latest value meets a condition.
 */
package com.qualenex.movietvcollection

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.qualenex.movietvcollection.TestApp.count
import com.qualenex.movietvcollection.TestApp.waitFor
import com.qualenex.movietvcollection.db.MatteRepository
import com.qualenex.movietvcollection.model.Episode
import com.qualenex.movietvcollection.model.Movie
import com.qualenex.movietvcollection.model.Video
import com.qualenex.movietvcollection.model.VideosResponse
import com.qualenex.movietvcollection.ui.activity.MainActivity
import com.qualenex.movietvcollection.ui.details.DetailsFragment
import com.qualenex.movietvcollection.utils.UtilLayoutNewLine
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DetailsTest {
    @After fun tearDown() = TestApp.closeDatabase()

    /** Clicks card [index] of the home row [row] and returns the details screen it opens. */
    private fun open(main: MainActivity, row: Int, index: Int): DetailsFragment {
        val list = main.findViewById<RecyclerView>(row)
        waitFor("the row") { count(list) > index }
        // A wide layout of 20000 gives the card at index a view holder;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        TestApp.layout(list, 20000)
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        waitFor("details") { main.supportFragmentManager.fragments.any { it is DetailsFragment && it.view != null } }
        // last picks the most recently added details fragment when more than one exists.
        return main.supportFragmentManager.fragments.last { it is DetailsFragment } as DetailsFragment
    }

    private fun DetailsFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    private fun DetailsFragment.visible(id: Int) = requireView().findViewById<View>(id).visibility == View.VISIBLE

    /** The info rows as "title=value". */
    private fun DetailsFragment.info(): List<String> {
        val list = requireView().findViewById<RecyclerView>(R.id.recyclerviewInfo)
        TestApp.layout(list)
        // childCount counts only laid-out children, which is why the list is laid out first.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .map { it.findViewById<TextView>(R.id.textTitle).text.toString() + "=" + it.findViewById<TextView>(R.id.textValue).text }
    }

    private fun played(details: DetailsFragment): String? {
        details.requireView().findViewById<View>(R.id.buttonPlay).performClick()
        // nextStartedActivity takes the most recent started intent, and dataString is its URI,
        // such as "vnd.youtube:tr518". The result is null when nothing was started.
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.dataString
    }

    /** Waits until the stored value meets [cond]. */
    private fun <T> LiveData<T>.await(what: String, cond: (T?) -> Boolean) {
        var v: T? = null
        // The observer is never removed; v always holds the latest emitted value.
        observeForever { v = it }
        waitFor(what) { cond(v) }
    }

    private fun DetailsFragment.icon(id: Int) =
        shadowOf(requireView().findViewById<ImageView>(id).drawable).createdFromResId

    /** A now-playing card opens the movie's details; Writer and Screenplay by one person show once. */
    @Test fun movieDetails() {
        val details = open(TestApp.start(), R.id.recyclerviewNowPlayingMovie, 0)
        waitFor("details, credits and video") {
            // There are 6 info rows because the director and one Writer row are listed, and the
            // screenplay credit by the same person is not listed again.
            details.visible(R.id.buttonPlay) && details.visible(R.id.constraintLayoutCast) && details.info().size == 6
        }
        assertEquals("Orchard House", details.text(R.id.textTitle))
        assertEquals("A young mapmaker opens a late-night shop.", details.text(R.id.textOverview))
        assertEquals(false, details.visible(R.id.textReadMore))
        assertEquals("8.7", details.text(R.id.textTmdbRating))
        // The vote count is formatted with a thousands separator.
        assertEquals("1,888", details.text(R.id.textTmdbTotal))
        assertEquals("05/20/2025", details.text(R.id.textReleaseValue))
        val genres = details.requireView().findViewById<UtilLayoutNewLine>(R.id.layoutGenre)
        assertEquals(listOf("Music"), (0 until genres.childCount).map { genres.getChildAt(it).findViewById<TextView>(R.id.textGenre).text.toString() })
        assertEquals(listOf("Title=Orchard House", "Runtime=2h 29m", "Status=Released", "Original Language=French",
            "Director=Umar Zeller", "Writer=Cyril Holm"), details.info())
        val cast = details.requireView().findViewById<RecyclerView>(R.id.recyclerviewCast)
        TestApp.layout(cast)
        assertEquals(3, count(cast))
        assertEquals("Ava\nLind", cast.getChildAt(0).findViewById<TextView>(R.id.textName).text.toString())
        // The trailer key is given the vnd.youtube scheme.
        assertEquals("vnd.youtube:tr518", played(details))
    }

    /** A trending show's info rows, each season's stored watched count (this user's, watched only) and the show's. */
    @Test fun showDetails() {
        val main = TestApp.start()
        val repo = MatteRepository(main)
        val user = main.user.userId!!
        // Three episodes of season 5021 belong to this user, two of them watched. Episode 70016 of
        // season 5022 belongs to "other" and must not be counted.
        for ((id, season, watched) in listOf(Triple(70015, 5021, false), Triple(70013, 5021, true), Triple(70014, 5021, true), Triple(70016, 5022, true)))
            repo.insertReplaceEpisode(Episode().also {
                it.id = id; it.movieId = 202; it.seasonId = season; it.isWatched = watched; it.userId = if (season == 5021) user else "other"
            })
        // The test waits until this user's 3 episodes are stored, so the counts below cannot race
        // the inserts.
        repo.getAllEpisodes(user)!!.await("the stored episodes") { it?.size == 3 }
        val details = open(main, R.id.recyclerviewTrendTv, 1)
        waitFor("show details") { details.visible(R.id.constraintLayoutSeason) }
        assertEquals(listOf("Title=The Lighthouse Accord", "First Air Date=Feb 02, 2018", "Last Air Date=May 29, 2025",
            "Number of Seasons=2", "Number of Episodes=6", "Runtime=24m", "Original Language=English",
            "Status=Returning Series", "Type=Scripted", "Created By=Zora Ember"), details.info())
        val seasons = details.requireView().findViewById<RecyclerView>(R.id.recyclerviewSeason)
        TestApp.layout(seasons)
        fun season(i: Int) = seasons.findViewHolderForAdapterPosition(i)!!.itemView
        waitFor("the watched counts") {
            // Season 1 has 2 of its 3 episodes watched, and the show has 2 of 6. Season 2 reads
            // 0/3 because its watched episode belongs to another user.
            season(0).findViewById<TextView>(R.id.textStatusBar).text == "Episode 2/3" && details.text(R.id.textStatusBar) == "Episode 2/6"
        }
        assertEquals("Episode 0/3", season(1).findViewById<TextView>(R.id.textStatusBar).text)
        // The show's progress bar holds the raw watched count, 2.
        assertEquals(2, details.requireView().findViewById<ProgressBar>(R.id.progressBarStatus).progress)
        assertEquals(R.drawable.ic_check_circle, shadowOf(season(0).findViewById<ImageView>(R.id.buttonWatch).drawable).createdFromResId)
    }

    /** The buttons store the movie for the user, and a new start shows the stored state. */
    @Test fun keepTitle() {
        var main = TestApp.start()
        var details = open(main, R.id.recyclerviewNowPlayingMovie, 1)
        details.requireView().findViewById<View>(R.id.buttonWatch).performClick()
        assertEquals("Watched", ShadowToast.getTextOfLatestToast())
        details.requireView().findViewById<View>(R.id.buttonFavorite).performClick()
        assertEquals("Added to Favorite", ShadowToast.getTextOfLatestToast())
        details.requireView().findViewById<View>(R.id.buttonWatchlist_).performClick()
        // The second Watchlist click undoes the first, so the stored row ends with isWatchlist
        // false.
        details.requireView().findViewById<View>(R.id.buttonWatchlist_).performClick()
        assertEquals(3, ShadowToast.shownToastCount())
        // Card 1 of the now-playing row is movie 522; the wait lasts until its row holds all the
        // flags set by the clicks.
        MatteRepository(main).getMovieByUser(main.user.userId, 522)!!.await("the stored movie") {
            it != null && it.isMovie && it.isWatched && it.isFavorite && !it.isWatchlist && it.title == "The Cartographer's Daughter"
        }
        // A fresh start reads the stored row, so Watch and Favorite show their selected icons and
        // Watchlist shows the plain bookmark.
        main = TestApp.start()
        details = open(main, R.id.recyclerviewNowPlayingMovie, 1)
        waitFor("the stored state") { details.icon(R.id.buttonWatch) == R.drawable.ic_check_circle_selected }
        assertEquals(R.drawable.ic_favorite_selected, details.icon(R.id.buttonFavorite))
        assertEquals(R.drawable.ic_bookmark, details.icon(R.id.buttonWatchlist_))
    }

    /** Several videos: a movie takes the first YouTube trailer (not the teaser before it); a show may take a teaser. */
    @Test fun videoChoice() {
        // Card 4's video list holds a teaser before the trailer, and the movie plays the trailer
        // tr503.
        val details = open(TestApp.start(), R.id.recyclerviewNowPlayingMovie, 4)
        waitFor("the play button") { details.visible(R.id.buttonPlay) }
        assertEquals("Midnight Orchard", details.text(R.id.textTitle))
        assertEquals("vnd.youtube:tr503", played(details))
        // With false as the second argument, the Vimeo entry is skipped and the first YouTube
        // video is taken, which is the teaser tz ahead of the trailer.
        details.successVideos(VideosResponse(listOf(Video("v", "Vimeo", "Trailer"), Video("tz", "YouTube", "Teaser"),
            Video("tr", "YouTube", "Trailer"))), false)
        assertEquals("vnd.youtube:tz", played(details))
    }

    /** An unknown id ends in the error path: the passed-in title stays, no cast, no play; a long overview gets read-more. */
    @Test fun unknownTitle() {
        val main = TestApp.start()
        // Id 999 has no test data, so the details and credits requests end in the error path.
        main.loadFragmentNoContainer(DetailsFragment(null, Movie().apply { id = 999; isMovie = true; title = "Nowhere" }))
        waitFor("details") { main.supportFragmentManager.fragments.any { it is DetailsFragment && it.view != null } }
        val details = main.supportFragmentManager.fragments.last { it is DetailsFragment } as DetailsFragment
        // A fixed two seconds gives the failing requests time to finish.
        val end = System.currentTimeMillis() + 2000
        waitFor("the requests to fail") { System.currentTimeMillis() > end }
        assertEquals("Nowhere", details.text(R.id.textTitle))
        // Only the title comes from the Movie passed in; runtime, status and language stay empty.
        assertEquals(listOf("Title=Nowhere", "Runtime=", "Status=", "Original Language="), details.info())
        assertEquals(false, details.visible(R.id.constraintLayoutCast) || details.visible(R.id.buttonPlay))
        assertEquals(false, details.visible(R.id.textReadMore))
        // An empty video list keeps Play hidden.
        details.successVideos(VideosResponse(emptyList()), true)
        assertEquals(false, details.visible(R.id.buttonPlay))
        // Sixty copies of a 17-character sentence make an overview of more than 1000 characters,
        // long enough to show read-more; the release date is empty.
        details.successDetails(Movie().apply { overview = "A long overview. ".repeat(60); releaseDate = "" })
        assertEquals(true, details.visible(R.id.textReadMore))
        details.requireView().findViewById<View>(R.id.textReadMore).performClick()
        // Read-more lifts maxLines to Int.MAX_VALUE and then hides itself.
        assertEquals(Int.MAX_VALUE, details.requireView().findViewById<TextView>(R.id.textOverview).maxLines)
        assertEquals(false, details.visible(R.id.textReadMore))
    }
}
