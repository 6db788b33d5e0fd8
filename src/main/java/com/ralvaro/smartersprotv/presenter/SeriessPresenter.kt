package com.ralvaro.smartersprotv.presenter

import android.content.Context
import com.ralvaro.smartersprotv.interfaces.SeriessInterface

/**
 * Downloads one series' info, seasons and episodes: Xtream `get_series_info` or OneStream
 * `series-info/{id}`. The listener gets the JSON as the panel sent it.
 */
class SeriessPresenter(private val context: Context, private val seriessInterface: SeriessInterface) {

    fun getSeriessEpisode(username: String, password: String, seriesId: String?) = sendRequest(
        seriessInterface,
        { RetrofitClient.xtreamService(context).seriesInfo(username, password, seriesId) },
        { checkXtreamLogin(it) }, seriessInterface::getSeriessEpisodeInfo, seriessInterface::seriesError
    )

    fun getSeriessEpisodeInfoOneStream(seriesId: String?, token: String) = sendRequest(
        seriessInterface,
        { RetrofitClient.oneStreamService(context).seriesInfoOneStream(RetrofitClient.bearer(token), seriesId) },
        { it }, seriessInterface::getSeriessEpisodeInfoOneStream, seriessInterface::seriesErrorOneStream
    )
}
