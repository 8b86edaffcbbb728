package com.qualenex.movietvcollection.model

/**
 * One title / value row of a details screen.
 */
data class Info(
    val title: String?,
    val value: String?
)
