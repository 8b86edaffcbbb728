/*
 * Robolectric tests store a user's season, episodes and titles directly through MatteRepository,
 * then check the collection tabs and the profile page. The collection test switches folders and
 * applies the filter sheet. It checks both the four tabs' card titles and the profile fields
 * filterFolder and ratingFolder, read through a forever observer on the profile LiveData. The
 * profile test checks counts and hours as rows are stored. The last test saves the profile after
 * the profile page's view has been destroyed and waits for the stored value.
 */
package com.qualenex.movietvcollection

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qualenex.movietvcollection.TestApp.waitFor
import com.qualenex.movietvcollection.db.MatteRepository
import com.qualenex.movietvcollection.model.Episode
import com.qualenex.movietvcollection.model.Movie
import com.qualenex.movietvcollection.model.Season
import com.qualenex.movietvcollection.ui.activity.MainActivity
import com.qualenex.movietvcollection.ui.details.DetailsFragment
import com.qualenex.movietvcollection.ui.folder.BottomSheetFilterFolder
import com.qualenex.movietvcollection.ui.folder.FolderFragment_
import com.qualenex.movietvcollection.ui.folder.FolderTabFragment
import com.qualenex.movietvcollection.ui.profile.ProfileFragment
import com.qualenex.movietvcollection.utils.Constants.Companion.COLLECTION
import com.warkiz.tickseekbar.TickSeekBar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CollectionProfileTest {
    @After fun tearDown() = TestApp.closeDatabase()

    /** Stores what the details screens store for the user: a season of Harborline and two of its episodes, watched. */
    private fun storeEpisodes(main: MainActivity) {
        val repo = MatteRepository(main)
        // The rows belong to the signed-in user; the !! fails the test if there is no user id.
        val uid = main.user.userId!!
        repo.insertReplaceSeason(Season().apply { id = 5011; name = "Season 1"; movieId = 201; isWatched = true; userId = uid })
        // This stores episodes 70001 and 70002, numbered 1 and 2 and rated 6.2 and 8.4. Only the
        // second one passes the 7.0 rating filter used later.
        listOf("Low Tide" to 6.2, "Signals" to 8.4).forEachIndexed { i, (title, rating) ->
            repo.insertReplaceEpisode(Episode().apply {
                id = 70001 + i; name = title; movieId = 201; seasonId = 5011; season_number = 1
                episode_number = i + 1; voteAverage = rating; runtime = 24; isWatched = true; userId = uid
            })
        }
    }

    /** A watched movie, a movie on the watchlist and the watched show itself. */
    private fun storeTitles(main: MainActivity) {
        val repo = MatteRepository(main)
        // By the comparisons below, 501 and the show 201 are watched, while 502 is only on the
        // watchlist.
        listOf(Triple(501, "Night Harbor", true), Triple(502, "Paper Lanterns", true), Triple(201, "Harborline", false)).forEach { (id, title, isMovie) ->
            repo.insertReplaceMovie(Movie().also {
                // Movies get 142 minutes, which the profile shows as 2h 22m; the show has no
                // runtime.
                it.id = id; it.title = title; it.isMovie = isMovie; it.runtime = if (isMovie) 142 else null
                it.isWatched = id != 502; it.isWatchlist = id == 502; it.userId = main.user.userId!!
            })
        }
    }

    /** The folder switch and the filter sheet choose what the four tabs show; a card opens its details. */
    @Test fun collection() {
        val main = TestApp.start()
        storeEpisodes(main); storeTitles(main)
        main.findViewById<View>(R.id.navigation_collection).performClick()
        // single fails the test unless exactly one tab fragment is present.
        val tab = main.supportFragmentManager.fragments.filterIsInstance<FolderTabFragment>().single()
        // The cards' titles of one tab, or null while its page is being rebuilt and has no list yet.
        fun list(c: COLLECTION) = tab.childFragmentManager.fragments.filterIsInstance<FolderFragment_>()
            .single { it.collection == c }.view?.findViewById<RecyclerView>(R.id.recyclerviewFolder)?.takeIf { it.adapter != null }
        // The list is laid out first so each position has a view holder. A missing holder would
        // turn into the string "null", because toString is called on a nullable value.
        fun shown(c: COLLECTION) = list(c)?.let { rv ->
            TestApp.layout(rv)
            (0 until TestApp.count(rv)).map { rv.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<TextView>(R.id.textMovieTitle)?.text.toString() }
        }
        // observeForever keeps the LiveData active without a lifecycle owner, so value follows
        // each database change; the observer itself does nothing.
        val profile = MatteRepository(main).getUserProfile(main.user.userId)!!.apply { observeForever { } }

        // The Watched folder shows only watched rows: 501 among movies, 201 among shows, the
        // season and both episodes.
        waitFor("the Watched folder") {
            shown(COLLECTION.MOVIE) == listOf("Night Harbor") && shown(COLLECTION.TV) == listOf("Harborline") &&
                shown(COLLECTION.SEASON) == listOf("Season 1") && shown(COLLECTION.EPISODE)?.size == 2
        }

        tab.requireView().findViewById<View>(R.id.rbWatchlist).performClick()
        // Only 502 is on the watchlist, so the TV tab is empty.
        waitFor("the Watchlist folder") { shown(COLLECTION.MOVIE) == listOf("Paper Lanterns") && shown(COLLECTION.TV) == emptyList<String>() }
        waitFor("the folder saved") { profile.value?.filterFolder == "watchlist" }

        list(COLLECTION.MOVIE)!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        waitFor("the card's details") {
            main.supportFragmentManager.fragments.filterIsInstance<DetailsFragment>().singleOrNull()?.view
                ?.findViewById<TextView>(R.id.textTitle)?.text == "Paper Lanterns"
        }
        // Going back returns to the collection tab for the filter steps.
        main.onBackPressed()

        tab.requireView().findViewById<View>(R.id.buttonFilter).performClick()
        var sheet: View? = null
        waitFor("the filter sheet") { sheet = tab.childFragmentManager.fragments.filterIsInstance<BottomSheetFilterFolder>().firstOrNull()?.view; sheet != null }
        sheet!!.findViewById<View>(R.id.rbBoth).performClick()
        // With progress 7, Signals (rated 8.4) stays and Low Tide (rated 6.2) is dropped. The
        // episode card's title also carries "SE1 EP2".
        sheet!!.findViewById<TickSeekBar>(R.id.seekBar).setProgress(7f)
        sheet!!.findViewById<View>(R.id.textDone).performClick()
        waitFor("the Watched episodes rated above 7") { shown(COLLECTION.EPISODE) == listOf("Signals\nSE1 EP2") }
        // After Done the profile holds "watched" as the folder and "7.0" as the rating.
        waitFor("the filter saved") { profile.value?.filterFolder == "watched" && profile.value?.ratingFolder == "7.0" }
    }

    /** Counts and hours of what the user watched; a movie stored after the episodes leaves the TV hours. */
    @Test fun profile() {
        val main = TestApp.start()
        main.findViewById<View>(R.id.navigation_profile).performClick()
        val view = main.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single().requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        waitFor("the name") { text(R.id.textName) == "Movie\nFan" }

        storeEpisodes(main)
        // Only the episodes are stored at this point: 2 episodes in 1 season.
        waitFor("the episodes") { text(R.id.textTotalEpisode) == "2" && text(R.id.textTotalSeasons) == "1" }
        storeTitles(main)
        waitFor("the movies") { text(R.id.textTotalWatchMovies) == "1" }
        // One watched movie of 142 min is shown as "2h  22m", with two spaces. Harborline is the
        // one watched show. TV hours are 2 episodes × 24 min = 48 min, so the movie stored later
        // does not change them.
        assertEquals(listOf("2h  22m", "1", "0h  48m"), listOf(text(R.id.textTotalHoursWatchMovies), text(R.id.textTotalWatchTv), text(R.id.textTotalHoursWatchTv)))
    }

    /** The profile page's view destroyed (its fragment detached, as a pager does) while the activity lives: a profile saved later reaches none of its observers. */
    @Test fun profileChangedAfterItsViewIsGone() {
        val main = TestApp.start()
        val page = main.supportFragmentManager.fragments.filterIsInstance<ProfileFragment>().single()
        // commitNow detaches the fragment synchronously; this destroys its view while the fragment
        // stays in the manager.
        main.supportFragmentManager.beginTransaction().detach(page).commitNow()
        val profile = MatteRepository(main).getUserProfile(main.user.userId)!!.apply { observeForever { } }
        main.user.rating = "5.0"
        // The rating is changed on the activity's user object and then saved.
        main.dbUpdateProfile()
        val end = System.currentTimeMillis() + 1000
        // The wait passes only after a full second has gone by and the stored rating reads 5.0.
        waitFor("the profile saved and a second") { System.currentTimeMillis() > end && profile.value?.rating == "5.0" }
    }
}
