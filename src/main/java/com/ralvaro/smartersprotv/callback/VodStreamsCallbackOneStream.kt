/*
 * Gson maps the OneStream movie list onto this class, and the array under data becomes
 * vodStreamsList. addAllVODStreamsOneStreamAPI stores one row per VodStream for the current user,
 * and a null list makes it return false without writing anything.
 */
package com.ralvaro.smartersprotv.callback

import com.google.gson.annotations.SerializedName

/**
 * OneStream movies (`play/b2c/v1/vod-streams`): `{"data":[...]}`.
 */
class VodStreamsCallbackOneStream {
    @SerializedName("data")
    var vodStreamsList: List<VodStream>? = null

    class VodStream {
        @SerializedName("stream_id")
        var streamId: String? = null

        @SerializedName("num")
        var num: String? = null

        @SerializedName("name")
        var name: String? = null

        @SerializedName("category_id")
        var categoryId: String? = null

        /**
         * Only the mp4 link is stored, or the mkv link when mp4 is null or empty.
         */
        @SerializedName("links")
        var links: Links? = null

        @SerializedName("movie_image")
        var movieImage: String? = null

        @SerializedName("tmdb_id")
        var tmdbID: String? = null

        @SerializedName("is_adult")
        var isAdult: String? = null

        @SerializedName("rating")
        var rating: String? = null

        @SerializedName("genre")
        var genre: String? = null

        @SerializedName("added")
        var added: String? = null
    }
}
