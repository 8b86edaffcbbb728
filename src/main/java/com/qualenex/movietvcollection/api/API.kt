/*
 * Retrofit builds Service from these annotations. Each call fills {...} segments from @Path
 * arguments, appends the @Query arguments, and resolves its relative path under the base URL's /3/
 * segment. Gson turns the JSON body into the model class, and RxJava2CallAdapterFactory wraps it
 * in an Observable that sends the request on subscription and reports a non-2xx reply as an error.
 * Every call carries the api_key query, which the caller passes each time.
 */
package com.qualenex.movietvcollection.api

import com.qualenex.movietvcollection.model.CreditsResponse
import com.qualenex.movietvcollection.model.Episode
import com.qualenex.movietvcollection.model.GenresResponse
import com.qualenex.movietvcollection.model.Movie
import com.qualenex.movietvcollection.model.MoviesResponse
import com.qualenex.movietvcollection.model.PersonsResponse
import com.qualenex.movietvcollection.model.Season
import com.qualenex.movietvcollection.model.VideosResponse
import io.reactivex.Observable
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The TMDB v3 web API. Its address is read once, when the service is first used: the system
 * property "tmdb.base.url" if set (a local stand-in), else TMDB's own.
 */
object API {
    /**
     * lazy is synchronized, so racing first reads build one Service. Retrofit rejects a base URL
     * that does not end in "/", so the property's value needs one.
     */
    val retrofit: Service by lazy {
        Retrofit.Builder()
            .baseUrl(System.getProperty("tmdb.base.url", "https://api.themoviedb.org/3/"))
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(Service::class.java)
    }

    interface Service {
        /**
         * trending("movie", "week", key) requests trending/movie/week?api_key=key.
         */
        @GET("trending/{media_type}/{time_window}")
        fun trending(@Path("media_type") mediaType: String, @Path("time_window") windowType: String, @Query("api_key") key: String): Observable<MoviesResponse>

        /**
         * page selects the result page. Upcoming and now_playing share MoviesResponse.
         */
        @GET("movie/upcoming")
        fun upcomingMovies(@Query("api_key") key: String, @Query("page") page: Int): Observable<MoviesResponse>

        @GET("movie/now_playing")
        fun nowPlayingMovies(@Query("api_key") key: String, @Query("page") page: Int): Observable<MoviesResponse>

        /**
         * TV shows come back as Movie too, and Movie reads their "name" as title.
         */
        @GET("tv/airing_today")
        fun tvShowAiringToday(@Query("api_key") key: String, @Query("page") page: Int): Observable<MoviesResponse>

        /**
         * Retrofit URL-encodes query, so spaces and symbols in the search text are sent escaped.
         */
        @GET("search/movie")
        fun searchMovies(@Query("api_key") key: String, @Query("page") page: Int, @Query("query") query: String): Observable<MoviesResponse>

        @GET("search/tv")
        fun searchTvShows(@Query("api_key") key: String, @Query("page") page: Int, @Query("query") query: String): Observable<MoviesResponse>

        @GET("search/person")
        fun searchPersons(@Query("api_key") key: String, @Query("page") page: Int, @Query("query") query: String): Observable<PersonsResponse>

        @GET("movie/{id}")
        fun movieDetails(@Path("id") id: Int, @Query("api_key") key: String): Observable<Movie>

        /**
         * Parsed as Movie, which also has TV-only fields such as number_of_seasons.
         */
        @GET("tv/{id}")
        fun tvDetails(@Path("id") id: Int, @Query("api_key") key: String): Observable<Movie>

        @GET("movie/{id}/credits")
        fun movieCredits(@Path("id") id: Int, @Query("api_key") key: String): Observable<CreditsResponse>

        @GET("tv/{id}/credits")
        fun tvCredits(@Path("id") id: Int, @Query("api_key") key: String): Observable<CreditsResponse>

        @GET("movie/{id}/videos")
        fun movieVideo(@Path("id") id: Int, @Query("api_key") key: String): Observable<VideosResponse>

        @GET("tv/{id}/videos")
        fun tvVideo(@Path("id") id: Int, @Query("api_key") key: String): Observable<VideosResponse>

        /**
         * seasonDetails(10, 2, key) requests tv/10/season/2.
         */
        @GET("tv/{tv_id}/season/{season_number}")
        fun seasonDetails(@Path("tv_id") tvId: Int, @Path("season_number") seasonNo: Int, @Query("api_key") key: String): Observable<Season>

        @GET("tv/{tv_id}/season/{season_number}/videos")
        fun tvSeasonVideo(@Path("tv_id") tvId: Int, @Path("season_number") seasonNo: Int, @Query("api_key") key: String): Observable<VideosResponse>

        @GET("tv/{tv_id}/season/{season_number}/credits")
        fun seasonCredits(@Path("tv_id") tvId: Int, @Path("season_number") seasonNo: Int, @Query("api_key") key: String): Observable<CreditsResponse>

        /**
         * The three path values follow URL order: show id, season number, episode number.
         */
        @GET("tv/{tv_id}/season/{season_number}/episode/{episode_number}")
        fun episodeDetails(@Path("tv_id") tvId: Int, @Path("season_number") seasonNo: Int, @Path("episode_number") episodeNo: Int, @Query("api_key") key: String): Observable<Episode>

        /**
         * rating and genres are passed as text, so "7" and "28" give
         * vote_average.gte=7&with_genres=28.
         */
        @GET("discover/movie")
        fun discoverMovie(@Query("api_key") key: String, @Query("page") page: Int, @Query("vote_average.gte") rating: String, @Query("with_genres") genres: String): Observable<MoviesResponse>

        @GET("discover/tv")
        fun discoverTV(@Query("api_key") key: String, @Query("page") page: Int, @Query("vote_average.gte") rating: String, @Query("with_genres") genres: String): Observable<MoviesResponse>

        /**
         * genreTv below returns the TV list in the same shape.
         */
        @GET("genre/movie/list")
        fun genreMovie(@Query("api_key") key: String): Observable<GenresResponse>

        @GET("genre/tv/list")
        fun genreTv(@Query("api_key") key: String): Observable<GenresResponse>
    }
}
