/*
 * Holds one watched-episode record for a series: progress, total duration, season, thumbnail, name
 * and a last-watched marker. Every parameter has a default, so Kotlin also generates a no-argument
 * constructor, and @JvmField exposes each property as a plain field.
 */
package com.ralvaro.smartersprotv.pojo

data class FirebaseRecentSeriessEpisodesModel(
    @JvmField var seriessID: String = "",
    @JvmField
    var episodeID: String = "",
    @JvmField
    var episodeElapsedTime: Long = 0L,
    @JvmField
    var episodeTotalDuration: Long = 0L,
    @JvmField
    var seasonNum: String = "",
    @JvmField
    var episodeThumbnail: String = "",
    @JvmField
    var isLastWatched: String = "",
    @JvmField
    var episodeName: String = "",
) {
    // The series screen reads these through Java-style getters.
    fun getSeriessID() = seriessID
    fun getEpisodeID() = episodeID
    fun getEpisodeElapsedTime() = episodeElapsedTime
    fun getEpisodeTotalDuration() = episodeTotalDuration
    fun getSeasonNum() = seasonNum
    fun getEpisodeThumbnail() = episodeThumbnail
    /**
     * Returns the marker as the stored String, not a Boolean.
     */
    fun isLastWatched() = isLastWatched
    fun getEpisodeName() = episodeName
}
