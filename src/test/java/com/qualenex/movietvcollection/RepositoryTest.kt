/*
 * Checks MatteRepository against the app's Room database: which flag each folder name or FILTER
 * ordinal selects, that one user's rows never show up for another, and that storing a row again
 * replaces it whole. The tests fire writes through the repository without waiting. read() first
 * lets those writes finish, then returns the latest LiveData value once one has arrived. tearDown
 * drops the database singleton so the next test's application opens its own.
 */
package com.qualenex.movietvcollection

import android.os.AsyncTask
import androidx.lifecycle.LiveData
import com.qualenex.movietvcollection.db.MatteRepository
import com.qualenex.movietvcollection.model.Episode
import com.qualenex.movietvcollection.model.Movie
import com.qualenex.movietvcollection.model.Season
import com.qualenex.movietvcollection.model.User
import com.qualenex.movietvcollection.utils.Constants.Companion.FILTER
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.atomic.AtomicBoolean

/** MatteRepository's rules over the app's real Room database. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {
    /**
     * Closes and clears MatteDatabase's private instance through reflection, so the next test's
     * application opens a new one.
     */
    @After fun tearDown() = TestApp.closeDatabase()

    private val repo by lazy { MatteRepository(RuntimeEnvironment.getApplication()) }

    /** Waits for the queued writes (AsyncTask runs them one after another), then for the query's first value. */
    private fun <T> read(live: LiveData<T>?): T {
        val written = AtomicBoolean()
        // AsyncTask.execute runs on the default serial executor, so this marker runs only after
        // every task queued there before it; once the flag is set, the earlier writes queued the
        // same way are done.
        AsyncTask.execute { written.set(true) }
        TestApp.waitFor("the writes") { written.get() }
        val values = mutableListOf<T>()
        live!!.observeForever { values += it }
        TestApp.waitFor("the query") { values.isNotEmpty() }
        return values.last()
    }

    /**
     * Builds a row for user "1" by default and stores it at once; the lambda sets the flags.
     * season() and episode() below only build rows and leave storing to the caller.
     */
    private fun movie(id: Int, isMovie: Boolean = true, user: String = "1", flag: (Movie) -> Unit) =
        repo.insertReplaceMovie(Movie().also { it.id = id; it.isMovie = isMovie; it.userId = user; flag(it) })

    private fun season(id: Int, user: String = "1", flag: (Season) -> Unit) =
        Season().also { it.id = id; it.movieId = 201; it.userId = user; flag(it) }

    private fun episode(id: Int, rating: Double, user: String = "1", flag: (Episode) -> Unit) =
        Episode().also { it.id = id; it.movieId = 201; it.seasonId = 11; it.voteAverage = rating; it.userId = user; flag(it) }

    @Test fun collectionFolderPicksTheFlagCaseInsensitivelyAndOtherNamesFallBack() {
        movie(1) { it.isWatched = true }
        movie(2) { it.isWatchlist = true }
        movie(3) { it.isFavorite = true }
        // Movie 4 is TV and movie 5 belongs to user "2", so neither can appear in user "1"'s movie
        // folders.
        movie(4, isMovie = false) { it.isWatched = true }
        movie(5, user = "2") { it.isWatched = true }
        fun movies(isMovie: Boolean, folder: String) = read(repo.getAllMovieByUser("1", isMovie, folder, 0.0)).map { it.id }
        // Folder names compare case-insensitively: "WatchList" gives movie 2, "FAVORITE" gives
        // movie 3, an unknown name falls back to watched (1), and TV "watched" gives only 4.
        assertEquals(listOf(listOf(2), listOf(3), listOf(1), listOf(4)),
            listOf(movies(true, "WatchList"), movies(true, "FAVORITE"), movies(true, "anything"), movies(false, "watched")))

        listOf(season(11) { it.isWatchlist = true }, season(12) { it.isFavorite = true }, season(13) { it.isWatched = true },
            season(14, user = "2") { it.isWatched = true }).forEach(repo::insertReplaceSeason)
        fun seasons(folder: String) = read(repo.getAllSeasonByUser("1", folder)).map { it.id }.toSet()
        // Any folder but watchlist and favorite lists every season of the user.
        assertEquals(listOf(setOf(11), setOf(12), setOf(11, 12, 13)), listOf(seasons("WATCHLIST"), seasons("Favorite"), seasons("watched")))

        listOf(episode(21, 5.0) { it.isWatchlist = true }, episode(22, 8.0) { it.isFavorite = true }, episode(23, 9.0) { it.isWatched = true },
            episode(24, 6.0) { it.isWatched = true }, episode(25, 9.0, user = "2") { it.isWatched = true }).forEach(repo::insertReplaceEpisode)
        // With a minimum of 7.0, the fallback folder keeps 22 (8.0) and 23 (9.0) and drops 21
        // (5.0) and 24 (6.0); 25 belongs to user "2".
        fun episodes(folder: String, rated: Double) = read(repo.getAllEpisodeByUser("1", folder, rated)).map { it.id }.toSet()
        // Any other folder lists every episode of the user rated above the minimum.
        assertEquals(listOf(setOf(21), setOf(22), setOf(22, 23)), listOf(episodes("watchList", 0.0), episodes("FAVORITE", 0.0), episodes("other", 7.0)))
    }

    @Test fun filterOrdinalPicksTheFlagAndTheFolderTheKind() {
        movie(1) { it.isWatched = true }
        movie(2, isMovie = false) { it.isWatched = true }
        movie(3) { it.isFavorite = true }
        movie(4, isMovie = false) { it.hide = true }
        movie(5) { it.isWatchlist = true }
        fun ids(filter: Int, folder: String) = read(repo.getAllMovie(filter, folder, 0.0)).map { it.id }.toSet()
        // "watched" leaves out the movie/TV flag; "movies" asks for movies and any other folder for TV.
        assertEquals(listOf(setOf(1, 2), setOf(1), setOf(2)),
            listOf(ids(FILTER.WATCHED.ordinal, "Watched"), ids(FILTER.WATCHED.ordinal, "MOVIES"), ids(FILTER.WATCHED.ordinal, "tv")))
        // An ordinal one past the last FILTER constant matches no flag and returns all five rows,
        // TV rows 2 and 4 included, so the folder's movie/TV choice does not apply there.
        assertEquals(listOf(setOf(3), setOf(4), setOf(5), setOf(1, 2, 3, 4, 5)),
            listOf(ids(FILTER.FAVORITE.ordinal, "watched"), ids(FILTER.HIDE.ordinal, "tv"), ids(FILTER.WATCHLIST.ordinal, "movies"), ids(FILTER.values().size, "movies")))
    }

    @Test fun storingAgainReplacesTheUsersRowAndKeepsAnotherUsersRow() {
        movie(7) { it.title = "first"; it.isWatched = true }
        // The second store of id 7 for user "1" replaces the first row whole: isWatched goes back
        // to false instead of being merged with the new favorite flag.
        movie(7) { it.title = "again"; it.isFavorite = true }
        // The same id for user "2" is kept as a separate row, as the last assertion requires.
        movie(7, user = "2") { it.title = "other" }
        val mine = read(repo.getAllMovie("1")).single()
        assertEquals(listOf("again", false, true), listOf(mine.title, mine.isWatched, mine.isFavorite))
        assertEquals("other", read(repo.getAllMovie("2")).single().title)
        // Each profile built here has id 1 and user id "1" and differs only in first name, so the
        // second store replaces the first.
        fun user(name: String) = User(1, "1", name, "", "", "", "", "movies", "0", "watched", "0", 1, 1, "", "")
        repo.insertReplaceUser(user("first"))
        repo.insertReplaceUser(user("again"))
        assertEquals("again", read(repo.getUserProfile("1"))!!.firstName)
    }

    @Test fun togglingOneFlagTwiceGivesBackTheFirstStateKeepingTheOthers() {
        val season = season(11) { it.isFavorite = true }
        val episode = episode(21, 7.0) { it.isWatchlist = true }
        fun stored() = read(repo.getSeasonByUser("1", 201, 11))!!.let { listOf(it.isWatched, it.isWatchlist, it.isFavorite) } +
            read(repo.getEpisodeByUser("1", 201, 11, 21))!!.let { listOf(it.isWatched, it.isWatchlist, it.isFavorite) }
        fun toggle() {
            season.isWatched = !season.isWatched; repo.insertReplaceSeason(season)
            episode.isWatched = !episode.isWatched; repo.insertReplaceEpisode(episode)
        }
        // The initial rows are stored before first is read, because stored() asserts both rows
        // exist with !!.
        repo.insertReplaceSeason(season); repo.insertReplaceEpisode(episode)
        val first = stored()
        toggle()
        // After one toggle both rows are watched; the season keeps favorite and the episode keeps
        // watchlist.
        assertEquals(listOf(true, false, true, true, true, false), stored())
        toggle()
        assertEquals(first, stored())
    }
}
