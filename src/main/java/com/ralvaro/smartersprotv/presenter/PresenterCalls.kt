package com.ralvaro.smartersprotv.presenter

import com.google.gson.JsonElement
import com.ralvaro.smartersprotv.interfaces.BaseInterface
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sends one request for a presenter: atStart, then on the main thread onFinish and either
 * onData with the (transformed) body or onError with a message (network error, HTTP error,
 * refused login, unreadable body).
 */
internal fun <R, T> sendRequest(
    listener: BaseInterface,
    makeCall: () -> Call<R>,
    transform: (R?) -> T?,
    onData: (T?) -> Unit,
    onError: (String?) -> Unit,
    onProcess: () -> Unit = {}
) {
    listener.atStart()
    val call = try {
        makeCall()
    } catch (e: Exception) {
        RetrofitClient.mainHandler.post {
            listener.onFinish()
            onError(e.message ?: e.toString())
        }
        return
    }
    call.enqueue(object : Callback<R> {
        override fun onResponse(call: Call<R>, response: Response<R>) {
            listener.onFinish()
            if (!response.isSuccessful) {
                onError("HTTP ${response.code()} ${response.message()}")
                return
            }
            val data = try {
                transform(response.body())
            } catch (e: Exception) {
                onError(e.message ?: e.toString())
                return
            }
            onProcess()
            onData(data)
        }

        override fun onFailure(call: Call<R>, t: Throwable) {
            listener.onFinish()
            onError(t.message ?: t.toString())
        }
    })
}

/**
 * An Xtream-codes answer, or an exception when the panel refused the login
 * (`{"user_info":{"auth":0}}`).
 */
internal fun checkXtreamLogin(body: JsonElement?): JsonElement? {
    if (body != null && body.isJsonObject) {
        val userInfo = body.asJsonObject.get("user_info")
        if (userInfo != null && userInfo.isJsonObject && userInfo.asJsonObject.get("auth")?.asString != "1") {
            throw IllegalStateException("Login refused by the panel")
        }
    }
    return body
}

/** An Xtream-codes list answer read as [type] (an ArrayList of callbacks). */
internal fun <T> xtreamList(body: JsonElement?, type: Type): T? =
    checkXtreamLogin(body)?.let { RetrofitClient.gson.fromJson<T>(it, type) }
