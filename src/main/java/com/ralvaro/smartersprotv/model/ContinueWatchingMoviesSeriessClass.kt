/*
 * One continue-watching entry. Every constructor parameter has a default, so Kotlin also generates
 * a no-argument constructor. Movies store their progress as Long in milliseconds or similar units,
 * while series store elapsed time and duration in seconds as String. Because of @JvmField the four
 * progress fields have no generated accessors, so the functions below are the only getters and
 * setters for them.
 */
package com.ralvaro.smartersprotv.model

/** One entry of a continue-watching row: the last watched episode of a series and its progress. */
data class ContinueWatchingMoviesSeriessClass(
    var timestamp: Long = 0L,
    var showInContinueWatchingList: String? = null,
    var seriessID: String? = null,
    var seriessName: String? = null,
    var episodeNumber: String? = null,
    var id: String? = null,
    var name: String? = null,
    var seasonNumber: Int = 0,
    @JvmField var movieElapsedTime: Long? = 0L,
    @JvmField var movieDuration: Long? = 0L,
    @JvmField var seriessElapsedTime: String? = null,
    @JvmField var seriessDurationSec: String? = null,
    var seriessCover: String? = null,
    var mainSeriessImage: String? = null,
    var streamIcon: String? = null,
    var movieImage: String? = null,
    var categoryID: String? = null,
    var rating: String? = null,
    var recentlyWatchedStatus: String? = null,
    var streamType: String? = null,
) {
    // The series screen reads these through Java-style getters.
    fun getMovieElapsedTime() = movieElapsedTime
    fun getMovieDuration() = movieDuration
    fun getSeriessElapsedTime() = seriessElapsedTime
    /**
     * Setters exist only for the two series fields. The movie fields are written directly.
     */
    fun setSeriessElapsedTime(value: String?) { seriessElapsedTime = value }
    fun setSeriessDurationSec(value: String?) { seriessDurationSec = value }
}
