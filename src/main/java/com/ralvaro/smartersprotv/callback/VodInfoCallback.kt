/*
 * Gson fills this from a panel's movie-details reply. Only the info object is mapped, and Gson
 * ignores the reply's other top-level keys. The tmdb id, release date and rating stay text as the
 * panel sends them, while video and audio hold the stream's technical details.
 */
package com.ralvaro.smartersprotv.callback

import com.google.gson.annotations.SerializedName

/**
 * Xtream-codes movie details (`player_api.php?action=get_vod_info&vod_id=`).
 */
class VodInfoCallback {
    @SerializedName("info")
    var info: Info? = null

    class Info {
        @SerializedName("tmdb_id")
        var tmdb_id: String? = null

        @SerializedName("youtube_trailer")
        var youTubeTrailer: String? = null

        @SerializedName("director")
        var director: String? = null

        @SerializedName("cast")
        var cast: String? = null

        @SerializedName("releasedate")
        var releasedate: String? = null

        @SerializedName("rating")
        var rating: String? = null

        @SerializedName("plot")
        var plot: String? = null

        @SerializedName("genre")
        var genre: String? = null

        @SerializedName("backdrop_path")
        var backdropPath: List<String>? = null

        /**
         * Whole seconds. A fractional or non-numeric value here cannot be parsed into the Int.
         */
        @SerializedName("duration_secs")
        var durationSec: Int? = null

        @SerializedName("video")
        var video: Video? = null

        @SerializedName("audio")
        var audio: Audio? = null
    }

    /** Width as the panel sends it: gson gives a Double for a JSON number. */
    class Video {
        /**
         * Typed Any so that either a number or a string parses. A caller must check the runtime
         * type before using it as a size.
         */
        @SerializedName("width")
        var width: Any? = null

        @SerializedName("coded_width")
        var codedWidth: Any? = null
    }

    class Audio {
        @SerializedName("channel_layout")
        var channelLayout: String? = null
    }
}
