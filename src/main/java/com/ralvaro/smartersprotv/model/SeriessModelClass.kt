package com.ralvaro.smartersprotv.model

/**
 * JvmName keeps Java callers on getSeriessList/setSeriessList instead of the default
 * getSeriesList/setSeriesList.
 */
data class SeriessModelClass(
    var id: Int? = 0,
    var liveStreamCategoryID: String? = "",
    var liveStreamCategoryName: String? = "",
    var liveStreamCounter: Int? = 0,
    var parentId: Int? = 0,
    var currentIndexPosition: Int? = 0,
    @get:JvmName("getSeriessList")
    @set:JvmName("setSeriessList")
    var seriesList: ArrayList<SeriessDBModel> = arrayListOf()
)
