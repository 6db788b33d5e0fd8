/*
 * Builds a recent-movies record for the current movie and saves it for this user through the
 * database handler. The movie's name, stream ID, category, container extension, cover, URL and
 * number come from the activity's current-movie fields. Everything else comes in as arguments, so
 * callers must pass them in the declared order. Any exception is swallowed, and a null handler
 * skips the save.
 */
package com.ralvaro.smartersprotv.activity

import com.ralvaro.smartersprotv.model.RecentMoviesInfoModel

fun ImportDataActivity.saveVod(movieDirector:String,finalBackdropPath:String,movieActors:String,movieDescription:String,movieGenre:String,movieReleaseDate:String,youtubeTrailer:String,movieRating:String,movieDuration:String,durationVideoSeconds:Int,videoQualityName:String,audioQualityName:String,tmdbMovieNameFilePath:String) {
    try {
        val movieModel = RecentMoviesInfoModel()

        movieModel.name = currentMovieInfoName
        movieModel.director = movieDirector
        movieModel.backdropPath = finalBackdropPath
        movieModel.cast = movieActors
        // The numeric stream ID is stored as its string form, matching the string streamID that
        // the series record uses.
        movieModel.streamID = currentMovieInfoStreamID.toString()
        movieModel.description = movieDescription
        movieModel.genre = movieGenre
        movieModel.categoryID = currentMovieInfoCategoryID
        movieModel.releaseDate = movieReleaseDate
        movieModel.youtubeTrailer = youtubeTrailer
        movieModel.rating = movieRating
        movieModel.duration = movieDuration
        movieModel.lastModified = durationVideoSeconds.toString()
        movieModel.containerExtension = currentMovieContainerExtension
        // The type "movies" marks this record as a film rather than a "series" entry in the same
        // table.
        movieModel.type = "movies"
        movieModel.videoQualityName = videoQualityName
        movieModel.audioQualityName = audioQualityName
        movieModel.cover = currentMovieCover
        movieModel.url = currentMovieURL
        movieModel.num = currentMovieNum

        movieModel.tmdbMovieNameFilePath = tmdbMovieNameFilePath

        // Unlike the OneStream series insert, this call also passes "user" and userID.
        liveStreamDBHandlerActivity?.addToRecentMoviesSeriessInfoTable(movieModel, "user", userID)
    } catch (e: Exception) {
    }
}
