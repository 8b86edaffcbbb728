/*
 * Routes reads and writes for users, movies, seasons and episodes through the DAO returned by the
 * shared MatteDatabase instance. Each write wraps the entity and a string command in a small
 * AsyncTask subclass whose doInBackground picks the matching DAO call, so the caller returns
 * before the write happens. Reads skip the tasks and return the DAO's LiveData directly. Folder
 * and filter arguments decide which DAO query runs. Every database and DAO access uses safe calls,
 * so a null database turns writes into no-ops and reads into null.
 */
package com.qualenex.movietvcollection.db

import android.content.Context
import android.os.AsyncTask

import androidx.lifecycle.LiveData

import com.qualenex.movietvcollection.db.database.MatteDatabase
import com.qualenex.movietvcollection.model.Episode
import com.qualenex.movietvcollection.model.Movie
import com.qualenex.movietvcollection.model.Season
import com.qualenex.movietvcollection.model.User
import com.qualenex.movietvcollection.utils.Constants

class MatteRepository(context: Context) {

    /**
     * Public and nullable, and it is passed into every task, so replacing or nulling it changes
     * where later writes go.
     */
    var matteDatabase: MatteDatabase? = MatteDatabase.getInstance(context)

    /**
     * Passes 0 as the first User constructor argument, then queues the entity through the private
     * overload as an "insert" command.
     */
    fun insertUserProfile(
        userId: String?, firstName: String?, lastName: String?, email: String?, location: String?,
        photo: String?, filter: String?, rated: String?, filterFolder: String?, ratedFolder: String?,
        moviePage: Int, tvPage: Int, genreExcluded: String?, genreExcludedFolder: String?,
    ) {

        val user = User(
            0, userId, firstName, lastName, email, location, photo, filter, rated, filterFolder,
            ratedFolder, moviePage, tvPage, genreExcluded, genreExcludedFolder,
        )
        insertUserProfile(user)
    }

    fun insertReplaceMovie(movie: Movie) {
        // Stamps the caller's own Movie object with wall-clock milliseconds on the calling thread,
        // before the background write runs, so the saved row carries the time of this call.
        movie.timestamp = System.currentTimeMillis()
        val task = MovieAsyncTask("insertReplace", movie, matteDatabase)
        // execute() uses AsyncTask's default serial executor, so writes queued here run one at a
        // time in the order they were issued.
        task.execute()
    }

    /**
     * Sets no timestamp, and the "remove" command maps to deleteMovie in the task.
     */
    fun removeMovie(movie: Movie) {
        val task = MovieAsyncTask("remove", movie, matteDatabase)
        task.execute()
    }

    fun insertReplaceSeason(season: Season) {
        season.timestamp = System.currentTimeMillis()
        val task = SeasonAsyncTask("insertReplace", season, matteDatabase)
        task.execute()
    }

    /**
     * Same stamping as for movies and seasons, and the episode is only ever written with the
     * "insertReplace" command.
     */
    fun insertReplaceEpisode(episode: Episode) {
        episode.timestamp = System.currentTimeMillis()
        val task = EpisodeAsyncTask("insertReplace", episode, matteDatabase)
        task.execute()
    }

    /**
     * Unlike insertReplaceMovie, this and updateMovie leave the timestamp unchanged.
     */
    fun insertMovie(movie: Movie) {
        val task = MovieAsyncTask("insert", movie, matteDatabase)
        task.execute()
    }

    fun updateMovie(movie: Movie) {
        val task = MovieAsyncTask("update", movie, matteDatabase)
        task.execute()
    }

    /**
     * Users are never timestamped, whichever command is used.
     */
    fun insertReplaceUser(user: User) {
        val task = UserProfileAsyncTask("insertReplace", user, matteDatabase)
        task.execute()
    }

    /**
     * Private overload chosen by parameter type, reached only from the public field-by-field
     * version above.
     */
    private fun insertUserProfile(user: User) {
        val task = UserProfileAsyncTask("insert", user, matteDatabase)
        task.execute()
    }

    fun updateUserProfile(user: User) {
        val task = UserProfileAsyncTask("update", user, matteDatabase)
        task.execute()
    }

    fun getUserProfile(userId: String?): LiveData<User?>? {
        return matteDatabase?.daoAccess()?.getUserProfile(userId)
    }

    fun getMovieByUser(userId: String?, id: Int): LiveData<Movie?>? {
        return matteDatabase?.daoAccess()?.getMovie(userId, id)
    }

    fun getSeasonByUser(userId: String?, movieId: Int, seasonId: Int): LiveData<Season?>? {
        return matteDatabase?.daoAccess()?.getSeason(userId, movieId, seasonId)
    }

    fun getEpisodeByUser(userId: String?, movieId: Int, seasonId: Int, episodeId: Int): LiveData<Episode?>? {
        return matteDatabase?.daoAccess()?.getEpisode(userId, movieId, seasonId, episodeId)
    }

    fun getMovie(id: Int): LiveData<Movie?>? {
        return matteDatabase?.daoAccess()?.getMovie(id)
    }

    /**
     * The custom getter calls the DAO every time the property is read, so the LiveData instance is
     * not cached here.
     */
    val allUserProfile: LiveData<List<User>>?
        get() = matteDatabase?.daoAccess()?.getAllUserProfile()

    /**
     * The folder match ignores case, and anything other than "watchlist" or "favorite" falls
     * through to the watched query, e.g. "Favorite" picks the favorite query, while "WATCHED" or
     * "" picks the watched one.
     */
    fun getAllMovieByUser(userId: String?, isMovie: Boolean, filterFolder: String, rated: Double): LiveData<List<Movie>>? {
        if (filterFolder.equals("watchlist", ignoreCase = true)) {
            return matteDatabase?.daoAccess()?.getAllMovieByUserWatchlist(userId, isMovie, rated)

        } else if (filterFolder.equals("favorite", ignoreCase = true)) {
            return matteDatabase?.daoAccess()?.getAllMovieByUserFavorite(userId, isMovie, rated)
        } else {
            return matteDatabase?.daoAccess()?.getAllMovieByUserWatched(userId, isMovie, rated)
        }
    }

    fun getAllSeasonByUser(userId: String?, filterFolder: String): LiveData<List<Season>>? {
        if (filterFolder.equals("watchlist", ignoreCase = true)) {
            return matteDatabase?.daoAccess()?.getAllSeasonByUserIdWatchlist(userId)
        } else if (filterFolder.equals("favorite", ignoreCase = true)) {
            return matteDatabase?.daoAccess()?.getAllSeasonByUserIdFavorite(userId)
        } else {
            return matteDatabase?.daoAccess()?.getAllSeasonByUserId(userId)
        }
    }

    /**
     * Returns the getCountEpisodeByUser result for this user and movie id, typed as a list of
     * episodes.
     */
    fun getAllEpisodeByUser(userId: String?, movieId: Int): LiveData<List<Episode>>? {
        return matteDatabase?.daoAccess()?.getCountEpisodeByUser(userId, movieId)
    }

    //getEPisodeWatchUserCount
    fun getEpisodeWatchCountUser(userId: String?, movieId: Int, seasonId: Int): LiveData<List<Episode>>? {
        return matteDatabase?.daoAccess()?.getEpisodeWatchCountUser(userId, movieId, seasonId)
    }

    //seasons list watch status
    fun getSeasonWatchUser(userId: String?, movieId: Int, seasonId: Int): LiveData<List<Episode>>? {
        return matteDatabase?.daoAccess()?.getSeasonWatchUser(userId, movieId, seasonId)
    }

    //getEpisodeWatchUser
    fun getEpisodeWatchUser(userId: String?, movieId: Int, seasonId: Int, episodeId: Int): LiveData<Episode?>? {
        return matteDatabase?.daoAccess()?.getEpisodeWatchUser(userId, movieId, seasonId, episodeId)
    }

    //getAllEpisodeByUser rating filter
    fun getAllEpisodeByUser(userId: String?, filterFolder: String, rated: Double): LiveData<List<Episode>>? {
        if (filterFolder.equals("watchlist", ignoreCase = true)) {
            return matteDatabase?.daoAccess()?.getAllEpisodeByUserWatchlist(userId, rated)

        } else if (filterFolder.equals("favorite", ignoreCase = true)) {
            return matteDatabase?.daoAccess()?.getAllEpisodeByUserFavorite(userId, rated)
        } else {
            return matteDatabase?.daoAccess()?.getAllEpisodeByUser(userId, rated)
        }
    }

    /**
     * filter is compared with enum ordinals, so the integer must follow FILTER's declaration
     * order, and reordering that enum changes which branch runs. In each branch, folder "watched"
     * selects the overload with no boolean. Any other folder passes true only when it equals
     * "movies" ignoring case, so for example WATCHLIST.ordinal with folder "Movies" calls
     * getAllMovieByWatchlist(true, rated), while folder "tv" passes false.
     */
    fun getAllMovie(filter: Int, filterFolder: String, rated: Double): LiveData<List<Movie>>? {
        if (filter == Constants.Companion.FILTER.FAVORITE.ordinal) {
            if (filterFolder.equals("watched", ignoreCase = true)) {
                return matteDatabase?.daoAccess()?.getAllMovieByFavorite(rated)
            } else {
                return matteDatabase?.daoAccess()?.getAllMovieByFavorite(filterFolder.equals("movies", ignoreCase = true), rated)
            }
        } else if (filter == Constants.Companion.FILTER.WATCHED.ordinal) {
            if (filterFolder.equals("watched", ignoreCase = true)) {
                return matteDatabase?.daoAccess()?.getAllMovieByWatched(rated)
            } else {
                return matteDatabase?.daoAccess()?.getAllMovieByWatched(filterFolder.equals("movies", ignoreCase = true), rated)
            }
        } else if (filter == Constants.Companion.FILTER.HIDE.ordinal) {
            if (filterFolder.equals("watched", ignoreCase = true)) {
                return matteDatabase?.daoAccess()?.getAllMovieByHide(rated)
            } else {
                return matteDatabase?.daoAccess()?.getAllMovieByHide(filterFolder.equals("movies", ignoreCase = true), rated)
            }
        } else if (filter == Constants.Companion.FILTER.WATCHLIST.ordinal) {
            if (filterFolder.equals("watched", ignoreCase = true)) {
                return matteDatabase?.daoAccess()?.getAllMovieByWatchlist(rated)
            } else {
                return matteDatabase?.daoAccess()?.getAllMovieByWatchlist(filterFolder.equals("movies", ignoreCase = true), rated)
            }
        }
        // Reached when filter matches no listed ordinal, and then both rated and filterFolder are
        // ignored.
        return matteDatabase?.daoAccess()?.getAllMovie()
    }

    /**
     * Runs the same DAO query as the default branch of getAllSeasonByUser.
     */
    fun getAllSeasons(userId: String): LiveData<List<Season>>? {
        return matteDatabase?.daoAccess()?.getAllSeasonByUserId(userId)
    }

    fun getAllEpisodes(userId: String): LiveData<List<Episode>>? {
        return matteDatabase?.daoAccess()?.getAllEpisodeByUserId(userId)
    }

    fun getAllMovie(userId: String): LiveData<List<Movie>>? {
        return matteDatabase?.daoAccess()?.getAllMovieByUserId(userId)
    }

    /**
     * Commands are matched with exact case. An unknown string runs nothing, and doInBackground
     * still returns null without reporting anything.
     */
    class UserProfileAsyncTask(private val task: String, private val user: User, private val matteDatabase: MatteDatabase?) : AsyncTask<Void?, Void?, Void?>() {
        override fun doInBackground(vararg voids: Void?): Void? {
            // == on strings compares content in Kotlin, so this matches the same way as the equals
            // calls with ignoreCase = false below.
            if (task == "insert") {
                matteDatabase?.daoAccess()?.insertUserProfile(user)
            } else if (task == "update") {
                matteDatabase?.daoAccess()?.updateUserProfile(user)
            } else if (task.equals("insertReplace", ignoreCase = false)) {
                matteDatabase?.daoAccess()?.insertReplaceUser(user)
            }
            return null
        }
    }

    /**
     * Handles four commands: insert, update, insertReplace and remove.
     */
    class MovieAsyncTask(private val task: String, private val movie: Movie, private val matteDatabase: MatteDatabase?) : AsyncTask<Void?, Void?, Void?>() {
        override fun doInBackground(vararg voids: Void?): Void? {
            if (task.equals("insert", ignoreCase = false)) {
                matteDatabase?.daoAccess()?.insertMovie(movie)
            } else if (task.equals("update", ignoreCase = false)) {
                matteDatabase?.daoAccess()?.updateMovie(movie)
            } else if (task.equals("insertReplace", ignoreCase = false)) {
                matteDatabase?.daoAccess()?.insertReplaceMovie(movie)
            } else if (task.equals("remove", ignoreCase = false)) {
                matteDatabase?.daoAccess()?.deleteMovie(movie)
            }
            return null
        }
    }

    /**
     * Only "insertReplace" does anything here, and any other command leaves the season unwritten.
     */
    class SeasonAsyncTask(private val task: String, private val season: Season, private val matteDatabase: MatteDatabase?) : AsyncTask<Void?, Void?, Void?>() {
        override fun doInBackground(vararg voids: Void?): Void? {
            if (task.equals("insertReplace", ignoreCase = false)) {
                matteDatabase?.daoAccess()?.insertReplaceSeason(season)
            }
            return null
        }
    }

    /**
     * Mirrors SeasonAsyncTask, so any command other than "insertReplace" leaves the episode
     * unwritten.
     */
    class EpisodeAsyncTask(private val task: String, private val episode: Episode, private val matteDatabase: MatteDatabase?) : AsyncTask<Void?, Void?, Void?>() {
        override fun doInBackground(vararg voids: Void?): Void? {
            if (task.equals("insertReplace", ignoreCase = false)) {
                matteDatabase?.daoAccess()?.insertReplaceEpisode(episode)
            }
            return null
        }
    }
}
