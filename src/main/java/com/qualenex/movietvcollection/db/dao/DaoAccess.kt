/*
 * Declares the Room queries and writes for four tables: tb_movie, tb_season, tb_episode and
 * tb_user_profile. Every read returns LiveData, so Room runs the query off the main thread and
 * emits again whenever a table it reads changes. The insert, update and delete methods are plain
 * blocking calls. MatteDatabase builds its database without allowing main-thread queries, so these
 * writes must be called from a background thread. Most lists are newest first by timestamp, and
 * most flag filters take a "rated" threshold that is compared with ">".
 */
package com.qualenex.movietvcollection.db.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.qualenex.movietvcollection.model.Episode
import com.qualenex.movietvcollection.model.Movie
import com.qualenex.movietvcollection.model.Season
import com.qualenex.movietvcollection.model.User

@Dao
interface DaoAccess {
    /**
     * With REPLACE, SQLite deletes a row whose key clashes and inserts the new one; the returned
     * Long is the new rowId. insertReplaceMovie below behaves the same way.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMovie(movie: Movie): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertReplaceMovie(movie: Movie): Long

    /**
     * Room matches the row by primary key, so a movie whose key is not stored changes nothing.
     */
    @Update
    fun updateMovie(movie: Movie)

    @Delete
    fun deleteMovie(movie: Movie)

    /**
     * The column must be strictly greater than rated. With rated = 0.0, a stored 1 passes and a
     * stored 0 does not.
     */
    @Query("SELECT * FROM tb_movie WHERE isMovie = :isMovie and watchlist > :rated ORDER BY timestamp DESC")
    fun getAllMovieByWatchlist(isMovie: Boolean, rated: Double): LiveData<List<Movie>>

    /**
     * This overload has no isMovie condition, so it returns both kinds of rows in one list.
     */
    @Query("SELECT * FROM tb_movie WHERE watchlist > :rated ORDER BY timestamp DESC")
    fun getAllMovieByWatchlist(rated: Double): LiveData<List<Movie>>

    @Query("SELECT * FROM tb_movie WHERE isMovie = :isMovie and favorite > :rated ORDER BY timestamp DESC")
    fun getAllMovieByFavorite(isMovie: Boolean, rated: Double): LiveData<List<Movie>>

    @Query("SELECT * FROM tb_movie WHERE favorite > :rated ORDER BY timestamp DESC")
    fun getAllMovieByFavorite(rated: Double): LiveData<List<Movie>>

    @Query("SELECT * FROM tb_movie WHERE isMovie = :isMovie and watched > :rated ORDER BY timestamp DESC")
    fun getAllMovieByWatched(isMovie: Boolean, rated: Double): LiveData<List<Movie>>

    @Query("SELECT * FROM tb_movie WHERE watched > :rated ORDER BY timestamp DESC")
    fun getAllMovieByWatched(rated: Double): LiveData<List<Movie>>

    @Query("SELECT * FROM tb_movie WHERE isMovie = :isMovie and hide > :rated ORDER BY timestamp DESC")
    fun getAllMovieByHide(isMovie: Boolean, rated: Double): LiveData<List<Movie>>

    @Query("SELECT * FROM tb_movie WHERE hide > :rated ORDER BY timestamp DESC")
    fun getAllMovieByHide(rated: Double): LiveData<List<Movie>>

    @Query("SELECT * FROM tb_movie ORDER BY timestamp DESC")
    fun getAllMovie(): LiveData<List<Movie>>

    /**
     * The list holds every row for that user, with no flag filter.
     */
    @Query("SELECT * FROM tb_movie WHERE idUser = :userId ORDER BY timestamp DESC")
    fun getAllMovieByUserId(userId: String): LiveData<List<Movie>>

    /**
     * Matches on the idMovie column and emits null when no row matches. The two-argument getMovie
     * matches on id and idUser instead.
     */
    @Query("SELECT * FROM tb_movie WHERE idMovie = :id")
    fun getMovie(id: Int): LiveData<Movie?>

    /**
     * Sorted oldest first, unlike the other season lists.
     */
    @Query("SELECT * FROM tb_season WHERE idUser = :userId ORDER BY timestamp ASC")
    fun getAllSeasonByUserId(userId: String?): LiveData<List<Season>>

    /**
     * With IGNORE, a clashing season keeps the stored row, and the call returns -1 instead of a
     * rowId. Use insertReplaceSeason to overwrite it.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertSeason(season: Season): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertReplaceSeason(season: Season): Long

    /**
     * Checks for exactly 1 here, not a threshold as in the movie and episode lists.
     */
    @Query("SELECT * FROM tb_season WHERE idUser = :userId and watchlist = 1 ORDER BY timestamp DESC")
    fun getAllSeasonByUserIdWatchlist(userId: String?): LiveData<List<Season>>

    @Query("SELECT * FROM  tb_season WHERE idUser = :userId and favorite = 1 ORDER BY timestamp DESC")
    fun getAllSeasonByUserIdFavorite(userId: String?): LiveData<List<Season>>

    /**
     * In SQL, "idUser = NULL" is never true, so a null userId here and in the other
     * nullable-userId queries gives no rows.
     */
    @Query("SELECT * FROM tb_season WHERE idSeasonMovie = :movieId and idSeason = :seasonId and idUser = :userId")
    fun getSeason(userId: String?, movieId: Int, seasonId: Int): LiveData<Season?>

    @Query("SELECT * FROM tb_episode WHERE idSeasonMovie = :movieId and idSeason = :seasonId and idEpisode =:episodeId and idUser = :userId")
    fun getEpisode(userId: String?, movieId: Int, seasonId: Int, episodeId: Int): LiveData<Episode?>

    @Query("SELECT * FROM tb_episode WHERE idSeasonMovie = :movieId and idSeason = :seasonId and idEpisode =:episodeId and idUser = :userId and watched = 1")
    fun getEpisodeWatchUser(userId: String?, movieId: Int, seasonId: Int, episodeId: Int): LiveData<Episode?>

    /**
     * Returns the watched episodes of one season as rows, and callers count them from the list
     * size.
     */
    @Query("SELECT * FROM tb_episode WHERE idSeasonMovie = :movieId and idSeason = :seasonId and idUser = :userId and watched = 1")
    fun getEpisodeWatchCountUser(userId: String?, movieId: Int, seasonId: Int): LiveData<List<Episode>>

    /**
     * On a key clash the stored episode is replaced, so its flags can be changed again.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertReplaceEpisode(episode: Episode): Long

    /**
     * On a key clash the stored profile is replaced, as insertUserProfile does.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertReplaceUser(user: User): Long

    @Query("SELECT * FROM tb_user_profile")
    fun getAllUserProfile(): LiveData<List<User>>

    @Query("SELECT * FROM tb_episode WHERE idUser = :userId and watchlist > :rated ORDER BY timestamp DESC")
    fun getAllEpisodeByUserWatchlist(userId: String?, rated: Double): LiveData<List<Episode>>

    /**
     * Filters on rating rather than a flag, with the same strict ">" threshold.
     */
    @Query("SELECT * FROM tb_episode WHERE idUser = :userId and rating > :rated ORDER BY timestamp DESC")
    fun getAllEpisodeByUser(userId: String?, rated: Double): LiveData<List<Episode>>

    @Query("SELECT * FROM tb_episode WHERE idUser = :userId and favorite > :rated ORDER BY timestamp DESC")
    fun getAllEpisodeByUserFavorite(userId: String?, rated: Double): LiveData<List<Episode>>

    @Query("SELECT * FROM tb_episode WHERE idUser = :userId ORDER BY timestamp DESC")
    fun getAllEpisodeByUserId(userId: String): LiveData<List<Episode>>

    /**
     * Same as the watched-episode query above, but covers every season of the movieId.
     */
    @Query("SELECT * FROM tb_episode WHERE idSeasonMovie = :movieId and idUser = :userId and watched = 1")
    fun getCountEpisodeByUser(userId: String?, movieId: Int): LiveData<List<Episode>>


    /**
     * Adds a user filter to the isMovie and threshold filters of the queries above.
     */
    @Query("SELECT * FROM tb_movie WHERE idUser = :userId and isMovie = :isMovie and watchlist > :rated ORDER BY timestamp DESC")
    fun getAllMovieByUserWatchlist(userId: String?, isMovie: Boolean, rated: Double): LiveData<List<Movie>>

    @Query("SELECT * FROM tb_movie WHERE idUser = :userId and isMovie = :isMovie and favorite > :rated ORDER BY timestamp DESC")
    fun getAllMovieByUserFavorite(userId: String?, isMovie: Boolean, rated: Double): LiveData<List<Movie>>

    @Query("SELECT * FROM tb_movie WHERE idUser = :userId and isMovie = :isMovie and watched > :rated ORDER BY timestamp DESC")
    fun getAllMovieByUserWatched(userId: String?, isMovie: Boolean, rated: Double): LiveData<List<Movie>>


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUserProfile(user: User): Long

    /**
     * Matches the profile by primary key, as updateMovie does.
     */
    @Update
    fun updateUserProfile(user: User)

    /**
     * Matches the profile's id column against the userId argument.
     */
    @Query("SELECT * FROM tb_user_profile WHERE id = :userId")
    fun getUserProfile(userId: String?): LiveData<User?>

    /**
     * No ORDER BY is given, so row order is whatever SQLite returns.
     */
    @Query("SELECT * FROM tb_movie WHERE idUser = :userId and isMovie = :isMovie and rating > :rated")
    fun getAllMovieByUser(userId: String, isMovie: Boolean, rated: Double): LiveData<List<Movie>?>

    @Query("SELECT * FROM tb_movie WHERE id = :id and idUser = :userId ")
    fun getMovie(userId: String?, id: Int): LiveData<Movie?>

    /**
     * Returns every episode of the season, whether or not it is watched.
     */
    @Query("SELECT * FROM tb_episode WHERE idSeasonMovie = :movieId and idSeason = :seasonId and idUser = :userId ORDER BY idSeason ASC")
    fun getSeasonWatchUser(userId: String?, movieId: Int, seasonId: Int): LiveData<List<Episode>>


    /**
     * Room deletes by primary key, so only the key fields of the passed user matter.
     */
    @Delete
    fun deleteUserProfile(user: User)


}
