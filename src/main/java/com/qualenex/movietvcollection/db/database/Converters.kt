package com.qualenex.movietvcollection.db.database

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qualenex.movietvcollection.model.Genre

/**
 * Stores a title's genres as JSON text, so that a title opened from the collection shows its
 * genre chips before (or without) a fresh details response.
 */
class Converters {
    @TypeConverter
    fun fromGenres(genres: List<Genre>?): String? = genres?.let { Gson().toJson(it) }

    @TypeConverter
    fun toGenres(json: String?): List<Genre>? =
        json?.let { Gson().fromJson(it, object : TypeToken<List<Genre>>() {}.type) }
}
