/*
 * Plain mutable holder in which every field is a nullable String left null until set, including
 * id-like and numeric ones such as num.
 */
package com.ralvaro.smartersprotv.model

/** A stored OneStream movie row. */
class VodStreamDBModelOneStream {
    var streamId: String? = null
    var categoryId: String? = null
    var name: String? = null
    var num: String? = null
    var links: String? = null
    var movieImage: String? = null
    var tmdbID: String? = null
    var isAdult: String? = null
    var rating: String? = null
    var genre: String? = null
}
