/*
 * Builds one recent-movies record for the current series and hands it to the database handler's
 * OneStream insert. Every field except the TMDB file path comes from the activity's OneStream
 * series-info fields, so those must be filled before calling. Errors are swallowed, so a failed
 * save leaves no trace.
 */
package com.ralvaro.smartersprotv.activity

import com.ralvaro.smartersprotv.model.RecentMoviesInfoModel

fun ImportDataActivity.saveSeriesEpisodeInfoOneStream(result: String) {
    try {
        val movieModel = RecentMoviesInfoModel()

        movieModel.name = currentSeriessInfoNameOneStream
        movieModel.director = currentSeriessInfoDirectorOneStream
        movieModel.backdropPath = currentSeriessInfoBackdropOneStream
        movieModel.cast = currentSeriessInfoCastOneStream
        movieModel.streamID = currentSeriessInfoSeriessIDOneStream
        movieModel.description = currentSeriessInfoPlotOneStream
        movieModel.genre = currentSeriessInfoGenreOneStream
        movieModel.categoryID = currentSeriessInfoCategoryIDOneStream
        movieModel.releaseDate = currentSeriessReleaseDateOneStream
        movieModel.rating = currentSeriessInfoRatingOneStream
        // The type "series" sets these records apart from the "movies" records that saveVod writes
        // to the shared recent table.
        movieModel.type = "series"
        // This is the number of entries in seasonsArray at call time, so it is 0 if seasons have
        // not been loaded yet; three entries give 3.
        movieModel.seasons = seasonsArray.size
        movieModel.cover = currentSeriessInfoCoverOneStream
        movieModel.youtubeTrailer = currentSeriessInfoTrailerOneStream
        movieModel.lastModified = currentSeriessInfoLastModifiedOneStream
        movieModel.tmdbID = currentSeriessInfoTmdbIDOneStream
        movieModel.duration = currentSeriessInfoEpisodeRuntimeOneStream
        movieModel.num = currentSeriessNumOneStream
        movieModel.tmdbMovieNameFilePath = result

        // If the handler is null, the safe call skips the insert, so nothing is stored and no
        // error is raised.
        liveStreamDBHandlerActivity?.addToRecentMoviesSeriessInfoTableOneStream(movieModel)
    } catch (e: Exception) {
    }
}
