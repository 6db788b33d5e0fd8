package com.ralvaro.smartersprotv.callback

/**
 * One episode of a series, filled field by field from the series-info JSON, plus the watch
 * progress the series screen attaches to it.
 */
class GetEpisdoeDetailsCallback {
    var id: String? = null
    var seasonNumber: Int? = null
    var episodeNumber: Int? = null
    var image: String? = null
    var title: String? = null
    var directSource: String? = null
    var added: String? = null
    var links: String? = null
    var customSid: String? = null
    var containerExtension: String? = null
    var categoryId: String? = null
    var movieImage: String? = null
    var width: String? = null
    var audioChannel: String? = null
    var rating: String? = null
    var duration: String? = null
    var duration_sec: String? = null
    var desc: String? = null
    var seriessId: String? = null
    var mainSeriessImg: String? = null
    var seriess_num: String? = null
    var seriess_name: String? = null
    var elapsed_time: String? = null
    var episode_watched_percentage: Int = 0
}
