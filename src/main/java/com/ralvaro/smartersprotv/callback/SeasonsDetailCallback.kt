package com.ralvaro.smartersprotv.callback

/**
 * One season of a series, filled field by field from the series-info JSON.
 */
class SeasonsDetailCallback {
    var airDate: String? = null
    var episodeCount: Int? = null
    var id: Int? = null
    var name: String? = null
    var overview: String? = null
    var seasonNumber: Int? = null
    var coverBig: String? = null
    private var cover: String? = null

    fun setCover(cover: String?) {
        this.cover = cover
    }
}
