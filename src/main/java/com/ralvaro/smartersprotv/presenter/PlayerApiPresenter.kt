/*
 * Each public method starts one download and reports back through playerApiInterface. Xtream
 * methods go through xtream and OneStream methods through oneStream, and both end in sendRequest.
 * sendRequest calls atStart, then on the main thread onFinish, and on success atProcess followed
 * by the matching data callback. The Xtream and OneStream versions of the same list share one
 * failure callback, so the listener learns of an error but not which API raised it. No state is
 * kept between calls, and a new service is built for every request.
 */
package com.ralvaro.smartersprotv.presenter

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.ralvaro.smartersprotv.callback.GetSeriessStreamCallback
import com.ralvaro.smartersprotv.callback.GetSeriessStreamCategoriesCallback
import com.ralvaro.smartersprotv.callback.LiveStreamCategoriesCallback
import com.ralvaro.smartersprotv.callback.LiveStreamsCallback
import com.ralvaro.smartersprotv.callback.VodCategoriesCallback
import com.ralvaro.smartersprotv.callback.VodStreamsCallback
import com.ralvaro.smartersprotv.interfaces.PlayerApiInterface
import java.lang.reflect.Type
import retrofit2.Call

/**
 * Downloads the panel's live, movie and series categories and streams, for an Xtream-codes
 * account (username, password) or a OneStream account (token).
 */
class PlayerApiPresenter(private val context: Context, private val playerApiInterface: PlayerApiInterface) {

    /**
     * The anonymous TypeToken subclass keeps the full ArrayList<LiveStreamCategoriesCallback> type
     * at runtime for Gson. T itself is inferred from the data callback, and nothing checks that
     * the two agree, so change them together.
     */
    fun getLiveStreamCat(username: String, password: String) = xtream(
        username, password, "get_live_categories",
        object : TypeToken<ArrayList<LiveStreamCategoriesCallback>>() {}.type,
        playerApiInterface::getLiveStreamCategories, playerApiInterface::getLiveStreamCatFailed
    )

    /**
     * The token is sent as the Authorization header in the form "Bearer <token>".
     */
    fun getLiveStreamCatOneStream(token: String) = oneStream(
        { it.liveCategoriesOneStream(RetrofitClient.bearer(token)) },
        playerApiInterface::getLiveStreamCategoriesOneStream, playerApiInterface::getLiveStreamCatFailed
    )

    fun getLiveStreams(username: String, password: String) = xtream(
        username, password, "get_live_streams",
        object : TypeToken<ArrayList<LiveStreamsCallback>>() {}.type,
        playerApiInterface::getLiveStreams, playerApiInterface::getLiveStreamFailed
    )

    fun getLiveStreamsOneStreamAPI(token: String) = oneStream(
        { it.liveStreamsOneStream(RetrofitClient.bearer(token)) },
        playerApiInterface::getLiveStreamsOneStreamAPI, playerApiInterface::getLiveStreamFailed
    )

    fun getVODStreamCat(username: String, password: String) = xtream(
        username, password, "get_vod_categories",
        object : TypeToken<ArrayList<VodCategoriesCallback>>() {}.type,
        playerApiInterface::getVODStreamCategories, playerApiInterface::getVODStreamCatFailed
    )

    fun getVODStreamCatOneStream(token: String) = oneStream(
        { it.vodCategoriesOneStream(RetrofitClient.bearer(token)) },
        playerApiInterface::getVODStreamCategoriesOneStream, playerApiInterface::getVODStreamCatFailed
    )

    fun getVODStreams(username: String, password: String) = xtream(
        username, password, "get_vod_streams",
        object : TypeToken<ArrayList<VodStreamsCallback>>() {}.type,
        playerApiInterface::getVODStreams, playerApiInterface::getVODStreamsFailed
    )

    fun getVODStreamsOneStream(token: String) = oneStream(
        { it.vodStreamsOneStream(RetrofitClient.bearer(token)) },
        playerApiInterface::getVODStreamsOneStreamAPI, playerApiInterface::getVODStreamsFailed
    )

    fun getSeriessStreamCat(username: String, password: String) = xtream(
        username, password, "get_series_categories",
        object : TypeToken<ArrayList<GetSeriessStreamCategoriesCallback>>() {}.type,
        playerApiInterface::getSeriessCategories, playerApiInterface::getSeriessStreamCatFailed
    )

    fun getSeriessStreamCatOneStreamAPI(token: String) = oneStream(
        { it.seriesCategoriesOneStream(RetrofitClient.bearer(token)) },
        playerApiInterface::getSeriessCategoriesOneStream, playerApiInterface::getSeriessStreamCatFailed
    )

    fun getSeriessStream(username: String, password: String) = xtream(
        username, password, "get_series",
        object : TypeToken<ArrayList<GetSeriessStreamCallback>>() {}.type,
        playerApiInterface::getSeriessStreams, playerApiInterface::getSeriessStreamsFailed
    )

    fun getSeriessStreamOneStream(token: String) = oneStream(
        { it.seriesOneStream(RetrofitClient.bearer(token)) },
        playerApiInterface::getSeriessStreamsOneStreamAPI, playerApiInterface::getSeriessStreamsFailed
    )

    /**
     * makeCall is a lambda, so the service is built inside sendRequest's try, and a bad saved URL
     * becomes onError instead of an exception here. A list answer is a JSON array and passes
     * checkXtreamLogin unchanged. An object such as {"user_info":{"auth":0}} throws there, which
     * sendRequest reports as onError("Login refused by the panel") without calling atProcess.
     */
    private fun <T> xtream(
        username: String, password: String, action: String, type: Type,
        onData: (T?) -> Unit, onError: (String?) -> Unit
    ) = sendRequest(
        playerApiInterface,
        { RetrofitClient.xtreamService(context).playerApi(username, password, action) },
        { xtreamList<T>(it, type) }, onData, onError, playerApiInterface::atProcess
    )

    /**
     * The Gson converter has already built T from the body, so the transform is the identity and a
     * null body reaches onData as null.
     */
    private fun <T> oneStream(
        makeCall: (PanelApiService) -> Call<T>, onData: (T?) -> Unit, onError: (String?) -> Unit
    ) = sendRequest(
        playerApiInterface, { makeCall(RetrofitClient.oneStreamService(context)) },
        { it }, onData, onError, playerApiInterface::atProcess
    )
}
