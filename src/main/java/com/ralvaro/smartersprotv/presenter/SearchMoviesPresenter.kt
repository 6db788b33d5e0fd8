package com.ralvaro.smartersprotv.presenter

import android.content.Context
import com.ralvaro.smartersprotv.interfaces.SearchMoviesInterface

/**
 * TMDB requests about movies.
 */
class SearchMoviesPresenter(private val context: Context, private val searchMoviesInterface: SearchMoviesInterface) {

    /** The movie's images (title logos): `movie/{id}/images`. */
    fun getMovieImages(tmdbId: String) = sendRequest(
        searchMoviesInterface,
        { RetrofitClient.tmdbService(context).getMovieImages(tmdbId, RetrofitClient.TMDB_API_KEY) },
        { it }, searchMoviesInterface::getMovieImages, { searchMoviesInterface.getMovieImagesFailed() }
    )
}
