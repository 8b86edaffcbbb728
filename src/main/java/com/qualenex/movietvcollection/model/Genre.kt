package com.qualenex.movietvcollection.model

/**
 * A TMDB genre. isMovie (from the movie list, not the TV list) and isSelected (a chosen filter
 * chip) are kept by the app.
 */
data class Genre(
    val id: Int = 0,
    val name: String? = null,
    var isMovie: Boolean = false,
    var isSelected: Boolean = false
)
