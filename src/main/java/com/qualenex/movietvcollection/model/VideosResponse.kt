/*
 * A videos reply; its JSON results array is read into videos.
 */
package com.qualenex.movietvcollection.model

import com.google.gson.annotations.SerializedName

data class VideosResponse(
    @SerializedName("results")
    val videos: List<Video>?
)
