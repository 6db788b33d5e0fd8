/*
 * Gson maps the OneStream movie-details reply onto this class by the @SerializedName keys. Every
 * field is nullable, so a key the server leaves out stays null instead of failing the parse. Info
 * carries what is shown about one movie, and Vod names the stream and its playable links.
 */
package com.ralvaro.smartersprotv.callback

import com.google.gson.annotations.SerializedName

/**
 * OneStream movie details (`play/b2c/v1/vod-info/{id}`): `{"info":{...},"vod":{...}}`.
 */
class VODSingleStreamInfoCallback {
    @SerializedName("info")
    var info: Info? = null

    @SerializedName("vod")
    var vod: Vod? = null

    class Info {
        @SerializedName("movie_image")
        var movieImage: String? = null

        @SerializedName("tmdb_id")
        var tmdbID: String? = null

        @SerializedName("backdrop")
        var backdrop: String? = null

        /**
         * A list, unlike the single backdrop string above; a caller that needs one image must pick
         * an entry and cope with a null or empty list.
         */
        @SerializedName("backdrop_path")
        var backdropPath: List<String>? = null

        @SerializedName("youtube_trailer")
        var youtubeTrailer: String? = null

        @SerializedName("genre")
        var genre: String? = null

        @SerializedName("plot")
        var plot: String? = null

        @SerializedName("cast")
        var cast: String? = null

        @SerializedName("rating")
        var rating: String? = null

        @SerializedName("director")
        var director: String? = null

        @SerializedName("release_date")
        var releaseDate: String? = null

        /**
         * Whole seconds. A JSON value that is not a whole number cannot be read into this Int and
         * fails the parse.
         */
        @SerializedName("duration_secs")
        var durationSecs: Int? = null

        @SerializedName("is_adult")
        var isAdult: String? = null

        @SerializedName("categories")
        var categories: List<String>? = null
    }

    class Vod {
        @SerializedName("stream_id")
        var streamID: String? = null

        @SerializedName("name")
        var name: String? = null

        @SerializedName("links")
        var links: Links? = null
    }
}
