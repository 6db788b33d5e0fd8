package com.ralvaro.smartersprotv.presenter

import android.content.Context
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface

/**
 * TMDB requests about TV shows. A failed search or credits request reaches onFailed.
 */
class SearchTVShowsPresenter(private val context: Context, private val searchTVShowsInterface: SearchTVShowsInterface) {

    /** The show's images (title logos): `tv/{id}/images`. */
    fun getSeriessImages(tmdbId: String?) = sendRequest(
        searchTVShowsInterface,
        { RetrofitClient.tmdbService(context).getTVShowImages(tmdbId, RetrofitClient.TMDB_API_KEY) },
        { it }, searchTVShowsInterface::getSeriessImages, { searchTVShowsInterface.getSeriessImagesFailed() }
    )

    /** Search by name: `search/tv?query=`. */
    fun getTVShowsInfo(title: String?) = sendRequest(
        searchTVShowsInterface,
        { RetrofitClient.tmdbService(context).searchTVShows(RetrofitClient.TMDB_API_KEY, title) },
        { it }, searchTVShowsInterface::getTVShowsInfo, searchTVShowsInterface::onFailed
    )

    /** Cast and crew: `tv/{id}/credits`. */
    fun getTVShowsCast(tmdbId: Int) = sendRequest(
        searchTVShowsInterface,
        { RetrofitClient.tmdbService(context).getTVShowCredits(tmdbId, RetrofitClient.TMDB_API_KEY) },
        { it }, searchTVShowsInterface::getTVShowCasts, searchTVShowsInterface::onFailed
    )
}
