package com.ralvaro.smartersprotv.pojo

/**
 * JvmName exposes seriesID to Java as getSeriessID/setSeriessID, not the default
 * getSeriesID/setSeriesID.
 */
data class FirebaseRecentSeriessEpisodesModel(
    @get:JvmName("getSeriessID")
    @set:JvmName("setSeriessID")
    var seriesID: String = "",
    var episodeID: String = "",
    var episodeElapsedTime: Long = 0L,
    var episodeTotalDuration: Long = 0L,
    var seasonNum: String = "",
    var episodeThumbnail: String = "",
    var isLastWatched: String = "",
    var episodeName: String = "",
)
