/*
 * Builds a recent-info record from the series details currently held on the activity and saves it
 * for the user in the recent movies and series table. Fields are copied one to one, with the type
 * fixed to series and the season count taken from the loaded seasons.
 */
package com.ralvaro.smartersprotv.activity

import com.ralvaro.smartersprotv.model.RecentMoviesInfoModel

internal fun ImportDataActivity.seriesEpisodeInfoCoroutine(
    activity: ImportDataActivity, tmdbMovieNameFilePath: String
) {
    try {
        val currentMovieInfoModel = RecentMoviesInfoModel()
        currentMovieInfoModel.name = activity.currentSeriessInfoName
        currentMovieInfoModel.director = activity.currentSeriessInfoDirector
        currentMovieInfoModel.backdropPath = activity.currentSeriessInfoBackdrop
        currentMovieInfoModel.cast = activity.currentSeriessInfoCast
        currentMovieInfoModel.streamID = activity.currentSeriessInfoSeriessID
        currentMovieInfoModel.description = activity.currentSeriessInfoPlot
        currentMovieInfoModel.genre = activity.currentSeriessInfoGenre
        currentMovieInfoModel.categoryID = activity.currentSeriessInfoCategoryID
        currentMovieInfoModel.releaseDate = activity.currentSeriessReleaseDate
        currentMovieInfoModel.rating = activity.currentSeriessInfoRating
        currentMovieInfoModel.type = "series"
        currentMovieInfoModel.url = activity.currentMovieURL
        // Stores a count, not the seasons themselves: a seasonsArray with 3 entries gives seasons
        // = 3.
        currentMovieInfoModel.seasons = activity.seasonsArray.size
        currentMovieInfoModel.cover = activity.currentSeriessInfoCover
        currentMovieInfoModel.youtubeTrailer = activity.currentSeriessInfoTrailer
        currentMovieInfoModel.lastModified = activity.currentSeriessInfoLastModified
        currentMovieInfoModel.num = activity.currentSeriessNum
        // The only value not read from the activity.
        currentMovieInfoModel.tmdbMovieNameFilePath = tmdbMovieNameFilePath
        // If the handler is null nothing is saved; an exception from the insert is discarded by
        // the catch.
        activity.liveStreamDBHandlerActivity?.addToRecentMoviesSeriessInfoTable(
            currentMovieInfoModel,
            "user",
            activity.userID
        )
    } catch (_: java.lang.Exception) {
    }
}
