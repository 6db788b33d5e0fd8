/*
 * Plain mutable holder for one OneStream series row. Every field is a nullable String left null
 * until the reader sets it, so numeric values such as num and rating stay text.
 */
package com.ralvaro.smartersprotv.model

/** A stored OneStream series row, as the import reads it. */
class SeriessDBModelOneStream {
    var num: String? = null
    var name: String? = null
    var seriessID: String? = null
    var tmdbID: String? = null
    var cover: String? = null
    var youTubeTrailer: String? = null
    var genre: String? = null
    var releaseDate: String? = null
    var plot: String? = null
    var cast: String? = null
    var rating: String? = null
    var director: String? = null
    var backdrop: String? = null
    var last_modified: String? = null
    var episodeRunTime: String? = null
    var categoryId: String? = null
}
