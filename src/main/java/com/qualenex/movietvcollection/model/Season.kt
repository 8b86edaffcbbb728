package com.qualenex.movietvcollection.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore

/**
 * A TV season from TMDB, and the user's stored row in tb_season: storing it again for the same
 * user replaces the row.
 */
@Entity(tableName = "tb_season", primaryKeys = ["idSeason", "idUser"])
class Season {
    @ColumnInfo(name = "idSeason")
    var id: Int = 0
    var name: String? = null
    var overview: String? = null
    var poster_path: String? = null
    var season_number: Int? = null
    var air_date: String? = null
    var episode_count: Int? = null
    @Ignore
    var episodes: MutableList<Episode>? = null

    // Local to the app: copied from the show, never in the API's JSON.
    @ColumnInfo(name = "idSeasonMovie")
    var movieId: Int = 0
    var backDropPath: String? = null
    var tvShowTitle: String? = null
    var runtime: Int? = null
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
