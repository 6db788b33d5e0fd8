package com.ralvaro.smartersprotv.model

/** A stored category with the number of streams it holds. */
class LiveStreamCategoryIdDBModel {
    var id: Int = 0
    var liveStreamCategoryID: String? = null
    var liveStreamCategoryName: String? = null
    var parentId: Int = 0
    var currentIndexPosition: Int = 0
    var liveStreamCounter: Int = 0
}
