/*
 * Callbacks that deliver TMDB TV-show lookups: search result, details, cast, trailer and images.
 * Each takes a nullable response, and only images has a dedicated failure callback.
 */
package com.ralvaro.smartersprotv.interfaces

import com.ralvaro.smartersprotv.callback.SearchTMDBTVShowsCallback
import com.ralvaro.smartersprotv.callback.TMDBCastsCallback
import com.ralvaro.smartersprotv.callback.TMDBMovieImageCallback
import com.ralvaro.smartersprotv.callback.TMDBTVShowsInfoCallback
import com.ralvaro.smartersprotv.callback.TMDBTrailerCallback

/**
 * Answers of SearchTVShowsPresenter (TMDB, TV shows). A failed search or credits request
 * reaches onFailed.
 */
interface SearchTVShowsInterface : BaseInterface {
    fun getTVShowsInfo(response: SearchTMDBTVShowsCallback?)
    /**
     * Genre and director arrive together in one TMDBTVShowsInfoCallback.
     */
    fun getTVShowsGenreAndDirector(response: TMDBTVShowsInfoCallback?)
    fun getTVShowCasts(response: TMDBCastsCallback?)
    fun getTrailerTVShows(response: TMDBTrailerCallback?)
    fun getSeriessImages(response: TMDBMovieImageCallback?)
    fun getSeriessImagesFailed()
}
