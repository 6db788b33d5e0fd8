package com.ralvaro.smartersprotv.activity

import android.animation.TimeAnimator
import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.ClipDrawable
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.lifecycleScope
import com.google.firebase.database.DatabaseReference
import com.google.gson.JsonElement
import com.ralvaro.smartersprotv.callback.GetEpisdoeDetailsCallback
import com.ralvaro.smartersprotv.callback.VODSingleStreamInfoCallback
import com.ralvaro.smartersprotv.callback.VodInfoCallback
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.databinding.ActivityImportDataBinding
import com.ralvaro.smartersprotv.interfaces.PlayerApiInterface
import com.ralvaro.smartersprotv.interfaces.SearchMoviesInterface
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.interfaces.VodInterface
import com.ralvaro.smartersprotv.model.ImportStatusModel
import com.ralvaro.smartersprotv.model.LiveStreamsDBModel
import com.ralvaro.smartersprotv.model.SeriessDBModel
import com.ralvaro.smartersprotv.model.SeriessDBModelOneStream
import com.ralvaro.smartersprotv.model.VodStreamDBModelOneStream
import com.ralvaro.smartersprotv.presenter.PlayerApiPresenter
import com.ralvaro.smartersprotv.presenter.SearchMoviesPresenter
import com.ralvaro.smartersprotv.presenter.SearchTVShowsPresenter
import com.ralvaro.smartersprotv.presenter.SeriessPresenter
import com.ralvaro.smartersprotv.presenter.VodPresenter
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import com.ralvaro.smartersprotv.utils.SmartersLog
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ImportDataActivity : BaseActivity(), TimeAnimator.TimeListener, PlayerApiInterface,
    VodInterface, SeriessInterface, SearchMoviesInterface, SearchTVShowsInterface {
    
    lateinit var context: Context
    
    private var jsonElementResponse: JsonElement? = null
    private var loginSharedPreferences: SharedPreferences? = null
    private var settingsPreferencesSharedPref: SharedPreferences? = null
    
    private var playerApiPresenter: PlayerApiPresenter? = null
    private var vodPresenter: VodPresenter? = null
    private var seriesPresenter: SeriessPresenter? = null
    
    private var tmdbAPIPresenter: SearchMoviesPresenter? = null
    private var searchTVShowsPresenter: SearchTVShowsPresenter? = null
    
    private var tempVodInfoCallback: VodInfoCallback? = null
    private var tempVodInfoCallbackOneStream: VODSingleStreamInfoCallback? = null
    
    private var username = ""
    private var password = ""
    private var playlistName = ""
    var userID: Int = -1
    private var isScheduledPlaylistUpdating = false
    
    var liveStreamDBHandlerActivity: LiveStreamDBHandler? = null
    private var binding: ActivityImportDataBinding? = null
    private var mAnimator: TimeAnimator? = null
    
    private val LEVEL_INCREMENT = 400
    private var mCurrentLevel = 0
    /**
     * 400 × 25 = 10000, the top of the drawable level range, where a ClipDrawable is fully shown;
     * each step of 400 reveals 4% of it.
     */
    private val MAX_LEVEL = LEVEL_INCREMENT * 25
    private var mClipDrawableLive: ClipDrawable? = null
    private var mClipDrawableMovies: ClipDrawable? = null
    private var mClipDrawableSeriess: ClipDrawable? = null
    private val importStatusList = ArrayList<ImportStatusModel>()
    
    private var calledFrom = ""
    
    /**
     * These lists are queues drained from the front, one info request per item.
     */
    var lastAddedMoviesListXtreamCodes = ArrayList<LiveStreamsDBModel>()
    var lastAddedSeriessListXtreamCodes = ArrayList<SeriessDBModel>()
    
    var lastAddedMoviesListOneStream = ArrayList<VodStreamDBModelOneStream>()
    var lastAddedSeriessListOneStream = ArrayList<SeriessDBModelOneStream>()
    
    /**
     * These hold the values of the item most recently taken from the movie queue.
     */
    var currentMovieInfoStreamID = 0
    var currentMovieNum = 0
    
    var currentMovieInfoName = ""
    var currentMovieURL = ""
    var currentMovieCover = ""
    var currentMovieInfoCategoryID = ""
    var currentMovieContainerExtension = ""
    
    var currentMovieInfoNameOneStream = ""
    var currentMovieInfoLinksOneStream = ""
    var currentMovieCoverOneStream = ""
    var currentMovieInfoStreamIDOneStream = ""
    var currentMovieInfoCategoryIDOneStream = ""
    var currentMovieInfoTMDBIDOneStream = ""
    var currentMovieInfoIsAdultOneStream = ""
    var currentMovieInfoRatingOneStream = ""
    var currentMovieInfoGenreOneStream = ""
    var currentMovieNumOneStream = 0
    
    private var currentlyCompletedLive_Movies_Seriess = ""
    
    var currentSeriessNum = 0
    var currentSeriessInfoName: String? = null
    var currentSeriessInfoCover: String? = null
    var currentSeriessInfoPlot: String? = null
    var currentSeriessInfoCast: String? = null
    var currentSeriessInfoDirector: String? = null
    var currentSeriessInfoGenre: String? = null
    var currentSeriessReleaseDate: String? = null
    var currentSeriessInfoLastModified: String? = null
    var currentSeriessInfoRating: String? = null
    var currentSeriessInfoCategoryID: String? = null
    var currentSeriessInfoSeriessID: String? = null
    var currentSeriessInfoBackdrop: String? = null
    var currentSeriessInfoTrailer: String? = null
    
    
    var currentSeriessNumOneStream = 0
    var currentSeriessInfoNameOneStream: String? = null
    var currentSeriessInfoCoverOneStream: String? = null
    var currentSeriessInfoPlotOneStream: String? = null
    var currentSeriessInfoCastOneStream: String? = null
    var currentSeriessInfoDirectorOneStream: String? = null
    var currentSeriessInfoGenreOneStream: String? = null
    var currentSeriessReleaseDateOneStream: String? = null
    var currentSeriessInfoLastModifiedOneStream: String? = null
    var currentSeriessInfoRatingOneStream: String? = null
    var currentSeriessInfoCategoryIDOneStream: String? = null
    var currentSeriessInfoSeriessIDOneStream: String? = null
    var currentSeriessInfoBackdropOneStream: String? = null
    var currentSeriessInfoTrailerOneStream: String? = null
    var currentSeriessInfoEpisodeRuntimeOneStream: String? = null
    var currentSeriessInfoTmdbIDOneStream: String? = null
    private val episdoeDetailsCallbacksList = ArrayList<GetEpisdoeDetailsCallback>()
    val seasonsArray = ArrayList<Int>()
    private var episodeCover = ""
    private var oneStreamToken = ""
    
    private var firebaseDBReference: DatabaseReference? = null
    private var rootNode = ""
    var loginType = ""
    
    private var emptyLive = false
    private var emptyMovies = false
    private var emptySeriess = false
    
    private var seriesRequestCountNumber = 0
    private var moviesRequestCountNumber = 0
    
    /**
     * API logins need both a username and a password before asking for categories, while OneStream
     * logins send only the token. Any other login type requests nothing.
     */
    private fun getLiveTVCategories() {
        if (loginType == AppConst.TYPE_API) {
            if (username.isNotEmpty() && password.isNotEmpty() && username != "" && password != "") {
                playerApiPresenter?.getLiveStreamCat(username, password)
            }
        } else if (loginType == AppConst.TYPE_ONESTREAM_API) {
            playerApiPresenter?.getLiveStreamCatOneStream(oneStreamToken)
        }
    }
    
    private fun clearRecentInfoTable() {
        // Runs on the IO dispatcher to keep database work off the main thread. It is tied to the
        // activity's lifecycle, so it stops if the activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            liveStreamDBHandlerActivity?.clearRecentMoviesInfoTable("all")
        }
    }
    
    /**
     * The flag records whether this playlist is the one set to auto-update. Only in that case is
     * the background update worker cancelled.
     */
    private fun cancelIfCurrentPlaylistIsScheduledPlaylist() {
        if (Common.isCurrentPlaylistAutoUpdateScheduledPlaylist(
                context,
                playlistName,
                username,
                password,
                userID.toString()
            )
        ) {
            isScheduledPlaylistUpdating = true
            Common.cancelCurrentlyRunningWorkerForPlaylistUpdateInBackground(context)
        } else {
            isScheduledPlaylistUpdating = false
        }
    }
    
    private fun checkPlaylistDownloadedStatus() {
        if (loginType == AppConst.TYPE_API) {
            val liveStreamsCheck = liveStreamDBHandlerActivity?.getImportTableCount(
                AppConst.TYPE_API, "user", Common.getUserID(context)
            )
            // Status rows are seeded only when none exist for this user, so a repeat import does
            // not add them again. A null handler gives null rather than 0, and then nothing is
            // seeded.
            if (liveStreamsCheck == 0) {
                initImportStatusValues()
                liveStreamDBHandlerActivity?.importDataStatusArrayList(
                    importStatusList, AppConst.TYPE_API, "user", userID
                )
            }
        } else if (loginType == AppConst.TYPE_ONESTREAM_API) {
            val liveStreamsCheck = liveStreamDBHandlerActivity?.getImportTableCount(
                AppConst.TYPE_ONESTREAM_API, "user", Common.getUserID(context)
            )
            if (liveStreamsCheck == 0) {
                initImportStatusValues()
                liveStreamDBHandlerActivity?.importDataStatusArrayList(
                    importStatusList, AppConst.TYPE_ONESTREAM_API, "user", userID
                )
            }
        }
    }
    
    private fun getNextMoviesInfo() {
        
        // Logged at error level under the "dashboard" tag, like the other steps of the import
        // chain.
        SmartersLog.e("dashboard", "called getNextMoviesInfo()")
        
        // Reads the head of the queue, so an empty list throws here, and a null stream ID or
        // category ID throws too.
        currentMovieInfoStreamID = Common.parseIntZero(lastAddedMoviesListXtreamCodes[0].streamId!!)
        currentMovieInfoCategoryID = lastAddedMoviesListXtreamCodes[0].categoryId!!
        // Optional fields are only overwritten when present, so a null here keeps the value from
        // the previous movie.
        if (lastAddedMoviesListXtreamCodes[0].name != null) {
            currentMovieInfoName = lastAddedMoviesListXtreamCodes[0].name!!
        }
        if (lastAddedMoviesListXtreamCodes[0].num != null) {
            currentMovieNum = Common.parseIntZero(lastAddedMoviesListXtreamCodes[0].num!!)
        }
        if (lastAddedMoviesListXtreamCodes[0].url != null) {
            currentMovieURL = lastAddedMoviesListXtreamCodes[0].url!!
        }
        if (lastAddedMoviesListXtreamCodes[0].streamIcon != null) {
            currentMovieCover = lastAddedMoviesListXtreamCodes[0].streamIcon!!
        }
        if (lastAddedMoviesListXtreamCodes[0].contaiinerExtension != null) {
            currentMovieContainerExtension =
                lastAddedMoviesListXtreamCodes[0].contaiinerExtension!!
        }
        
        // The head is removed only once its request is sent; with empty credentials it stays
        // queued and the next call reads the same item again.
        if (username.isNotEmpty() && password.isNotEmpty()) {
            vodPresenter?.vodInfo(username, password, currentMovieInfoStreamID)
            lastAddedMoviesListXtreamCodes.removeAt(0)
        }
    }
    
    private fun getNextMoviesInfoOneStreamAPI() {
        
        // A null stream ID keeps the previous movie's ID, so the request below would repeat that
        // movie.
        if (lastAddedMoviesListOneStream[0].streamId != null) {
            currentMovieInfoStreamIDOneStream =
                lastAddedMoviesListOneStream[0].streamId!!
        }
        // A missing category ID becomes an empty string instead of throwing, unlike the Xtream
        // Codes path.
        currentMovieInfoCategoryIDOneStream =
            lastAddedMoviesListOneStream[0].categoryId ?: ""
        if (lastAddedMoviesListOneStream[0].name != null) {
            currentMovieInfoNameOneStream = lastAddedMoviesListOneStream[0].name!!
        }
        if (lastAddedMoviesListOneStream[0].num != null) {
            currentMovieNumOneStream =
                Common.parseIntZero(lastAddedMoviesListOneStream[0].num!!)
        }
        if (lastAddedMoviesListOneStream[0].links != null) {
            currentMovieInfoLinksOneStream =
                lastAddedMoviesListOneStream[0].links!!
        }
        if (lastAddedMoviesListOneStream[0].movieImage != null) {
            currentMovieCoverOneStream =
                lastAddedMoviesListOneStream[0].movieImage!!
        }
        if (lastAddedMoviesListOneStream[0].tmdbID != null) {
            currentMovieInfoTMDBIDOneStream =
                lastAddedMoviesListOneStream[0].tmdbID!!
        }
        if (lastAddedMoviesListOneStream[0].isAdult != null) {
            currentMovieInfoIsAdultOneStream =
                lastAddedMoviesListOneStream[0].isAdult!!
        }
        if (lastAddedMoviesListOneStream[0].rating != null) {
            currentMovieInfoRatingOneStream =
                lastAddedMoviesListOneStream[0].rating!!
        }
        if (lastAddedMoviesListOneStream[0].genre != null) {
            currentMovieInfoGenreOneStream =
                lastAddedMoviesListOneStream[0].genre!!
        }
        
        // The head is dropped only when a request goes out with a token; without one the queue
        // does not shrink.
        if (oneStreamToken.isNotEmpty()) {
            vodPresenter?.vodInfoOneStream(currentMovieInfoStreamIDOneStream, oneStreamToken)
            lastAddedMoviesListOneStream.removeAt(0)
        }
    }
    
    private fun allMoviesInfoFetchedSuccessfully() {
        
        SmartersLog.e("dashboard", "called allMoviesInfoFetchedSuccessfully()")
        
        // Series categories are requested one second after the last movie info, on the main
        // looper, so movies always finish before series begin.
        Handler(Looper.getMainLooper()).postDelayed({
            getSeriessCategories()
        }, 1000)
        
        
    }
    
    /**
     * This is the last step of the chain: live, then movies, then series, then the dashboard.
     */
    private fun allSeriessInfoFetchedSuccessfully() {
        SmartersLog.e("dashboard", "called allSeriessInfoFetchedSuccessfully()")
        headToDashboardActivity()
    }
    
}
