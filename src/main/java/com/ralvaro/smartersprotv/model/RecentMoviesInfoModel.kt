package com.ralvaro.smartersprotv.model

/** Details of one recently added movie or series, as the import stores them for the dashboard. */
class RecentMoviesInfoModel {
    var num: Int = 0
    var name: String? = null
    var type: String? = null
    var streamID: String? = null
    var categoryID: String? = null
    var cover: String? = null
    var backdropPath: String? = null
    var description: String? = null
    var cast: String? = null
    var director: String? = null
    var genre: String? = null
    var releaseDate: String? = null
    var lastModified: String? = null
    var rating: String? = null
    var youtubeTrailer: String? = null
    var duration: String? = null
    var episodeRuntime: String? = null
    var seasons: Int = 0
    var url: String? = null
    var containerExtension: String? = null
    var videoQualityName: String? = null
    var audioQualityName: String? = null
    var tmdbID: String? = null
    var isAdult: String? = null
    var tmdbMovieNameFilePath: String? = null
}
