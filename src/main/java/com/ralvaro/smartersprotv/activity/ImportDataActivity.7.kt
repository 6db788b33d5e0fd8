package com.ralvaro.smartersprotv.activity

import android.animation.TimeAnimator
import androidx.lifecycle.lifecycleScope
import com.ralvaro.smartersprotv.callback.VodInfoCallback
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.interfaces.PlayerApiInterface
import com.ralvaro.smartersprotv.interfaces.SearchMoviesInterface
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.interfaces.VodInterface
import com.ralvaro.smartersprotv.model.LiveStreamsDBModel
import com.ralvaro.smartersprotv.model.RecentMoviesInfoModel
import com.ralvaro.smartersprotv.model.SeriessDBModel
import com.ralvaro.smartersprotv.model.SeriessDBModelOneStream
import com.ralvaro.smartersprotv.model.VodStreamDBModelOneStream
import com.ralvaro.smartersprotv.utils.Common
import com.ralvaro.smartersprotv.utils.SmartersLog
import java.util.ArrayList
import java.util.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImportDataActivity : BaseActivity(), TimeAnimator.TimeListener, PlayerApiInterface, VodInterface,
    SeriessInterface, SearchMoviesInterface,
    SearchTVShowsInterface {

    var liveStreamDBHandlerActivity: LiveStreamDBHandler? = null
    /**
     * Stays -1 until a user is assigned. It is passed as-is when recent-movie rows are stored.
     */
    var userID = -1
    private var moviesRequestCountNumber = 0
    private var seriesRequestCountNumber = 0
    /**
     * Each of these lists holds items still waiting for info. Empty means that phase is complete,
     * which the progress and error handlers check.
     */
    var lastAddedMoviesListXtreamCodes = ArrayList<LiveStreamsDBModel>()
    var lastAddedMoviesListOneStream = ArrayList<VodStreamDBModelOneStream>()
    var lastAddedSeriessListXtreamCodes = ArrayList<SeriessDBModel>()
    var lastAddedSeriessListOneStream = ArrayList<SeriessDBModelOneStream>()
    /**
     * These current* fields describe the movie whose info request is in flight. The error handlers
     * read them to build the fallback record.
     */
    var currentMovieNum = 0
    var currentMovieURL = ""
    var currentMovieCover = ""
    var currentMovieInfoStreamID = 0
    var currentMovieInfoCategoryID = ""
    var currentMovieInfoName = ""
    var currentMovieContainerExtension = ""


    /**
     * Reading this before it is set throws UninitializedPropertyAccessException. vodInfoResponse
     * assigns it.
     */
    private lateinit var currentlyCompletedLive_Movies_Seriess: String


    /**
     * The movie-info phase spans 600–660 on the progress bar, and each response advances it by 10.
     * Example: on the third response with items still queued, it moves 620→630; with the queue
     * empty, it jumps 620→660. Counts above 6 leave the bar unchanged.
     */
    private fun updateProgressBarForMoviesInfo() {
        when (moviesRequestCountNumber) {
            1 -> if (lastAddedMoviesListXtreamCodes.isEmpty()) {
                updateProgressBar(600, 660)
            } else {
                updateProgressBar(600, 610)
            }

            2 -> if (lastAddedMoviesListXtreamCodes.isEmpty()) {
                updateProgressBar(610, 660)
            } else {
                updateProgressBar(610, 620)
            }

            3 -> if (lastAddedMoviesListXtreamCodes.isEmpty()) {
                updateProgressBar(620, 660)
            } else {
                updateProgressBar(620, 630)
            }

            4 -> if (lastAddedMoviesListXtreamCodes.isEmpty()) {
                updateProgressBar(630, 660)
            } else {
                updateProgressBar(630, 640)
            }

            5 -> if (lastAddedMoviesListXtreamCodes.isEmpty()) {
                updateProgressBar(640, 660)
            } else {
                updateProgressBar(640, 650)
            }

            6 -> if (lastAddedMoviesListXtreamCodes.isEmpty()) {
                updateProgressBar(650, 660)
            } else {
                updateProgressBar(650, 660)
            }
        }
    }

    private fun updateProgressBarForMoviesInfoOneStream() {
        when (moviesRequestCountNumber) {
            1 -> if (lastAddedMoviesListOneStream.isEmpty()) {
                updateProgressBar(600, 660)
            } else {
                updateProgressBar(600, 610)
            }

            2 -> if (lastAddedMoviesListOneStream.isEmpty()) {
                updateProgressBar(610, 660)
            } else {
                updateProgressBar(610, 620)
            }

            3 -> if (lastAddedMoviesListOneStream.isEmpty()) {
                updateProgressBar(620, 660)
            } else {
                updateProgressBar(620, 630)
            }

            4 -> if (lastAddedMoviesListOneStream.isEmpty()) {
                updateProgressBar(630, 660)
            } else {
                updateProgressBar(630, 640)
            }

            5 -> if (lastAddedMoviesListOneStream.isEmpty()) {
                updateProgressBar(640, 660)
            } else {
                updateProgressBar(640, 650)
            }

            6 -> if (lastAddedMoviesListOneStream.isEmpty()) {
                updateProgressBar(650, 660)
            } else {
                updateProgressBar(650, 660)
            }
        }
    }

    /**
     * Same scheme as the movie phase, over the 940–1000 band at the end of the bar.
     */
    private fun updateProgressBarForSeriessInfo() {
        when (seriesRequestCountNumber) {
            1 -> if (lastAddedSeriessListXtreamCodes.isEmpty()) {
                updateProgressBar(940, 1000)
            } else {
                updateProgressBar(940, 950)
            }

            2 -> if (lastAddedSeriessListXtreamCodes.isEmpty()) {
                updateProgressBar(950, 1000)
            } else {
                updateProgressBar(950, 960)
            }

            3 -> if (lastAddedSeriessListXtreamCodes.isEmpty()) {
                updateProgressBar(960, 1000)
            } else {
                updateProgressBar(960, 970)
            }

            4 -> if (lastAddedSeriessListXtreamCodes.isEmpty()) {
                updateProgressBar(970, 1000)
            } else {
                updateProgressBar(970, 980)
            }

            5 -> if (lastAddedSeriessListXtreamCodes.isEmpty()) {
                updateProgressBar(980, 1000)
            } else {
                updateProgressBar(980, 990)
            }

            6 -> if (lastAddedSeriessListXtreamCodes.isEmpty()) {
                updateProgressBar(990, 1000)
            } else {
                updateProgressBar(990, 1000)
            }
        }
    }

    private fun updateProgressBarForSeriessInfoOneStream() {
        when (seriesRequestCountNumber) {
            1 -> if (lastAddedSeriessListOneStream.isEmpty()) {
                updateProgressBar(940, 1000)
            } else {
                updateProgressBar(940, 950)
            }

            2 -> if (lastAddedSeriessListOneStream.isEmpty()) {
                updateProgressBar(950, 1000)
            } else {
                updateProgressBar(950, 960)
            }

            3 -> if (lastAddedSeriessListOneStream.isEmpty()) {
                updateProgressBar(960, 1000)
            } else {
                updateProgressBar(960, 970)
            }

            4 -> if (lastAddedSeriessListOneStream.isEmpty()) {
                updateProgressBar(970, 1000)
            } else {
                updateProgressBar(970, 980)
            }

            5 -> if (lastAddedSeriessListOneStream.isEmpty()) {
                updateProgressBar(980, 1000)
            } else {
                updateProgressBar(980, 990)
            }

            6 -> if (lastAddedSeriessListOneStream.isEmpty()) {
                updateProgressBar(990, 1000)
            } else {
                updateProgressBar(990, 1000)
            }
        }
    }

    var currentMovieNumOneStream = 0
    var currentMovieInfoStreamIDOneStream = ""
    var currentMovieInfoNameOneStream = ""
    var currentMovieInfoCategoryIDOneStream = ""
    var currentMovieInfoTMDBIDOneStream = ""
    var currentMovieInfoIsAdultOneStream = ""
    var currentMovieInfoRatingOneStream = ""
    var currentMovieInfoLinksOneStream = ""
    var currentMovieCoverOneStream = ""

    /**
     * Fallback for a failed info request. It stores a record carrying only the identifying fields
     * held for the current movie, with details left empty, so the movie is still recorded. Then it
     * either requests the next item or finishes. If anything here throws, neither next step is
     * called.
     */
    private fun vodInfoErrorAction(importDataActivity: ImportDataActivity) {
        try {
            val recentMoviesInfoModel = RecentMoviesInfoModel()
            recentMoviesInfoModel.name = importDataActivity.currentMovieInfoName
            recentMoviesInfoModel.director = ""
            recentMoviesInfoModel.backdropPath = ""
            recentMoviesInfoModel.cast = ""
            recentMoviesInfoModel.streamID = importDataActivity.currentMovieInfoStreamID.toString()
            recentMoviesInfoModel.description = ""
            recentMoviesInfoModel.genre = ""
            recentMoviesInfoModel.categoryID = importDataActivity.currentMovieInfoCategoryID
            recentMoviesInfoModel.releaseDate = ""
            recentMoviesInfoModel.rating = ""
            recentMoviesInfoModel.duration = ""
            recentMoviesInfoModel.containerExtension =
                importDataActivity.currentMovieContainerExtension
            recentMoviesInfoModel.type = "movies"
            recentMoviesInfoModel.videoQualityName = ""
            recentMoviesInfoModel.audioQualityName = ""
            recentMoviesInfoModel.cover = importDataActivity.currentMovieCover
            recentMoviesInfoModel.url = importDataActivity.currentMovieURL
            recentMoviesInfoModel.num = importDataActivity.currentMovieNum

            importDataActivity.liveStreamDBHandlerActivity?.addToRecentMoviesSeriessInfoTable(
                recentMoviesInfoModel,
                "user",
                importDataActivity.userID
            )
            // Entries left in the list mean more info lookups are still pending.
            if (importDataActivity.lastAddedMoviesListXtreamCodes.size > 0) {
                importDataActivity.getNextMoviesInfo()
            } else {
                importDataActivity.allMoviesInfoFetchedSuccessfully()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * OneStream counterpart of vodInfoErrorAction. The stream ID is already a String, and tmdbID,
     * isAdult and rating are carried over as well.
     */
    private fun vodInfoErrorOneStreamAction(importDataActivity: ImportDataActivity) {
        try {
            val recentMoviesInfoModel = RecentMoviesInfoModel()
            recentMoviesInfoModel.name = importDataActivity.currentMovieInfoNameOneStream
            recentMoviesInfoModel.director = ""
            recentMoviesInfoModel.backdropPath = ""
            recentMoviesInfoModel.cast = ""
            recentMoviesInfoModel.streamID =
                importDataActivity.currentMovieInfoStreamIDOneStream
            recentMoviesInfoModel.description = ""
            recentMoviesInfoModel.genre = ""
            recentMoviesInfoModel.tmdbID = importDataActivity.currentMovieInfoTMDBIDOneStream
            recentMoviesInfoModel.isAdult = importDataActivity.currentMovieInfoIsAdultOneStream
            recentMoviesInfoModel.categoryID =
                importDataActivity.currentMovieInfoCategoryIDOneStream
            recentMoviesInfoModel.releaseDate = ""
            recentMoviesInfoModel.youtubeTrailer = ""
            recentMoviesInfoModel.rating = importDataActivity.currentMovieInfoRatingOneStream
            recentMoviesInfoModel.duration = ""
            recentMoviesInfoModel.type = "movie"
            recentMoviesInfoModel.cover = importDataActivity.currentMovieCoverOneStream
            recentMoviesInfoModel.url = importDataActivity.currentMovieInfoLinksOneStream
            recentMoviesInfoModel.num = importDataActivity.currentMovieNumOneStream

            importDataActivity.liveStreamDBHandlerActivity?.addToRecentMoviesSeriessInfoTableOneStream(
                recentMoviesInfoModel
            )
            if (importDataActivity.lastAddedMoviesListOneStream.size > 0) {
                importDataActivity.getNextMoviesInfoOneStreamAPI()
            } else {
                importDataActivity.allMoviesInfoFetchedSuccessfully()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Turns a movie-info response into stored details, advances the progress bar, then always
     * continues the queue, whether the response is present, empty or failing.
     */
    private fun vodInfoResponse(callback: VodInfoCallback?, tmdbMovieNameFilePath: String?) {
        SmartersLog.e("dashboard", "called vodInfoResponse()")
        val response = callback

        try {
            if (response != null) {
                lifecycleScope.launch(Dispatchers.Main) {
                    // The counter is incremented before the progress update, so the first response
                    // maps to case 1. Both run on the main thread, so the counter is only touched
                    // there.
                    moviesRequestCountNumber = moviesRequestCountNumber + 1

                    // Marks movies as the most recently completed stage.
                    currentlyCompletedLive_Movies_Seriess = "movies"

                    updateProgressBarForMoviesInfo()

                    if (response.info != null) {
                        // width starts as a bare Any rather than a number. If the response has no
                        // width, that object is neither 0 nor 0.0, so it becomes widthToReturn,
                        // matches neither Double nor Int, and no quality name is set. codedWidth
                        // is consulted only when width is present and zero.
                        var width: Any = Any()
                        var codedWidth: Any = Any()
                        var widthToReturn: Any? = null
                        var videoQualityName: String? = ""
                        var audioChannelLayout: String? = ""
                        var durationInSeconds: Int = 0
                        var duration: String? = ""
                        var youTubeTrailer: String? = ""
                        var director: String? = ""
                        var cast: String? = ""
                        var releaseDate: String? = ""
                        var rating: String? = ""
                        var description: String? = ""
                        var genre: String? = ""
                        var backdropPathArrayList: ArrayList<String?> =
                            ArrayList<String?>()
                        var backdropPathSingle: Any? = ""

                        try {
                            if (response.info?.video?.width == null) {
                                // Throwing here leaves width at its Any() default, via the empty
                                // catch.
                                throw NullPointerException()
                            } else {
                                width = response.info?.video?.width!!
                            }
                        } catch (ignored: Exception) {

                        }

                        try {
                            // Each field is read in its own try, so a missing field keeps its ""
                            // default without discarding the others.
                            youTubeTrailer = response.info?.youTubeTrailer!!
                        } catch (ignored: Exception) {

                        }

                        try {
                            if (response.info?.video?.codedWidth == null) {
                                throw NullPointerException()
                            } else {
                                codedWidth = response.info?.video?.codedWidth!!
                            }
                        } catch (ignored: Exception) {

                        }

                        // A boxed Int 0 or Double 0.0 counts as "no width", which hands over to
                        // codedWidth.
                        if (width == 0 || width == 0.0) {
                            if (codedWidth == 0 || codedWidth == 0.0) {

                            } else {
                                widthToReturn = codedWidth
                            }
                        } else {
                            widthToReturn = width
                        }

                        if (widthToReturn != null) {     // if width or codedWidth is not null
                            // Double widths are truncated before lookup, e.g. 1920.0 becomes 1920.
                            if (widthToReturn is Double) {     // if widthDouble
                                videoQualityName =
                                    Common.getVideoQualityName(
                                        (widthToReturn as Double).toInt()
                                    )
                            } else if (widthToReturn is Int) {     // if width
                                videoQualityName = Common.getVideoQualityName(
                                    (widthToReturn as Int?)!!
                                )
                            }
                        }

                        try {
                            audioChannelLayout = response.info?.audio?.channelLayout!!
                        } catch (ignored: Exception) {

                        }

                        try {
                            durationInSeconds = response.info?.durationSec!!
                        } catch (ignored: Exception) {

                        }

                        // Formats as "Xh Ym", or "Ym" when under an hour
                        try {
                            // Worked example: 5430 s gives hours 1; 1830 s left over / 60 = 30.5,
                            // rounded to 31, so "1h 31m". Rounding can reach 60: 3599 s gives
                            // "60m". A missing durationSec stays 0 and gives "0m".
                            val hours = (durationInSeconds / 3600f).toInt()
                            val minutes = Math.round(durationInSeconds % 3600f / 60f)
                            duration = if (hours == 0) "${minutes}m" else "${hours}h ${minutes}m"
                        } catch (ignored: Exception) {
                            duration = durationInSeconds.toString()
                        }

                        try {
                            director = response.info?.director!!
                        } catch (ignored: Exception) {

                        }

                        try {
                            cast = response.info?.cast!!
                        } catch (ignored: Exception) {

                        }

                        try {
                            releaseDate = response.info?.releasedate!!
                        } catch (ignored: Exception) {
                        }

                        try {
                            rating = response.info?.rating!!
                        } catch (ignored: Exception) {

                        }

                        try {
                            description = response.info?.plot!!
                        } catch (ignored: Exception) {

                        }

                        try {
                            genre = response.info?.genre!!
                        } catch (ignored: Exception) {

                        }

                        try {
                            // Only an ArrayList is accepted. Any other type fails the cast and
                            // leaves the list empty.
                            if (response.info?.backdropPath != null) {
                                backdropPathArrayList =
                                    (response.info?.backdropPath as ArrayList<String?>?)!!
                            }
                        } catch (ignored: Exception) {

                        }

                        try {
                            // One backdrop is picked at random when several exist. An empty list
                            // leaves the value as "".
                            if (backdropPathArrayList.size > 0) {
                                backdropPathSingle =
                                    backdropPathArrayList!![Random().nextInt(backdropPathArrayList!!.size)]!!
                            }
                        } catch (ignored: java.lang.Exception) {

                        }

                        // The database write runs on IO, and the coroutine waits for it before
                        // continuing.
                        withContext(Dispatchers.IO) {
                            buildVodInfoDetails(
                                this@ImportDataActivity,
                                director!!,
                                backdropPathSingle!!,
                                cast!!,
                                description!!,
                                genre!!,
                                releaseDate!!,
                                youTubeTrailer!!,
                                rating!!,
                                "",
                                duration!!,
                                durationInSeconds,
                                videoQualityName!!,
                                audioChannelLayout!!,
                                tmdbMovieNameFilePath
                            )
                        }
                    }

                    // This runs after the IO write above has finished, because withContext
                    // suspends until it returns. It also runs when info is null.
                    proceedFromVodInfo()

                }
            } else {

                // A null callback skips the counter and progress update, but the queue still moves
                // on.
                proceedFromVodInfo()

            }

        } catch (ignored: java.lang.Exception) {

            // This catch only covers scheduling the coroutine. An exception thrown inside the
            // launched block goes to lifecycleScope, not here.
            proceedFromVodInfo()

        }

    }

}
