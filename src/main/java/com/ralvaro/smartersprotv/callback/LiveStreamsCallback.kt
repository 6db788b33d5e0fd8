/*
 * Gson maps each snake_case key to its camel-case field; every value is held as a nullable string,
 * so stream_id and num stay text and a missing key leaves null.
 */
package com.ralvaro.smartersprotv.callback

import com.google.gson.annotations.SerializedName

/**
 * One live channel of an Xtream-codes panel (`player_api.php?action=get_live_streams`).
 */
class LiveStreamsCallback {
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

    @SerializedName("epg_channel_id")
    var epgChannelId: String? = null

    @SerializedName("added")
    var added: String? = null

    @SerializedName("category_id")
    var categoryId: String? = null
}
