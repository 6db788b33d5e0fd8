/*
 * Gson fills the total count and the results, each with its TMDB id and both its shown and
 * original name; any absent key stays null.
 */
package com.ralvaro.smartersprotv.callback

import com.google.gson.annotations.SerializedName

/**
 * TMDB TV search by name (`search/tv?query=`).
 */
class SearchTMDBTVShowsCallback {
    @SerializedName("total_results")
    var totalResults: Int? = null

    @SerializedName("results")
    var results: List<Result?>? = null

    class Result {
        @SerializedName("id")
        var id: Int? = null

        @SerializedName("name")
        var name: String? = null

        @SerializedName("original_name")
        var originalName: String? = null
    }
}
