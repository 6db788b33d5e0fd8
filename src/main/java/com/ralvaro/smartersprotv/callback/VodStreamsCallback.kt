/*
 * Gson maps one element of the panel's movie list onto this class. Every value is kept as nullable
 * text, and a numeric JSON value is read as its text. addAllVODStreams copies these fields into
 * one vod_streams row.
 */
package com.ralvaro.smartersprotv.callback

import com.google.gson.annotations.SerializedName

/**
 * One movie of an Xtream-codes panel (`player_api.php?action=get_vod_streams`).
 */
class VodStreamsCallback {
    @SerializedName("num")
    var num: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("stream_type")
    var streamType: String? = null

    @SerializedName("stream_id")
    var streamId: String? = null

    @SerializedName("stream_icon")
    var streamIcon: String? = null

    @SerializedName("rating")
    var rating: String? = null

    @SerializedName("added")
    var added: String? = null

    @SerializedName("category_id")
    var categoryId: String? = null

    @SerializedName("container_extension")
    var containerExtension: String? = null
}
