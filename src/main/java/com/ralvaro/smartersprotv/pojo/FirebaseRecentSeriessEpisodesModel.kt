package com.ralvaro.smartersprotv.pojo

data class FirebaseRecentSeriessEpisodesModel(
    var seriessID: String = "",
    var episodeID: String = "",
    var episodeElapsedTime: Long = 0L,
    var episodeTotalDuration: Long = 0L,
    var seasonNum: String = "",
    var episodeThumbnail: String = "",
    var isLastWatched: String = "",
    var episodeName: String = "",
)
