package com.qualenex.movietvcollection.model

import com.google.gson.annotations.SerializedName

/**
 * One page of person search results.
 */
data class PersonsResponse(
    @SerializedName("results")
    val person: List<Person>?
)
