/*
 * Mutable holder for one series category: its id, name, counter, parent, current position and
 * series list.
 */
package com.ralvaro.smartersprotv.model

data class SeriessModelClass(
    var id: Int? = 0,
    var liveStreamCategoryID: String? = "",
    var liveStreamCategoryName: String? = "",
    var liveStreamCounter: Int? = 0,
    var parentId: Int? = 0,
    var currentIndexPosition: Int? = 0,
    var seriessList: ArrayList<SeriessDBModel> = arrayListOf()
)
