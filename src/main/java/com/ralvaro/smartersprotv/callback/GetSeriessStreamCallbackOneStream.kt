/*
 * Gson reads the top-level "data" array into SeriessStream entries, each filled by the keys in its
 * annotations. The keys mostly match the Xtream-codes series class, but here the TMDB id is
 * tmdb_id and the date is release_date. A reply without "data" leaves the list null.
 */
package com.ralvaro.smartersprotv.callback

import com.google.gson.annotations.SerializedName

/**
 * OneStream series (`play/b2c/v1/series`): `{"data":[...]}`.
 */
class GetSeriessStreamCallbackOneStream {
    @SerializedName("data")
    var seriessStreamsList: List<SeriessStream>? = null

    class SeriessStream {
        @SerializedName("series_id")
        var seriessID: String? = null

        @SerializedName("num")
        var num: String? = null

        @SerializedName("name")
        var name: String? = null

        @SerializedName("category_id")
        var categoryId: String? = null

        @SerializedName("tmdb_id")
        var tmdbID: String? = null

        @SerializedName("cover")
        var cover: String? = null

        @SerializedName("youtube_trailer")
        var youTubeTrailer: String? = null

        @SerializedName("genre")
        var genre: String? = null

        @SerializedName("release_date")
        var releaseDate: String? = null

        @SerializedName("plot")
        var plot: String? = null

        @SerializedName("cast")
        var cast: String? = null

        @SerializedName("rating")
        var rating: String? = null

        @SerializedName("director")
        var director: String? = null

        /**
         * A list, so backdrop_path must arrive as a JSON array.
         */
        @SerializedName("backdrop_path")
        var backdropPath: List<String>? = null

        @SerializedName("last_modified")
        var lastModified: String? = null

        @SerializedName("episode_run_time")
        var episodeRunTime: String? = null
    }
}
