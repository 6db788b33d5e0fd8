package com.ralvaro.smartersprotv.model

/** A stored series row, as the series screens show it. */
class SeriessDBModel {
    var num: String? = null
    var name: String? = null
    var streamType: String? = null
    @JvmField var seriessID: String? = null
    var cover: String? = null
    var plot: String? = null
    var cast: String? = null
    var director: String? = null
    var genre: String? = null
    var releaseDate: String? = null
    var last_modified: String? = null
    var rating: String? = null
    var categoryId: String? = null
    var youTubeTrailer: String? = null
    var backdrop: String? = null
    var tmdbID: String? = null

    // The series screen compares favourites through a Java-style getter.
    fun getSeriessID() = seriessID
}
