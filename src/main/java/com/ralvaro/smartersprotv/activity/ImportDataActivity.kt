package com.ralvaro.smartersprotv.activity

import com.ralvaro.smartersprotv.callback.VODSingleStreamInfoCallback
import com.ralvaro.smartersprotv.model.RecentMoviesInfoModel

class ImportDataActivity {
    class RecentMovieInfoSaver(
        private val activity: ImportDataActivity,
        private val callback: VODSingleStreamInfoCallback,
        private val tmdbMovieNameFilePath: String
    ) {
        fun save() {
            //Add to database
            try {
                // Each field sits in its own try so one failing getter cannot stop the rest. A
                // value already on the activity wins; the callback only fills fields that are
                // still empty.
                if (activity.currentMovieCoverOneStream.isEmpty()) {
                    val cover = callback.info?.movieImage ?: ""
                    if (cover.isNotEmpty())
                        activity.currentMovieCoverOneStream = cover
                }
            } catch (e: java.lang.Exception) {
            }
            try {
                if (activity.currentMovieInfoTMDBIDOneStream.isEmpty()) {
                    // tmdbID may be non-string, so it is stringified; a null gives "" and leaves
                    // the field untouched.
                    val tmdb = (callback.info?.tmdbID ?: "").toString()
                    if (tmdb.isNotEmpty())
                        activity.currentMovieInfoTMDBIDOneStream = tmdb
                }
            } catch (e: java.lang.Exception) {
            }
            var bgPoster = ""
            try {
                bgPoster = callback.info?.backdrop ?: ""
                try {
                    if (bgPoster.isEmpty()) {
                        // When backdrop is empty, the first entry of backdropPath is used instead;
                        // an empty list leaves bgPoster as "".
                        val tempbgPoster = callback.info?.backdropPath ?: ArrayList()
                        if (tempbgPoster.isNotEmpty())
                            bgPoster = tempbgPoster[0]
                    }
                } catch (e: java.lang.Exception) {
                }
            } catch (e: java.lang.Exception) {
            }
            // Unlike the activity-backed fields, trailer, plot, cast, director, release date and
            // backdrop are taken from the callback alone.
            val youtubeTrailer = try {
                callback.info?.youtubeTrailer ?: ""
            } catch (e: java.lang.Exception) {
                ""
            }
            try {
                if (activity.currentMovieInfoGenreOneStream.isEmpty()) {
                    val genre = callback.info?.genre ?: ""
                    if (genre.isNotEmpty())
                        activity.currentMovieInfoGenreOneStream = genre
                }
            } catch (e: java.lang.Exception) {
            }

            val desc = try {
                callback.info?.plot ?: ""
            } catch (e: java.lang.Exception) {
                ""
            }

            val cast = try {
                callback.info?.cast ?: ""
            } catch (e: java.lang.Exception) {
                ""
            }

            try {
                if (activity.currentMovieInfoRatingOneStream.isEmpty()) {
                    val rating = callback.info?.rating ?: ""
                    if (rating.isNotEmpty())
                        activity.currentMovieInfoRatingOneStream = rating
                }
            } catch (e: java.lang.Exception) {
            }
            val director = try {
                callback.info?.director ?: ""
            } catch (e: java.lang.Exception) {
                ""
            }

            val releaseDate = try {
                callback.info?.releaseDate ?: ""
            } catch (e: java.lang.Exception) {
                ""
            }
            var duration = ""
            try {
                // Holds raw seconds here; it becomes a display string further down.
                duration = (callback.info?.durationSecs ?: "").toString()
            } catch (e: java.lang.Exception) {
            }
            try {
                if (activity.currentMovieInfoIsAdultOneStream.isEmpty()) {
                    val isAdult = (callback.info?.isAdult ?: "").toString()
                    if (isAdult.isNotEmpty())
                        activity.currentMovieInfoIsAdultOneStream = isAdult
                }
            } catch (e: java.lang.Exception) {
            }
            try {
                if (activity.currentMovieInfoCategoryIDOneStream.isEmpty()) {
                    val movCategoryID = callback.info?.categories
                    if (movCategoryID != null && movCategoryID.isNotEmpty())
                        // Only the first category is kept.
                        activity.currentMovieInfoCategoryIDOneStream = "${callback.info?.categories?.get(0)}"
                }
            } catch (e: java.lang.Exception) {
            }
            try {
                if (activity.currentMovieInfoStreamIDOneStream.isEmpty()) {
                    val streamID = callback.vod?.streamID ?: ""
                    if (streamID.isNotEmpty())
                        activity.currentMovieInfoStreamIDOneStream = streamID
                }
            } catch (e: java.lang.Exception) {
            }
            try {
                if (activity.currentMovieInfoNameOneStream.isEmpty()) {
                    val streamName = callback.vod?.name ?: ""
                    if (streamName.isNotEmpty())
                        activity.currentMovieInfoNameOneStream = streamName
                }
            } catch (e: java.lang.Exception) {
            }

            try {
                // Seconds become "Xh Ym", e.g. 5400 -> hours 1, minutes round(1800/60) = 30 -> "1h
                // 30m". Under an hour drops the hours part: 150 -> round(2.5) = 3 -> "3m". A
                // non-numeric or empty duration throws, so the raw value is stored unchanged.
                val durationFloat: Float = duration.toFloat() / 3600
                val hours: Int = durationFloat.toInt()
                val minutes: Int =
                    Math.round((duration.toFloat() % 3600) / 60)
                duration = if (hours == 0) {
                    "${minutes}m"
                } else
                    "${hours}h ${minutes}m"
            } catch (e: Exception) {
            }

            try {
                if (activity.currentMovieInfoLinksOneStream.isEmpty()) {
                    var streamLink = ""
                    // mp4 is preferred, and mkv is used only when mp4 is null or empty. With
                    // neither present, the field stays empty.
                    if (callback.vod?.links == null || callback.vod?.links?.mp4.isNullOrEmpty()) {
                        if (callback.vod?.links != null && !callback.vod?.links?.mkv.isNullOrEmpty())
                            streamLink = callback.vod?.links?.mkv!!
                    } else
                        streamLink = callback.vod?.links?.mp4!!
                    if (streamLink.isNotEmpty())
                        activity.currentMovieInfoLinksOneStream = streamLink
                }
            } catch (e: java.lang.Exception) {
            }

            val recentMoviesSeriesInfoModelMovie = RecentMoviesInfoModel()
            recentMoviesSeriesInfoModelMovie.name = activity.currentMovieInfoNameOneStream
            recentMoviesSeriesInfoModelMovie.director = director
            recentMoviesSeriesInfoModelMovie.backdropPath = bgPoster
            recentMoviesSeriesInfoModelMovie.cast = cast
            recentMoviesSeriesInfoModelMovie.streamID = activity.currentMovieInfoStreamIDOneStream
            recentMoviesSeriesInfoModelMovie.description = desc
            recentMoviesSeriesInfoModelMovie.genre = activity.currentMovieInfoGenreOneStream
            recentMoviesSeriesInfoModelMovie.tmdbID = activity.currentMovieInfoTMDBIDOneStream
            recentMoviesSeriesInfoModelMovie.adult = activity.currentMovieInfoIsAdultOneStream
            recentMoviesSeriesInfoModelMovie.categoryID =
                activity.currentMovieInfoCategoryIDOneStream
            recentMoviesSeriesInfoModelMovie.releaseDate = releaseDate
            recentMoviesSeriesInfoModelMovie.youtubeTrailer = youtubeTrailer
            recentMoviesSeriesInfoModelMovie.rating = activity.currentMovieInfoRatingOneStream
            recentMoviesSeriesInfoModelMovie.duration = duration
            // Always stored as a movie entry.
            recentMoviesSeriesInfoModelMovie.type = "movie"
            recentMoviesSeriesInfoModelMovie.cover = activity.currentMovieCoverOneStream
            recentMoviesSeriesInfoModelMovie.url = activity.currentMovieInfoLinksOneStream
            // num comes only from the activity; the callback never sets it.
            recentMoviesSeriesInfoModelMovie.num = activity.currentMovieNumOneStream
            recentMoviesSeriesInfoModelMovie.tmdbMovieNameFilePath = tmdbMovieNameFilePath

            // Nothing is stored when the handler is null.
            activity.liveStreamDBHandlerActivity?.addToRecentMoviesSeriessInfoTableOneStream(
                recentMoviesSeriesInfoModelMovie
            )
        }
    }
}
