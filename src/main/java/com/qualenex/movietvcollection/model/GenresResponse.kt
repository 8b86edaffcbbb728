package com.qualenex.movietvcollection.model

import com.google.gson.annotations.SerializedName

/**
 * The movie or TV genre list.
 */
data class GenresResponse(
    @SerializedName("genres")
    val genre: List<Genre>?
)
