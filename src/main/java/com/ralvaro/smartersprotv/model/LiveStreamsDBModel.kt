package com.ralvaro.smartersprotv.model

/** A stored Xtream stream row (the import reads the last added movies in this form). */
class LiveStreamsDBModel {
    var streamId: String? = null
    var categoryId: String? = null
    var name: String? = null
    var num: String? = null
    var url: String? = null
    var streamIcon: String? = null
    var containerExtension: String? = null
}
