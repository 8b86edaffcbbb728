/*
 * Wraps one Data value read from the JSON key "data"; Gson does not enforce its non-null type.
 */
package com.qualenex.movietvcollection.model

import com.google.gson.annotations.SerializedName

data class BaseResponse(
    @SerializedName("data")
    val data: Data
)
