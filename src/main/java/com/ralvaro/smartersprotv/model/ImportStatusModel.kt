package com.ralvaro.smartersprotv.model

/** One row of the import-status table: a content type ("live", "movies", "series", ...) and its state. */
class ImportStatusModel {
    var type: String? = null
    var status: String? = null
    var date: String? = null
    var sourceRef: String? = null
}
