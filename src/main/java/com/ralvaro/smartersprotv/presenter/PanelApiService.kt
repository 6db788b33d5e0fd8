/*
 * Retrofit interface whose methods only build calls. RetrofitClient binds it to the Xtream server
 * URL or the OneStream URL, and a presenter sends each call through sendRequest. Xtream methods
 * return a raw JsonElement so checkXtreamLogin can see a refused login before any typed parsing.
 * Most OneStream methods instead let the Gson converter build the callback type directly.
 */
package com.ralvaro.smartersprotv.presenter

import com.google.gson.JsonElement
import com.ralvaro.smartersprotv.callback.GetSeriessStreamCallbackOneStream
import com.ralvaro.smartersprotv.callback.LiveStreamCategoriesCallbackOneStream
import com.ralvaro.smartersprotv.callback.LiveStreamsCallbackOneStreamAPI
import com.ralvaro.smartersprotv.callback.VODSingleStreamInfoCallback
import com.ralvaro.smartersprotv.callback.VodStreamsCallbackOneStream
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The panel's two APIs: Xtream codes (`player_api.php`, username and password in the query; the
 * answer is read as JSON first, because a refused login comes as `{"user_info":{"auth":0}}`) and
 * OneStream (`play/b2c/v1/...`, `Authorization: Bearer <token>`).
 */
interface PanelApiService {
    @GET("player_api.php")
    fun playerApi(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("action") action: String
    ): Call<JsonElement>

    @GET("player_api.php?action=get_vod_info")
    fun vodInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("vod_id") vodId: Int
    ): Call<JsonElement>

    /**
     * A null seriesId makes Retrofit leave series_id out of the query rather than send an empty
     * value.
     */
    @GET("player_api.php?action=get_series_info")
    fun seriesInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("series_id") seriesId: String?
    ): Call<JsonElement>

    /**
     * The live, movie and series category lists all come back as
     * LiveStreamCategoriesCallbackOneStream.
     */
    @GET("play/b2c/v1/live-categories")
    fun liveCategoriesOneStream(@Header("Authorization") authorization: String): Call<LiveStreamCategoriesCallbackOneStream>

    @GET("play/b2c/v1/live-streams")
    fun liveStreamsOneStream(@Header("Authorization") authorization: String): Call<LiveStreamsCallbackOneStreamAPI>

    @GET("play/b2c/v1/vod-categories")
    fun vodCategoriesOneStream(@Header("Authorization") authorization: String): Call<LiveStreamCategoriesCallbackOneStream>

    @GET("play/b2c/v1/vod-streams")
    fun vodStreamsOneStream(@Header("Authorization") authorization: String): Call<VodStreamsCallbackOneStream>

    @GET("play/b2c/v1/series-categories")
    fun seriesCategoriesOneStream(@Header("Authorization") authorization: String): Call<LiveStreamCategoriesCallbackOneStream>

    @GET("play/b2c/v1/series")
    fun seriesOneStream(@Header("Authorization") authorization: String): Call<GetSeriessStreamCallbackOneStream>

    /**
     * A OneStream body of the wrong shape fails in the converter and reaches the call's onFailure,
     * not onResponse.
     */
    @GET("play/b2c/v1/vod-info/{id}")
    fun vodInfoOneStream(
        @Header("Authorization") authorization: String,
        @Path("id") streamId: String
    ): Call<VODSingleStreamInfoCallback>

    /**
     * Unlike vod-info, the series answer is kept as a JsonElement and handed to the listener
     * untransformed.
     */
    @GET("play/b2c/v1/series-info/{id}")
    fun seriesInfoOneStream(
        @Header("Authorization") authorization: String,
        @Path("id") seriesId: String?
    ): Call<JsonElement>
}
