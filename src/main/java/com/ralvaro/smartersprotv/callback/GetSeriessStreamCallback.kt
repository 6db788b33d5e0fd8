/*
 * Gson fills each field from the JSON key named in its annotation, so the Kotlin name may differ,
 * as series_id lands in seriessID. Every field is nullable and starts null, so any key missing
 * from the panel's reply stays null.
 */
package com.ralvaro.smartersprotv.callback

import com.google.gson.annotations.SerializedName

/**
 * One series of an Xtream-codes panel (`player_api.php?action=get_series`).
 */
class GetSeriessStreamCallback {
    @SerializedName("num")
    var num: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("series_id")
    var seriessID: String? = null

    @SerializedName("cover")
    var cover: String? = null

    @SerializedName("plot")
    var plot: String? = null

    @SerializedName("cast")
    var cast: String? = null

    @SerializedName("director")
    var director: String? = null

    @SerializedName("genre")
    var genre: String? = null

    @SerializedName("releaseDate")
    var releaseDate: String? = null

    @SerializedName("last_modified")
    var lastModified: String? = null

    @SerializedName("rating")
    var rating: String? = null

    /**
     * Mapped to a list, so Gson expects backdrop_path as a JSON array of strings here, not a
     * single string.
     */
    @SerializedName("backdrop_path")
    var backdropPath: List<String>? = null

    @SerializedName("youtube_trailer")
    var youtubeTrailer: String? = null

    @SerializedName("episode_run_time")
    var episodeRunTime: String? = null

    @SerializedName("category_id")
    var categoryId: String? = null

    @SerializedName("tmdb")
    var tmdb: String? = null
}
