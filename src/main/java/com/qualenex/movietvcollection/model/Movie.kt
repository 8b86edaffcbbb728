package com.qualenex.movietvcollection.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import com.google.gson.annotations.SerializedName

/**
 * A movie or a TV show from TMDB (a show's title arrives as "name"), and the user's stored row in
 * tb_movie: storing it again for the same user replaces the row.
 */
@Entity(tableName = "tb_movie", primaryKeys = ["id", "idUser"])
class Movie {
    var id: Int = 0
    @SerializedName(value = "title", alternate = ["name"])
    var title: String? = null
    var overview: String? = null
    @SerializedName("poster_path")
    var posterPath: String? = null
    @SerializedName("backdrop_path")
    var backDropPath: String? = null
    @ColumnInfo(name = "rating")
    @SerializedName("vote_average")
    var voteAverage: Double? = null
    @SerializedName("vote_count")
    var voteCount: Int? = null
    @SerializedName("release_date")
    var releaseDate: String? = null
    @Ignore
    @SerializedName("genre_ids")
    var genreIds: List<Int>? = null
    var genres: List<Genre>? = null
    var runtime: Int? = null
    var status: String? = null
    @Ignore
    @SerializedName("spoken_languages")
    var spokenLanguages: List<SpokenLanguage>? = null
    @SerializedName("original_language")
    var originalLanguage: String? = null
    @SerializedName("first_air_date")
    var firstAirDate: String? = null
    var last_air_date: String? = null
    var number_of_seasons: Int? = null
    var number_of_episodes: Int? = null
    @Ignore
    var episode_run_time: List<Int>? = null
    var type: String? = null
    @Ignore
    @SerializedName("created_by")
    var createdList: List<CreatedBy>? = null
    @Ignore
    var seasons: List<Season>? = null

    // Local to the app: never in the API's JSON.
    var isMovie: Boolean = false
    @ColumnInfo(name = "watched")
    var isWatched: Boolean = false
    @ColumnInfo(name = "watchlist")
    var isWatchlist: Boolean = false
    @ColumnInfo(name = "favorite")
    var isFavorite: Boolean = false
    var hide: Boolean = false
    @ColumnInfo(name = "idUser")
    var userId: String = ""
    // Named by DaoAccess.getMovie(id); nothing sets it.
    var idMovie: Int? = null
    // Set by MatteRepository when stored; the lists are ordered by it.
    var timestamp: Long = 0
}
