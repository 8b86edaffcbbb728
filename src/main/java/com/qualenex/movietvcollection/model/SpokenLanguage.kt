/*
 * Entry of Movie.spokenLanguages; Gson matches JSON keys to field names.
 */
package com.qualenex.movietvcollection.model

data class SpokenLanguage(
    val iso_639_1: String?,
    val name: String?
)
