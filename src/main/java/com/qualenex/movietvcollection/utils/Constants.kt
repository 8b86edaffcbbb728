package com.qualenex.movietvcollection.utils

class Constants {
    companion object {
        /**
         * MatteRepository compares these ordinals, so each name keeps its place.
         */
        enum class FILTER { FAVORITE, WATCHED, HIDE, WATCHLIST }

        /**
         * FolderFragment_ compares these ordinals, so each name keeps its place.
         */
        enum class COLLECTION { MOVIE, TV, SEASON, EPISODE }

        /**
         * TMDB's fixed movie and TV genre ids. The ids both lists share have the same name.
         */
        private val GENRES = mapOf(
            28 to "Action", 12 to "Adventure", 16 to "Animation", 35 to "Comedy", 80 to "Crime",
            99 to "Documentary", 18 to "Drama", 10751 to "Family", 14 to "Fantasy", 36 to "History",
            27 to "Horror", 10402 to "Music", 9648 to "Mystery", 10749 to "Romance",
            878 to "Science Fiction", 10770 to "TV Movie", 53 to "Thriller", 10752 to "War",
            37 to "Western", 10759 to "Action & Adventure", 10762 to "Kids", 10763 to "News",
            10764 to "Reality", 10765 to "Sci-Fi & Fantasy", 10766 to "Soap", 10767 to "Talk",
            10768 to "War & Politics"
        )

        /**
         * Names of the given genre ids, in their order. Unknown ids are left out.
         */
        fun getGenreListAll(genreIds: List<Int>?): List<String> =
            genreIds?.mapNotNull { GENRES[it] } ?: emptyList()
    }
}
