package com.qualenex.movietvcollection.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The local user profile in tb_user_profile, with the filters the screens save in it. id is the
 * row id (0 on insert gets a new one); userId is the id that stored titles carry as idUser.
 */
@Entity(tableName = "tb_user_profile")
data class User(
    @PrimaryKey(autoGenerate = true)
    var id: Int,
    var userId: String?,
    var firstName: String?,
    var lastName: String?,
    var email: String?,
    var location: String?,
    var photo: String?,
    var filter: String?,
    var rating: String?,
    var filterFolder: String?,
    var ratingFolder: String?,
    var moviePage: Int,
    var tvPage: Int,
    var genreFilter: String?,
    var genreFilterFolder: String?
)
