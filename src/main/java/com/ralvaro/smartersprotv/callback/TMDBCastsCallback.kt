package com.ralvaro.smartersprotv.callback

import com.google.gson.annotations.SerializedName

/**
 * TMDB credits of a TV show (`tv/{id}/credits`); the app shows the cast.
 */
class TMDBCastsCallback {
    @SerializedName("cast")
    var cast: List<Cast>? = null

    class Cast {
        @SerializedName("id")
        var id: Int? = null

        @SerializedName("name")
        var name: String? = null

        @SerializedName("character")
        var character: String? = null

        @SerializedName("profile_path")
        var profilePath: String? = null
    }
}
