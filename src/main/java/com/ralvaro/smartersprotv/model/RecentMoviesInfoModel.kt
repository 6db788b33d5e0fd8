/*
 * Mutable holder for one recent movie or series. Every field stays empty until a saver fills it:
 * null, or 0 for num and seasons. Most fields are @JvmField, so Java code sees them as plain
 * public fields, and the ones a series saver sets also get a hand-written setter. The remaining
 * plain properties are reached only through the accessors Kotlin generates for them.
 */
package com.ralvaro.smartersprotv.model

/** Details of one recently added movie or series, as the import stores them for the dashboard. */
class RecentMoviesInfoModel {
    /**
     * num and seasons are Int here, while the stored series rows keep num as a String.
     */
    @JvmField var num: Int = 0
    @JvmField var name: String? = null
    @JvmField var type: String? = null
    @JvmField var streamID: String? = null
    @JvmField var categoryID: String? = null
    @JvmField var cover: String? = null
    @JvmField var backdropPath: String? = null
    @JvmField var description: String? = null
    @JvmField var cast: String? = null
    @JvmField var director: String? = null
    @JvmField var genre: String? = null
    @JvmField var releaseDate: String? = null
    @JvmField var lastModified: String? = null
    @JvmField var rating: String? = null
    @JvmField var youtubeTrailer: String? = null
    var duration: String? = null
    @JvmField var episodeRuntime: String? = null
    @JvmField var seasons: Int = 0
    @JvmField var url: String? = null
    var containerExtension: String? = null
    var videoQualityName: String? = null
    var audioQualityName: String? = null
    @JvmField var tmdbID: String? = null
    /**
     * Kotlin names this property's accessors isAdult() and setAdult(), not getIsAdult and
     * setIsAdult.
     */
    var isAdult: String? = null
    var tmdbMovieNameFilePath: String? = null

    // The import's series savers set these through Java-style setters.
    fun setNum(num: Int) { this.num = num }
    fun setName(name: String?) { this.name = name }
    fun setType(type: String?) { this.type = type }
    fun setStreamID(streamID: String?) { this.streamID = streamID }
    fun setCategoryID(categoryID: String?) { this.categoryID = categoryID }
    fun setCover(cover: String?) { this.cover = cover }
    fun setBackdropPath(backdropPath: String?) { this.backdropPath = backdropPath }
    fun setDescription(description: String?) { this.description = description }
    fun setCast(cast: String?) { this.cast = cast }
    fun setDirector(director: String?) { this.director = director }
    fun setGenre(genre: String?) { this.genre = genre }
    fun setReleaseDate(releaseDate: String?) { this.releaseDate = releaseDate }
    fun setLastModified(lastModified: String?) { this.lastModified = lastModified }
    fun setRating(rating: String?) { this.rating = rating }
    fun setYoutubeTrailer(youtubeTrailer: String?) { this.youtubeTrailer = youtubeTrailer }
    fun setEpisodeRuntime(episodeRuntime: String?) { this.episodeRuntime = episodeRuntime }
    fun setSeasons(seasons: Int) { this.seasons = seasons }
    fun setUrl(url: String?) { this.url = url }
    fun setTmdbID(tmdbID: String?) { this.tmdbID = tmdbID }
}
