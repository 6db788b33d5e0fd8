/*
 * Callbacks that deliver TMDB movie lookups: person, cast, genre, movie info, images and trailer.
 * Each takes a nullable response. Only the images request has a failure callback of its own, so
 * other errors go through BaseInterface.
 */
package com.ralvaro.smartersprotv.interfaces

import com.ralvaro.smartersprotv.callback.SearchTMDBMoviesCallback
import com.ralvaro.smartersprotv.callback.TMDBCastsCallback
import com.ralvaro.smartersprotv.callback.TMDBGenreCallback
import com.ralvaro.smartersprotv.callback.TMDBMovieImageCallback
import com.ralvaro.smartersprotv.callback.TMDBPersonInfoCallback
import com.ralvaro.smartersprotv.callback.TMDBTrailerCallback

/**
 * Answers of SearchMoviesPresenter (TMDB, movies).
 */
interface SearchMoviesInterface : BaseInterface {
    fun getPerson(response: TMDBPersonInfoCallback?)
    fun getCasts(response: TMDBCastsCallback?)
    /**
     * Takes the same type as getCasts, so one callback shape serves both the cast list and its
     * images.
     */
    fun getCastImages(response: TMDBCastsCallback?)
    fun getGenre(response: TMDBGenreCallback?)
    fun getMovieInfo(response: SearchTMDBMoviesCallback?)
    fun getMovieImages(response: TMDBMovieImageCallback?)
    fun getMovieImagesFailed()
    fun getTrailer(response: TMDBTrailerCallback?)
}
