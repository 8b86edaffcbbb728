/*
 * A person search result: its name and its profile_path value.
 */
package com.qualenex.movietvcollection.model

import com.google.gson.annotations.SerializedName

data class Person(
    val name: String?,
    @SerializedName("profile_path")
    val profilePath: String?
)
