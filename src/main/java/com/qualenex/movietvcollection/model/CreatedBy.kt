/*
 * A plain holder of three nullable strings, with no parsing or parceling code.
 */
package com.qualenex.movietvcollection.model

data class CreatedBy (
    val id: String?,
    val credit_id: String?,
    val name:String?
)
