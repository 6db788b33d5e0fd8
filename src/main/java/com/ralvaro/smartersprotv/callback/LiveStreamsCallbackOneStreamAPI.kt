/*
 * Gson reads the top-level "data" array into LiveStream entries; unlike the Xtream-codes channel
 * each carries a url key and no stream_type. A reply without "data" leaves the list null.
 */
package com.ralvaro.smartersprotv.callback

import com.google.gson.annotations.SerializedName

/**
 * OneStream live channels (`play/b2c/v1/live-streams`): `{"data":[...]}`.
 */
class LiveStreamsCallbackOneStreamAPI {
    @SerializedName("data")
    var liveStreamsList: List<LiveStream>? = null

    class LiveStream {
        @SerializedName("stream_id")
        var streamId: String? = null

        @SerializedName("num")
        var num: String? = null

        @SerializedName("name")
        var name: String? = null

        @SerializedName("category_id")
        var categoryId: String? = null

        @SerializedName("stream_icon")
        var streamIcon: String? = null

        @SerializedName("epg_channel_id")
        var epgChannelId: String? = null

        @SerializedName("url")
        var url: String? = null

        @SerializedName("added")
        var added: String? = null
    }
}
