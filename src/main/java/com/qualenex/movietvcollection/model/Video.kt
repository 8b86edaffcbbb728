/*
 * One videos result; Gson fills key, site and type by name.
 */
package com.qualenex.movietvcollection.model

data class Video(
    val key: String?,
    val site: String?,
    val type: String?
)
