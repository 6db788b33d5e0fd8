/*
 * Retrofit description of the TMDB calls. Every method passes the key as the api_key query
 * parameter and returns a typed call that Gson fills.
 */
package com.ralvaro.smartersprotv.presenter

import com.ralvaro.smartersprotv.callback.SearchTMDBTVShowsCallback
import com.ralvaro.smartersprotv.callback.TMDBCastsCallback
import com.ralvaro.smartersprotv.callback.TMDBMovieImageCallback
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The TMDB requests the app sends (base URL from the settings, see RetrofitClient.tmdbService).
 */
interface TMDBApiService {
    /**
     * A null query is left out of the URL.
     */
    @GET("search/tv")
    fun searchTVShows(
        @Query("api_key") apiKey: String,
        @Query("query") query: String?
    ): Call<SearchTMDBTVShowsCallback>

    @GET("tv/{id}/credits")
    fun getTVShowCredits(
        @Path("id") tvShowId: Int,
        @Query("api_key") apiKey: String
    ): Call<TMDBCastsCallback>

    /**
     * TV and movie images share TMDBMovieImageCallback, and a null id makes Retrofit fail the
     * request rather than send it.
     */
    @GET("tv/{id}/images")
    fun getTVShowImages(
        @Path("id") tvShowId: String?,
        @Query("api_key") apiKey: String
    ): Call<TMDBMovieImageCallback>

    @GET("movie/{id}/images")
    fun getMovieImages(
        @Path("id") movieId: String?,
        @Query("api_key") apiKey: String
    ): Call<TMDBMovieImageCallback>
}
