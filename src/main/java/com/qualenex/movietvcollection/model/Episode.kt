package com.qualenex.movietvcollection.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import com.google.gson.annotations.SerializedName

/**
 * A TV episode from TMDB, and the user's stored row in tb_episode: storing it again for the same
 * user replaces the row.
 */
@Entity(tableName = "tb_episode", primaryKeys = ["idEpisode", "idUser"])
class Episode {
    @ColumnInfo(name = "idEpisode")
    var id: Int = 0
    var name: String? = null
    var overview: String? = null
    var still_path: String? = null
    var episode_number: Int? = null
    var season_number: Int? = null
    var air_date: String? = null
    @ColumnInfo(name = "rating")
    @SerializedName("vote_average")
    var voteAverage: Double? = null
    @Ignore
    @SerializedName("guest_stars")
    var guestStars: List<Cast>? = null
    var runtime: Int? = null

    // Local to the app: copied from the season, never in the API's JSON.
    var poster_path: String? = null
    @ColumnInfo(name = "idSeasonMovie")
    var movieId: Int = 0
    @ColumnInfo(name = "idSeason")
    var seasonId: Int = 0
    @ColumnInfo(name = "watched")
    var isWatched: Boolean = false
    @ColumnInfo(name = "watchlist")
    var isWatchlist: Boolean = false
    @ColumnInfo(name = "favorite")
    var isFavorite: Boolean = false
    var hide: Boolean = false
    @ColumnInfo(name = "idUser")
    var userId: String = ""
    // Set by MatteRepository when stored; the lists are ordered by it.
    var timestamp: Long = 0
}
