package com.ralvaro.smartersprotv.callback

import com.google.gson.annotations.SerializedName

/**
 * TMDB images of a movie or a TV show (`movie/{id}/images`, `tv/{id}/images`); the app uses the
 * title logos.
 */
class TMDBMovieImageCallback {
    @SerializedName("logos")
    var logos: List<Logo?>? = null

    class Logo {
        @SerializedName("file_path")
        var filePath: String? = null
    }
}
