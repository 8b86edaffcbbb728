/*
 * Defines the single Room database holding the user, movie, season and episode tables, with
 * Converters for column types. It hands out one shared instance per process through getInstance
 * and exposes DaoAccess for all queries.
 */
package com.qualenex.movietvcollection.db.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.qualenex.movietvcollection.db.dao.DaoAccess
import com.qualenex.movietvcollection.model.Episode
import com.qualenex.movietvcollection.model.Movie
import com.qualenex.movietvcollection.model.Season
import com.qualenex.movietvcollection.model.User

@Database(entities = [User::class, Movie::class, Season::class, Episode::class], version = 1)
@TypeConverters(Converters::class)
abstract class MatteDatabase : RoomDatabase() {

    abstract fun daoAccess(): DaoAccess

    companion object {
        private const val DB_NAME = "matte_database"

        @Volatile
        private var instance: MatteDatabase? = null

        /**
         * Uses double-checked locking. The first read skips the lock once the instance is built.
         * The second read inside the lock stops two racing threads from each building a database.
         */
        fun getInstance(context: Context): MatteDatabase {
            return instance ?: synchronized(this) {
                instance ?: buildDatabase(context).also { instance = it }
            }
        }

        private fun buildDatabase(context: Context): MatteDatabase {
            return Room.databaseBuilder(context, MatteDatabase::class.java, DB_NAME).build()
        }
    }
}
