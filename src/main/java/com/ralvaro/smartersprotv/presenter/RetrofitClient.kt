/*
 * Shared factory for the app's Retrofit services. Every service call builds a fresh Retrofit
 * around one lazily created OkHttpClient and one Gson, and the callbacks run on the main looper
 * through mainHandler.
 */
package com.ralvaro.smartersprotv.presenter

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit services. Answers are delivered on the main thread.
 */
object RetrofitClient {
    const val TMDB_DEFAULT_BASE_URL = "https://api.themoviedb.org/3/"

    /** The code names no TMDB key; this placeholder is sent as `api_key`. */
    const val TMDB_API_KEY = "tmdb-api-key"

    val gson = Gson()
    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Built on first use and reused by every Retrofit, so all services share its connection pool
     * and timeouts.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    fun retrofit(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .callbackExecutor { mainHandler.post(it) }
        .build()

    /** Xtream codes: the saved server URL that `player_api.php` and `xmltv.php` sit under. */
    fun xtreamService(context: Context): PanelApiService =
        retrofit(Common.getUrlEPG(context) ?: "").create(PanelApiService::class.java)

    fun oneStreamService(context: Context): PanelApiService =
        retrofit(Common.getFormattedURL(context) ?: "").create(PanelApiService::class.java)

    fun tmdbService(context: Context): TMDBApiService {
        // A saved TMDB base URL takes precedence; without one, the public TMDB v3 address is used.
        val baseUrl = context.getSharedPreferences(AppConst.ADDRESSES_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString(AppConst.PREF_TMDB_BASE_URL, TMDB_DEFAULT_BASE_URL) ?: TMDB_DEFAULT_BASE_URL
        return retrofit(baseUrl).create(TMDBApiService::class.java)
    }

    fun bearer(token: String): String = "Bearer $token"
}
