/*
 * Drives the real app against the local TMDB stub server to check the season and episode screens.
 * It covers watch, watchlist and favorite presses on cards and detail screens, the texts and cast
 * those screens show, the play intent, and the rows stored for the user. Each test must set main
 * first, through seasonsRow() or TestApp.start(), because repo and user read it. The helpers wait
 * through TestApp.waitFor for fragments, bound rows and LiveData values, since network, Room and
 * AsyncTask work finish on other threads.
 */
package com.qualenex.movietvcollection

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.RecyclerView
import com.qualenex.movietvcollection.TestApp.count
import com.qualenex.movietvcollection.TestApp.waitFor
import com.qualenex.movietvcollection.db.MatteRepository
import com.qualenex.movietvcollection.model.Episode
import com.qualenex.movietvcollection.model.Season
import com.qualenex.movietvcollection.ui.activity.MainActivity
import com.qualenex.movietvcollection.ui.details.DetailsFragment
import com.qualenex.movietvcollection.ui.details.EpisodeDetailsFragment
import com.qualenex.movietvcollection.ui.details.SeasonDetailsFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf

/** Season and episode screens on "The Orbital Kitchen" (tv 206, first card of TV airing today): season 1 (id 5061), episodes 70033, 70034. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SeasonEpisodeTest {
    @After fun tearDown() = TestApp.closeDatabase()

    private lateinit var main: MainActivity
    /**
     * Built from main on first use, so it must not be touched before main is set.
     */
    private val repo by lazy { MatteRepository(main) }
    private val user get() = main.user.userId

    /** Opens the show's details from its home card, and returns its seasons row once built. */
    private fun seasonsRow(): RecyclerView {
        main = TestApp.start()
        val airing = main.findViewById<RecyclerView>(R.id.recyclerviewTvShowsAiringToday)
        // A card exists only after the feed has answered and the row has laid it out; clicking it
        // opens the details fragment waited for next.
        waitFor("the airing today row") { airing.findViewHolderForAdapterPosition(0) != null }
        airing.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val row = waitFragment<DetailsFragment>().requireView().findViewById<RecyclerView>(R.id.recyclerviewSeason)
        // The show has one season, so an item count of 1 means the seasons have arrived.
        waitFor("the seasons row") { count(row) == 1 }
        // The row is laid out by hand so that its view holders exist for
        // findViewHolderForAdapterPosition.
        TestApp.layout(row)
        return row
    }

    private fun seasonCard(row: RecyclerView) = row.findViewHolderForAdapterPosition(0)!!.itemView

    private fun openSeason(row: RecyclerView): View {
        seasonCard(row).performClick()
        val view = waitFragment<SeasonDetailsFragment>().requireView()
        // Both episodes, 70033 and 70034, must be listed before a test touches the list.
        waitFor("the episodes") { count(view.findViewById(R.id.recyclerviewEpisode)) == 2 }
        return view
    }

    private fun episodeCard(season: View, i: Int): View {
        val list = season.findViewById<RecyclerView>(R.id.recyclerviewEpisode)
        TestApp.layout(list)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private inline fun <reified F : Fragment> waitFragment(): F {
        // lastOrNull takes the newest fragment of type F, so a screen opened on top of an older
        // one of the same type is the one waited for; a fragment counts only once its view exists.
        waitFor("the ${F::class.simpleName}") { main.supportFragmentManager.fragments.lastOrNull { it is F }?.view != null }
        return main.supportFragmentManager.fragments.last { it is F } as F
    }

    /** Observes [live] until [cond] holds for its value, which it returns. */
    private fun <T> read(live: LiveData<T>?, cond: (T?) -> Boolean): T? {
        var value: T? = null
        var seen = false
        // seen tells "no value yet" apart from a delivered null, so cond may accept null.
        val observer = androidx.lifecycle.Observer<T> { value = it; seen = true }
        live!!.observeForever(observer)
        // The observer is removed even on timeout, so it stops receiving values after this read.
        try { waitFor("the stored rows") { seen && cond(value) } } finally { live.removeObserver(observer) }
        return value
    }

    private fun episodes() = repo.getSeasonWatchUser(user, 206, 5061)

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Robolectric's shadow keeps the resource id a drawable was created from, which tells the
     * empty check icon from the filled one.
     */
    private fun icon(image: ImageView) = shadowOf(image.drawable).createdFromResId

    /**
     * Takes the data URI of the next started activity; if none was started, toString of null gives
     * "null" and the comparison fails.
     */
    private fun played() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.data.toString()

    @Test fun seasonDetailsAndSeasonWatch() {
        val row = seasonsRow()
        seasonCard(row).findViewById<View>(R.id.buttonWatch).performClick()
        // Waits for both episode rows, since the press stores them off the main thread.
        val stored = read(episodes()) { it?.size == 2 }!!
        assertEquals(listOf(70033, 70034), stored.map { it.id }.sorted())
        assertTrue(stored.all { it.isWatched && it.seasonId == 5061 })
        waitFor("the season's count") { text(seasonCard(row), R.id.textStatusBar) == "Episode 2/2" }

        val season = openSeason(row)
        assertEquals("Season 1", text(season, R.id.textTitle))
        assertEquals("Season 1 of The Orbital Kitchen.", text(season, R.id.textOverview))
        waitFor("the cast") { count(season.findViewById(R.id.recyclerviewCast)) == 3 }
        waitFor("the info rows") { texts(season.findViewById(R.id.recyclerviewInfo)).containsAll(listOf("The Orbital Kitchen", "May 25, 2025", "2")) }
        waitFor("the play button") { season.findViewById<View>(R.id.buttonPlaySeason).visibility == View.VISIBLE }
        season.findViewById<View>(R.id.buttonPlaySeason).performClick()
        // The URI carries the video key the stub serves; the episode's play button below gives the
        // same one.
        assertEquals("vnd.youtube:st2061", played())

        season.findViewById<View>(R.id.buttonWatchlist_).performClick()
        season.findViewById<View>(R.id.buttonFavorite).performClick()
        // Favorite was pressed last, so once it is stored the check shows that neither press
        // cleared the watched flag set by the season press.
        val saved = read(repo.getSeasonByUser(user, 206, 5061)) { it?.isFavorite == true }!!
        assertTrue(saved.isWatchlist && saved.isWatched)
    }

    @Test fun episodeWatchAndDetails() {
        val season = openSeason(seasonsRow())
        episodeCard(season, 0).findViewById<View>(R.id.buttonWatch).performClick()
        assertTrue(read(repo.getEpisodeByUser(user, 206, 5061, 70033)) { it != null }!!.isWatched)

        episodeCard(season, 0).performClick()
        val episode = waitFragment<EpisodeDetailsFragment>().requireView()
        // The rating text, with two decimals, appears only once the episode details have arrived,
        // so it serves as the load signal.
        waitFor("the episode") { text(episode, R.id.textTmdbRating) == "7.00" }
        assertEquals("Homecoming", text(episode, R.id.textTitle))
        assertEquals("Tracks a missing train.", text(episode, R.id.textOverview))
        waitFor("the guest star") { texts(episode.findViewById(R.id.recyclerviewCast)) == listOf("Talia\nYoung") }
        assertTrue(texts(episode.findViewById(R.id.recyclerviewInfo)).containsAll(listOf("May 25, 2025", "1")))
        waitFor("the play button") { episode.findViewById<View>(R.id.buttonPlayEpisode).visibility == View.VISIBLE }
        episode.findViewById<View>(R.id.buttonPlayEpisode).performClick()
        assertEquals("vnd.youtube:st2061", played())

        episode.findViewById<View>(R.id.buttonWatchlist_).performClick()
        episode.findViewById<View>(R.id.buttonFavorite).performClick()
        // The list press already watched this episode, so this third press un-watches it: the
        // stored row ends favorite and watchlist but not watched.
        episode.findViewById<View>(R.id.buttonWatch).performClick()
        val row = read(repo.getEpisodeByUser(user, 206, 5061, 70033)) { it?.isFavorite == true }!!
        assertTrue(row.isWatchlist && !row.isWatched)
    }

    /** A second season press un-watches every episode, still one row each; a re-watched one counts 1/2. */
    @Test fun seasonWatchTogglesAllEpisodesOnce() {
        val row = seasonsRow()
        val watch = seasonCard(row).findViewById<View>(R.id.buttonWatch)
        watch.performClick()
        // The first press watches both episodes; the size check after the second press shows it
        // updates those rows instead of adding new ones.
        read(episodes()) { it?.size == 2 && it.all { e -> e.isWatched } }
        watch.performClick()
        read(episodes()) { it?.size == 2 && it.none { e -> e.isWatched } }
        waitFor("the season's count") { text(seasonCard(row), R.id.textStatusBar) == "Episode 0/2" }

        val season = openSeason(row)
        episodeCard(season, 1).findViewById<View>(R.id.buttonWatch).performClick()
        read(episodes()) { it?.count { e -> e.isWatched } == 1 }
        waitFor("the season's count") { text(seasonCard(row), R.id.textStatusBar) == "Episode 1/2" }
    }

    /** Opened with an empty air date and a long overview: no crash, read-more once laid out; an episode without guest stars shows the season's cast. */
    @Test fun emptyAirDateLongOverviewAndSeasonCast() {
        main = TestApp.start()
        // A Season built by hand, for show id 999, with an empty air date and an overview of 60
        // copies of a 17-character sentence, that is 1020 characters.
        main.loadFragmentNoContainer(SeasonDetailsFragment(Season().apply {
            movieId = 999; id = 1; season_number = 1; air_date = ""; overview = "A long overview. ".repeat(60)
        }))
        val season = waitFragment<SeasonDetailsFragment>().requireView()
        // The link shows only after the overview has been laid out and found too long, so the test
        // waits for it.
        waitFor("the read-more link") { season.findViewById<View>(R.id.textReadMore).visibility == View.VISIBLE }
        main.loadFragmentNoContainer(EpisodeDetailsFragment(Episode().apply {
            // No guest stars are given, so the screen is expected to fall back to the season's
            // three-member cast, as on the season screen.
            movieId = 206; seasonId = 5061; season_number = 1; episode_number = 2; air_date = ""
        }))
        val episode = waitFragment<EpisodeDetailsFragment>().requireView()
        waitFor("the season's cast") { count(episode.findViewById(R.id.recyclerviewCast)) == 3 }
    }

    /** The list's watch press starts from the stored row: watched and un-watched in details, one press watches it, favorite kept. */
    @Test fun episodeListPressStartsFromStoredRow() {
        val season = openSeason(seasonsRow())
        episodeCard(season, 1).performClick()
        val details = waitFragment<EpisodeDetailsFragment>().requireView()
        details.findViewById<View>(R.id.buttonFavorite).performClick()
        details.findViewById<View>(R.id.buttonWatch).performClick()
        val listWatch = episodeCard(season, 1).findViewById<ImageView>(R.id.buttonWatch)
        waitFor("the filled icon") { icon(listWatch) == R.drawable.ic_check_circle_selected }
        // The second press un-watches the episode again, so the stored row is unwatched but still
        // favorite.
        details.findViewById<View>(R.id.buttonWatch).performClick()
        waitFor("the empty icon") { icon(listWatch) == R.drawable.ic_check_circle }
        // before records this row's timestamp, so the list press below counts as stored once the
        // timestamp changes.
        val before = read(repo.getEpisodeByUser(user, 206, 5061, 70034)) { it?.isWatched == false }!!
        main.onBackPressed()

        listWatch.performClick()
        // The press must start from the stored row (unwatched, favorite), so a single press gives
        // watched and keeps favorite.
        val after = read(repo.getEpisodeByUser(user, 206, 5061, 70034)) { it!!.timestamp != before.timestamp }!!
        assertTrue(after.isWatched && after.isFavorite)
        // Only 70034 was ever stored, so the season has one episode row.
        assertEquals(1, read(episodes()) { it != null }!!.size)
    }
}
