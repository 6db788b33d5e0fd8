/*
 * Both methods send one request through sendRequest and report the result or the error to
 * vodInterface.
 */
package com.ralvaro.smartersprotv.presenter

import android.content.Context
import com.ralvaro.smartersprotv.callback.VodInfoCallback
import com.ralvaro.smartersprotv.interfaces.VodInterface

/**
 * Downloads one movie's details: Xtream `get_vod_info` or OneStream `vod-info/{id}`.
 */
class VodPresenter(private val context: Context, private val vodInterface: VodInterface) {

    /**
     * The raw Xtream body is first checked for a refused login, then read into VodInfoCallback; a
     * null body gives vodInfo null.
     */
    fun vodInfo(username: String, password: String, streamId: Int) = sendRequest(
        vodInterface,
        { RetrofitClient.xtreamService(context).vodInfo(username, password, streamId) },
        { checkXtreamLogin(it)?.let { body -> RetrofitClient.gson.fromJson(body, VodInfoCallback::class.java) } },
        vodInterface::vodInfo, vodInterface::vodInfoError
    )

    /**
     * The converter has already produced VODSingleStreamInfoCallback, so the body passes through
     * unchanged.
     */
    fun vodInfoOneStream(streamId: String, token: String) = sendRequest(
        vodInterface,
        { RetrofitClient.oneStreamService(context).vodInfoOneStream(RetrofitClient.bearer(token), streamId) },
        { it }, vodInterface::vodInfoOneStream, vodInterface::vodInfoErrorOneStream
    )
}
