package com.qualenex.movietvcollection.model

import com.google.gson.annotations.SerializedName

/**
 * One page of movies or TV shows.
 */
data class MoviesResponse(
    @SerializedName("results")
    val movies: List<Movie>?
)
