/*
 * Downloads a playlist's live, movie and series content into the local database one stage at a
 * time, while a progress bar and three clip drawables show how far it has got. Each server reply
 * comes back through a presenter callback and is saved on the IO dispatcher. A proceedFrom step
 * then posts the next request about a second later, in this order: live categories, live streams,
 * movie categories, movie streams, per-movie details, series categories, series streams and
 * per-series details. Both login types walk this chain, with loginType choosing the request at
 * each step. The current* fields carry the item in flight from its request, through the TMDB
 * lookup, to its save.
 */
package com.ralvaro.smartersprotv.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.TimeAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.Fade
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.core.app.ActivityOptionsCompat
import androidx.lifecycle.lifecycleScope
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.JsonElement
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.callback.GetEpisdoeDetailsCallback
import com.ralvaro.smartersprotv.callback.GetSeriessStreamCallback
import com.ralvaro.smartersprotv.callback.GetSeriessStreamCallbackOneStream
import com.ralvaro.smartersprotv.callback.GetSeriessStreamCategoriesCallback
import com.ralvaro.smartersprotv.callback.LiveStreamCategoriesCallback
import com.ralvaro.smartersprotv.callback.LiveStreamCategoriesCallbackOneStream
import com.ralvaro.smartersprotv.callback.LiveStreamsCallback
import com.ralvaro.smartersprotv.callback.LiveStreamsCallbackOneStreamAPI
import com.ralvaro.smartersprotv.callback.SearchTMDBMoviesCallback
import com.ralvaro.smartersprotv.callback.SearchTMDBTVShowsCallback
import com.ralvaro.smartersprotv.callback.TMDBCastsCallback
import com.ralvaro.smartersprotv.callback.TMDBGenreCallback
import com.ralvaro.smartersprotv.callback.TMDBMovieImageCallback
import com.ralvaro.smartersprotv.callback.TMDBPersonInfoCallback
import com.ralvaro.smartersprotv.callback.TMDBTVShowsInfoCallback
import com.ralvaro.smartersprotv.callback.TMDBTrailerCallback
import com.ralvaro.smartersprotv.callback.VODSingleStreamInfoCallback
import com.ralvaro.smartersprotv.callback.VodCategoriesCallback
import com.ralvaro.smartersprotv.callback.VodInfoCallback
import com.ralvaro.smartersprotv.callback.VodStreamsCallback
import com.ralvaro.smartersprotv.callback.VodStreamsCallbackOneStream
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.databinding.ActivityImportDataBinding
import com.ralvaro.smartersprotv.interfaces.PlayerApiInterface
import com.ralvaro.smartersprotv.interfaces.SearchMoviesInterface
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.interfaces.VodInterface
import com.ralvaro.smartersprotv.model.ImportStatusModel
import com.ralvaro.smartersprotv.model.LiveStreamsDBModel
import com.ralvaro.smartersprotv.model.RecentMoviesInfoModel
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
import java.util.Random
import kotlin.jvm.internal.Ref
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements the presenter callback interfaces itself, so every reply from PlayerApiPresenter,
 * VodPresenter, SeriessPresenter and the two TMDB presenters lands on one of its overrides. It is
 * also the TimeAnimator listener that fills the stage drawables, and it ends the chain at the
 * dashboard or at the empty-playlist dialog.
 */
class ImportDataActivity : BaseActivity(), TimeAnimator.TimeListener, PlayerApiInterface,
    VodInterface, SeriessInterface, SearchMoviesInterface, SearchTVShowsInterface {
    
    /**
     * Set to this activity in onCreate before initialize runs. The presenters, the Common helpers
     * and the dialog read it, so nothing may touch it earlier.
     */
    lateinit var context: Context
    
    /**
     * The last series-details reply, kept while the TMDB logo or name lookup runs.
     * getSeriessImages, getTVShowsInfo, onFailed and getSeriessImagesFailed pass it on for
     * parsing.
     */
    private var jsonElementResponse: JsonElement? = null
    /**
     * Login values, read in initialize; the logout button clears this file.
     */
    private var loginSharedPreferences: SharedPreferences? = null
    /**
     * The same object as settingsPreferencesSharedPref. The error callbacks write the completion
     * flags through this name, and logout clears it through the other name.
     */
    private var settingsSharedPref: SharedPreferences? = null
    private var settingsPreferencesSharedPref: SharedPreferences? = null
    
    /**
     * Each presenter gets this activity as its callback target, so its replies come back through
     * the overrides below. All of them stay null until initialize runs.
     */
    private var playerApiPresenter: PlayerApiPresenter? = null
    private var vodPresenter: VodPresenter? = null
    private var seriesPresenter: SeriessPresenter? = null
    
    /**
     * TMDB presenters: movie logos for the per-movie stage, and series logos or a series name
     * search for the per-series stage.
     */
    private var tmdbAPIPresenter: SearchMoviesPresenter? = null
    private var searchTVShowsPresenter: SearchTVShowsPresenter? = null
    
    /**
     * The details reply held while the TMDB logo request is out. getMovieImages and
     * getMovieImagesFailed hand it to the response step of the API that calledFrom names.
     */
    private var tempVodInfoCallback: VodInfoCallback? = null
    private var tempVodInfoCallbackOneStream: VODSingleStreamInfoCallback? = null
    
    /**
     * Credentials from the login preferences. Every Xtream request is skipped while either of them
     * is empty.
     */
    private var username = ""
    private var password = ""
    private var playlistName = ""
    /**
     * -1 until initialize reads the stored user id. The rows written during this import are filed
     * under it.
     */
    var userID: Int = -1
    /**
     * True when this playlist is the one the background auto-update works on; that worker has then
     * just been cancelled.
     */
    private var isScheduledPlaylistUpdating = false
    
    /**
     * Opened in initialize. Every save and status update goes through it with a null-safe call, so
     * without a handler those calls do nothing.
     */
    var liveStreamDBHandlerActivity: LiveStreamDBHandler? = null
    private var binding: ActivityImportDataBinding? = null
    /**
     * Drives onTimeUpdate, which fills the drawable of the stage named in
     * currentlyCompletedLive_Movies_Seriess. updateProgressBar restarts it when a stage reaches
     * its end value.
     */
    private var mAnimator: TimeAnimator? = null
    
    /**
     * With 400 added per frame, the fill reaches MAX_LEVEL, 400 * 25 = 10,000, after 25
     * increments.
     */
    private val LEVEL_INCREMENT = 400
    /**
     * Shared by all three drawables. It is reset to 0 before each restart and again by the Retry
     * button.
     */
    private var mCurrentLevel = 0
    private val MAX_LEVEL = LEVEL_INCREMENT * 25
    private var mClipDrawableLive: ClipDrawable? = null
    private var mClipDrawableMovies: ClipDrawable? = null
    private var mClipDrawableSeriess: ClipDrawable? = null
    /**
     * Four status rows, for live, movies, series and all_content. They are built only when the
     * user has no import rows yet.
     */
    private val importStatusList = ArrayList<ImportStatusModel>()
    
    // Which API ("player_api" or "one_stream_api") requested the series images
    // (or the movie images)
    private var calledFrom = ""
    
    /**
     * Queues of the newest movies and series, loaded from the database after each streams save.
     * The head is copied into the current fields and removed when its details request is sent.
     */
    var lastAddedMoviesListXtreamCodes = ArrayList<LiveStreamsDBModel>()
    var lastAddedSeriessListXtreamCodes = ArrayList<SeriessDBModel>()
    
    var lastAddedMoviesListOneStream = ArrayList<VodStreamDBModelOneStream>()
    var lastAddedSeriessListOneStream = ArrayList<SeriessDBModelOneStream>()
    
    /**
     * The Xtream movie whose details are in flight. vodInfoResponse's save and the
     * vodInfoErrorAction fallback row read these fields.
     */
    var currentMovieInfoStreamID = 0
    var currentMovieNum = 0
    
    var currentMovieInfoName = ""
    var currentMovieURL = ""
    var currentMovieCover = ""
    var currentMovieInfoCategoryID = ""
    var currentMovieContainerExtension = ""
    
    /**
     * The OneStream movie in flight. RecentMovieInfoSaver fills any of these that are still empty
     * from the details reply before it saves the row.
     */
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
    
    /**
     * Names the stage the animations belong to: "live", "movies" or "series". onTimeUpdate picks
     * the drawable by it, and updateProgressBar picks which end value restarts the fill.
     */
    private var currentlyCompletedLive_Movies_Seriess = ""
    
    /**
     * The Xtream series in flight. recordSeriesError builds its fallback row from these fields
     * when a details request fails.
     */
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
    
    
    /**
     * The OneStream series in flight. seriesEpisodeInfoResponseOneStream fills any field still
     * empty from the info object of the reply.
     */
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
    /**
     * One entry per parsed episode, holding its season number. episodeSetFromJson appends to it,
     * and it is cleared before each episodes value is parsed.
     */
    private val episdoeDetailsCallbacksList = ArrayList<GetEpisdoeDetailsCallback>()
    /**
     * The distinct season numbers of the current series, leaving out -1. It is rebuilt for each
     * reply before the IO save runs.
     */
    val seasonsArray = ArrayList<Int>()
    private var episodeCover = ""
    /**
     * Read in onCreate only for the OneStream app type. Movie and series details requests are sent
     * only while it is non-empty.
     */
    private var oneStreamToken = ""
    
    /**
     * Both are set in onCreate inside a try whose errors are swallowed, so either can stay at its
     * default.
     */
    private var firebaseDBReference: DatabaseReference? = null
    private var rootNode = ""
    var loginType = ""
    
    /**
     * Set by the stream stages. Only emptyMovies and emptySeriess together send the user to the
     * no-content dialog instead of the dashboard, so an empty live list alone never stops the
     * handoff.
     */
    var emptyLive = false
    var emptyMovies = false
    @JvmField
    var emptySeriess = false

    // The Xtream series save clears the series flag through a Java-style setter.
    fun setEmptySeriess(value: Boolean) { emptySeriess = value }
    
    /**
     * Raised once for each details reply or error. The progress helpers choose their step by it,
     * and the error callbacks compare it with the category count.
     */
    private var seriesRequestCountNumber = 0
    private var moviesRequestCountNumber = 0
    // The categories of the last download, kept by the category save steps for those counts.
    val moviesCategoriesList = ArrayList<VodCategoriesCallback>()
    val seriesCategoriesList = ArrayList<GetSeriessStreamCategoriesCallback>()
    /**
     * OneStream category lists. The OneStream error callbacks compare the request counts with
     * their sizes.
     */
    val oneStreamMoviesCategoriesNameAndIDList = ArrayList<Any?>()
    val oneStreamSeriessCategoriesNameAndIDList = ArrayList<Any?>()
    
    /**
     * First request of the chain, also called by the Retry button. Its reply reaches
     * getLiveStreamCategories or getLiveStreamCategoriesOneStream. Any other loginType sends
     * nothing, and the screen stays at 0%.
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
    
    /**
     * Launched and not awaited, so the wipe runs alongside the live requests. The recent-info rows
     * are written later, in the movie and series stages.
     */
    private fun clearRecentInfoTable() {
        lifecycleScope.launch(Dispatchers.IO) {
            liveStreamDBHandlerActivity?.clearRecentMoviesInfoTable("all")
        }
    }
    
    /**
     * Asks Common whether this playlist name, credentials and user id match the scheduled
     * auto-update playlist. On a match, that worker is cancelled and the flag records it.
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
    
    /**
     * Builds the four not-downloaded status rows when the import table has no rows of this user
     * for the current app type. A null handler gives a null count, which is not 0, so nothing is
     * built. It needs initialize to have run, because it reads the handler and userID.
     */
    private fun checkPlaylistDownloadedStatus() {
        if (loginType == AppConst.TYPE_API) {
            val liveStreamsCheck = liveStreamDBHandlerActivity?.getImportTableCount(
                AppConst.TYPE_API, "user", Common.getUserID(context)
            )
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
    
    /**
     * Copies the head of the Xtream movie queue into the current fields and requests its details;
     * the reply arrives at vodInfo or vodInfoError. Callers check that the queue is non-empty
     * before calling.
     */
    private fun getNextMoviesInfo() {
        
        SmartersLog.e("dashboard", "called getNextMoviesInfo()")
        
        currentMovieInfoStreamID = Common.parseIntZero(lastAddedMoviesListXtreamCodes[0].streamId!!)
        currentMovieInfoCategoryID = lastAddedMoviesListXtreamCodes[0].categoryId!!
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
        if (lastAddedMoviesListXtreamCodes[0].containerExtension != null) {
            currentMovieContainerExtension =
                lastAddedMoviesListXtreamCodes[0].containerExtension!!
        }
        
        if (username.isNotEmpty() && password.isNotEmpty()) {
            vodPresenter?.vodInfo(username, password, currentMovieInfoStreamID)
            // The head is removed only together with the request, so each request sent shortens
            // the queue by one. The progress helpers therefore find the queue empty when the last
            // movie's reply arrives.
            lastAddedMoviesListXtreamCodes.removeAt(0)
        }
    }
    
    /**
     * OneStream form of getNextMoviesInfo. It copies the head into the OneStream fields, using ""
     * for a missing category id, and sends vodInfoOneStream with the token. The reply reaches
     * vodInfoOneStream or vodInfoErrorOneStream.
     */
    private fun getNextMoviesInfoOneStreamAPI() {
        
        if (lastAddedMoviesListOneStream[0].streamId != null) {
            currentMovieInfoStreamIDOneStream =
                lastAddedMoviesListOneStream[0].streamId!!
        }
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
        
        if (oneStreamToken.isNotEmpty()) {
            vodPresenter?.vodInfoOneStream(currentMovieInfoStreamIDOneStream, oneStreamToken)
            lastAddedMoviesListOneStream.removeAt(0)
        }
    }
    
    /**
     * Ends the movie-details stage. The one-second delay here plus the one inside
     * getSeriessCategories means the series category request goes out about two seconds later.
     */
    private fun allMoviesInfoFetchedSuccessfully() {
        
        SmartersLog.e("dashboard", "called allMoviesInfoFetchedSuccessfully()")
        
        Handler(Looper.getMainLooper()).postDelayed({
            getSeriessCategories()
        }, 1000)
        
        
    }
    
    /**
     * Ends the series-details stage, and with it the whole import.
     */
    private fun allSeriessInfoFetchedSuccessfully() {
        SmartersLog.e("dashboard", "called allSeriessInfoFetchedSuccessfully()")
        headToDashboardActivity()
    }
    

    /**
     * Copies the head of the Xtream series queue into the current series fields and asks for its
     * episodes; the reply reaches getSeriessEpisodeInfo or seriesError. Removal happens together
     * with the request, as in the movie queue.
     */
    private fun getNextSeriessInfo() {
        SmartersLog.e("dashboard","called  getNextSeriessInfo()")
        if (lastAddedSeriessListXtreamCodes[0].name != null) {
            currentSeriessInfoName = lastAddedSeriessListXtreamCodes[0].name ?: ""
        }
        if (lastAddedSeriessListXtreamCodes[0].num != null) {
            currentSeriessNum = Common.parseIntZero(lastAddedSeriessListXtreamCodes[0].num ?: "")
        }
        if (lastAddedSeriessListXtreamCodes[0].cover != null) {
            currentSeriessInfoCover = lastAddedSeriessListXtreamCodes[0].cover ?: ""
        }
        if (lastAddedSeriessListXtreamCodes[0].youTubeTrailer != null) {
            currentSeriessInfoTrailer = lastAddedSeriessListXtreamCodes[0].youTubeTrailer ?: ""
        }
        if (lastAddedSeriessListXtreamCodes[0].director != null) {
            currentSeriessInfoDirector = lastAddedSeriessListXtreamCodes[0].director ?: ""
        }
        if (lastAddedSeriessListXtreamCodes[0].backdrop != null) {
            currentSeriessInfoBackdrop = lastAddedSeriessListXtreamCodes[0].backdrop ?: ""
        }
        if (lastAddedSeriessListXtreamCodes[0].cast != null) {
            currentSeriessInfoCast = lastAddedSeriessListXtreamCodes[0].cast ?: ""
        }
        // The series id and the category id are always overwritten, with "" when missing. The
        // other fields change only when the entry has a value.
        currentSeriessInfoSeriessID = lastAddedSeriessListXtreamCodes[0].seriessID ?: ""

        if (lastAddedSeriessListXtreamCodes[0].plot != null) {
            currentSeriessInfoPlot = lastAddedSeriessListXtreamCodes[0].plot ?: ""

        }
        if (lastAddedSeriessListXtreamCodes[0].genre != null) {
            currentSeriessInfoGenre = lastAddedSeriessListXtreamCodes[0].genre ?: ""
        }
        currentSeriessInfoCategoryID = lastAddedSeriessListXtreamCodes[0].categoryId ?: ""
        if (lastAddedSeriessListXtreamCodes[0].rating != null) {
            currentSeriessInfoRating = lastAddedSeriessListXtreamCodes[0].rating ?: ""
        }
        if (lastAddedSeriessListXtreamCodes[0].last_modified != null) {
            currentSeriessInfoLastModified = lastAddedSeriessListXtreamCodes[0].last_modified ?: ""
        }

        if (username.isNotEmpty() && password.isNotEmpty()) {
            seriesPresenter?.getSeriessEpisode(
                username,
                password,
                currentSeriessInfoSeriessID
            )
            lastAddedSeriessListXtreamCodes.removeAt(index = 0)
        }

    }

    /**
     * Starts the series stage after a one-second delay. The reply reaches getSeriessCategories,
     * getSeriessCategoriesOneStream or getSeriessStreamCatFailed, and each of these goes on to the
     * series streams.
     */
    private fun getSeriessCategories() {
        if (loginType == AppConst.TYPE_API) {
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    if (username.isNotEmpty() && password.isNotEmpty() && username != "" && password != "") {
                        playerApiPresenter?.getSeriessStreamCat(
                            username,
                            password,
                        )
                    }

                }, 1000
            )
        }else if(loginType==AppConst.TYPE_ONESTREAM_API){
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    playerApiPresenter?.getSeriessStreamCatOneStreamAPI(
                        oneStreamToken,
                    )

                }, 1000
            )

        }
    }

    /**
     * Back only shows a "Please wait..." toast while the import runs. Android 13 and later use the
     * platform back dispatcher, and older versions use the AndroidX one bound to this activity's
     * lifecycle.
     */
    private fun handleBackPress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13+ register the callback
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                showBackPressMessage()
            }
        } else {
            // For lower versions, use the OnBackPressedDispatcher
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    showBackPressMessage()
                }
            })
        }
    }

    /**
     * Last step of the chain. It stores all_content as downloaded, then after 500 ms opens
     * DashboardTVActivity. finishAffinity then closes this activity and those below it in the task
     * that share its affinity.
     */
    private fun headToDashboardActivity() {
        SmartersLog.e("dashboard","called  headToDashboardActivity()")
        // A playlist without movies and series gets the retry/logout dialog instead.
        if (emptyMovies && emptySeriess) {
            showContentNotDownloadedDialog()
            return
        }
        try {
            // The coroutine runs on Main, so the dashboard intent is built only after the IO
            // status write has returned.
            lifecycleScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    CoroutinePerformDashboardHandoff.dashboardHandoffStep(this@ImportDataActivity)
                }
                try {
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                                SmartersLog.e("dashboard", "launching dashboard from import process")
                                val intent = Intent(
                                    this@ImportDataActivity,
                                    DashboardTVActivity::class.java
                                )
                                startActivity(intent)
                                finishAffinity()
                        },
                        500
                    )
                } catch (e: Exception) {

                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * OneStream form of getNextSeriessInfo. Every field changes only when the entry has a value,
     * and the request sends the series id and the token.
     */
    private fun getNextSeriessInfoOneStream() {

        if (lastAddedSeriessListOneStream[0].name != null) {
            currentSeriessInfoNameOneStream = lastAddedSeriessListOneStream[0].name ?: ""
        }
        if (lastAddedSeriessListOneStream[0].num != null) {
            currentSeriessNumOneStream =
                Common.parseIntZero(lastAddedSeriessListOneStream[0].num ?: "")
        }
        if (lastAddedSeriessListOneStream[0].seriessID != null) {
            currentSeriessInfoSeriessIDOneStream =
                lastAddedSeriessListOneStream[0].seriessID ?: ""
        }
        if (lastAddedSeriessListOneStream[0].tmdbID != null) {
            currentSeriessInfoTmdbIDOneStream =
                lastAddedSeriessListOneStream[0].tmdbID ?: ""
        }
        if (lastAddedSeriessListOneStream[0].cover != null) {
            currentSeriessInfoCoverOneStream = lastAddedSeriessListOneStream[0].cover ?: ""
        }
        if (lastAddedSeriessListOneStream[0].youTubeTrailer != null) {
            currentSeriessInfoTrailerOneStream =
                lastAddedSeriessListOneStream[0].youTubeTrailer ?: ""
        }

        if (lastAddedSeriessListOneStream[0].genre != null) {
            currentSeriessInfoGenreOneStream =
                lastAddedSeriessListOneStream[0].genre ?: ""
        }

        if (lastAddedSeriessListOneStream[0].releaseDate != null) {
            currentSeriessReleaseDateOneStream =
                lastAddedSeriessListOneStream[0].releaseDate ?: ""
        }

        if (lastAddedSeriessListOneStream[0].plot != null) {
            currentSeriessInfoPlotOneStream = lastAddedSeriessListOneStream[0].plot ?: ""

        }

        if (lastAddedSeriessListOneStream[0].cast != null) {
            currentSeriessInfoCastOneStream = lastAddedSeriessListOneStream[0].cast ?: ""
        }

        if (lastAddedSeriessListOneStream[0].rating != null) {
            currentSeriessInfoRatingOneStream = lastAddedSeriessListOneStream[0].rating ?: "0"
        }

        if (lastAddedSeriessListOneStream[0].director != null) {
            currentSeriessInfoDirectorOneStream = lastAddedSeriessListOneStream[0].director ?: ""
        }

        if (lastAddedSeriessListOneStream[0].backdrop != null) {
            currentSeriessInfoBackdropOneStream = lastAddedSeriessListOneStream[0].backdrop ?: ""
        }
        if (lastAddedSeriessListOneStream[0].last_modified != null) {
            currentSeriessInfoLastModifiedOneStream =
                lastAddedSeriessListOneStream[0].last_modified ?: ""
        }
        if (lastAddedSeriessListOneStream[0].episodeRunTime != null) {
            currentSeriessInfoEpisodeRuntimeOneStream =
                lastAddedSeriessListOneStream[0].episodeRunTime ?: ""
        }
        if (lastAddedSeriessListOneStream[0].categoryId != null) {
            currentSeriessInfoCategoryIDOneStream =
                lastAddedSeriessListOneStream[0].categoryId ?: ""
        }

        if (oneStreamToken.isNotEmpty()) {

            seriesPresenter?.getSeriessEpisodeInfoOneStream(
                currentSeriessInfoSeriessIDOneStream,
                oneStreamToken
            )

            lastAddedSeriessListOneStream.removeAt(index = 0)
        }

    }

    /**
     * The type strings are the keys that updateImportStatus uses later, so each stage updates its
     * own row. The rows are inserted at indexes 0 to 3 in this order.
     */
    private fun initImportStatusValues() {
        val importStatusInfoLive = ImportStatusModel()
        importStatusInfoLive.type = "live"
        importStatusInfoLive.status = AppConst.NOT_DOWNLOADED_STATUS
        importStatusInfoLive.date = ""
        importStatusInfoLive.sourceRef = ""

        val importStatusInfoMovies = ImportStatusModel()
        importStatusInfoMovies.type = "movies"
        importStatusInfoMovies.status = AppConst.NOT_DOWNLOADED_STATUS
        importStatusInfoMovies.date = ""
        importStatusInfoMovies.sourceRef = ""

        val importStatusInfoSeries = ImportStatusModel()
        importStatusInfoSeries.type = "series"
        importStatusInfoSeries.status = AppConst.NOT_DOWNLOADED_STATUS
        importStatusInfoSeries.date = ""
        importStatusInfoSeries.sourceRef = ""

        val importStatusInfoOtherContent = ImportStatusModel()
        importStatusInfoOtherContent.type = "all_content"
        importStatusInfoOtherContent.status = AppConst.NOT_DOWNLOADED_STATUS
        importStatusInfoOtherContent.date = ""
        importStatusInfoOtherContent.sourceRef = ""

        importStatusList.add(0, importStatusInfoLive)
        importStatusList.add(1, importStatusInfoMovies)
        importStatusList.add(2, importStatusInfoSeries)
        importStatusList.add(3, importStatusInfoOtherContent)

    }

    /**
     * Loads the preferences and credentials, opens the database handler and creates the five
     * presenters. It must run after context is set and before anything sends a request or touches
     * the database.
     */
    private fun initialize() {

        loginSharedPreferences = getSharedPreferences(
            AppConst.LOGIN_SHARED_PREFERENCE,
            Context.MODE_PRIVATE
        )
        settingsPreferencesSharedPref = getSharedPreferences(
            AppConst.SETTINGS_SHARED_PREFERENCE,
            Context.MODE_PRIVATE
        )
        // The error callbacks read the same preferences under settingsSharedPref.
        settingsSharedPref = settingsPreferencesSharedPref

        // A missing preference becomes "", and the username/password emptiness checks elsewhere
        // then skip the server requests.
        playlistName = loginSharedPreferences?.getString(
            AppConst.LOGIN_PREF_PLAYLIST_NAME,
            ""
        )?: ""
        username = loginSharedPreferences?.getString(
            AppConst.LOGIN_PREF_USERNAME,
            ""
        ) ?: ""
        password = loginSharedPreferences?.getString(
            AppConst.LOGIN_PREF_PASSWORD,
            ""
        ) ?: ""
        userID = Common.getUserID(context)

        liveStreamDBHandlerActivity = LiveStreamDBHandler(this@ImportDataActivity)
        playerApiPresenter = PlayerApiPresenter(context, this)
        tmdbAPIPresenter = SearchMoviesPresenter(this@ImportDataActivity, this)
        vodPresenter = VodPresenter(context, this)
        seriesPresenter = SeriessPresenter(context, this)
        searchTVShowsPresenter = SearchTVShowsPresenter(this@ImportDataActivity, this)

    }

    /**
     * Runs whether the live categories were saved, empty or failed, so a category problem never
     * stops the live streams request. The bar moves from 0 to 160 (16%).
     */
    private fun proceedFromLiveCategoryResponse() {
        SmartersLog.e("dashboard", "called proceedFromLiveCategoryResponse()")
        if (loginType == AppConst.TYPE_API) {

            if (username.isNotEmpty() && password.isNotEmpty()) {
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        // The bar moves when the delayed request goes out, not when the categories
                        // arrive.
                        updateProgressBar(0, 160)
                        playerApiPresenter?.getLiveStreams(username, password)

                    }, 1000
                )
            }

        } else if (loginType == AppConst.TYPE_ONESTREAM_API) {
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    updateProgressBar(0, 160)
                    playerApiPresenter?.getLiveStreamsOneStreamAPI(
                        oneStreamToken,
                    )

                }, 1000
            )
        }
    }

    /**
     * Records the live stage in the status table and in emptyLive, then requests the movie
     * categories one second later. The stage is set to "live" before updateProgressBar(160, 330),
     * so that reaching 330, the live end value, starts the live drawable fill.
     */
    private fun proceedFromLiveStreamsResponse(isDownloaded: Boolean) {

        SmartersLog.e("dashboard", "called proceedFromLiveStreamsResponse()")

        if (isDownloaded) {
            liveStreamDBHandlerActivity?.updateImportStatus("live",AppConst.DOWNLOADED_STATUS)
            emptyLive = false
        } else {
            liveStreamDBHandlerActivity?.updateImportStatus("live",AppConst.FAILED_STATUS)
            emptyLive = true
        }
        currentlyCompletedLive_Movies_Seriess = "live"
        updateProgressBar(160, 330)
        if (loginType == AppConst.TYPE_API) {
            if (username.isNotEmpty() && password.isNotEmpty()) {
                Handler(Looper.getMainLooper()).postDelayed({
                    playerApiPresenter?.getVODStreamCat(username, password)
                }, 1000)
            }
        } else if (loginType == AppConst.TYPE_ONESTREAM_API){
            Handler(Looper.getMainLooper()).postDelayed({
                playerApiPresenter?.getVODStreamCatOneStream(oneStreamToken)
            }, 1000)
        }
    }

    /**
     * Runs whether the series categories were saved, empty or failed. It moves the bar from 660 to
     * 780 and requests the series streams a second later.
     */
    private fun proceedFromSeriessCategoryResponse() {
        SmartersLog.e("dashboard", "proceedFromSeriessCategoryResponse()")

        if (loginType == AppConst.TYPE_API){
            updateProgressBar(660, 780)
            if (username.isNotEmpty() && password.isNotEmpty()) {
                Handler(Looper.getMainLooper()).postDelayed({
                    playerApiPresenter?.getSeriessStream(username, password)
                }, 1000)
            }
        } else if (loginType == AppConst.TYPE_ONESTREAM_API){
            updateProgressBar(660, 780)
            Handler(Looper.getMainLooper()).postDelayed({
                playerApiPresenter?.getSeriessStreamOneStream(oneStreamToken)
            }, 1000)
        }
    }

    /**
     * When series were saved, the bar moves to 940 and the per-series stage starts. Otherwise, a
     * second later, series are marked failed and the bar runs to 1000 so the series drawable
     * fills. The dashboard handoff then runs, and it shows the no-content dialog if movies were
     * empty too.
     */
    private fun proceedFromSeriessStreamsResponse(isDownloaded: Boolean) {
        SmartersLog.e("dashboard", "called  proceedFromSeriessStreamsResponse()")
        currentlyCompletedLive_Movies_Seriess = "series"
        if (isDownloaded) {
            emptySeriess = false
            liveStreamDBHandlerActivity?.updateImportStatus("series",AppConst.DOWNLOADED_STATUS)
            updateProgressBar(780, 940)

            if (loginType == AppConst.TYPE_API){
                if (username.isNotEmpty() && password.isNotEmpty()) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        startSeriessInfoRequest()
                    }, 1000)
                }
            } else if (loginType == AppConst.TYPE_ONESTREAM_API){
                // The OneStream path starts the series info at once, without the 1000 ms delay
                // that the API path uses.
                startSeriessInfoRequestOneStream()
            }

        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                emptySeriess = true
                liveStreamDBHandlerActivity?.updateImportStatus("series",AppConst.FAILED_STATUS)
                updateProgressBar(780, 1000)
                // Holds the main thread for 500 ms before the handoff.
                Thread.sleep(500)
                headToDashboardActivity()
            }, 1000)
        }
    }

    /**
     * Called after each Xtream series reply has been handled. It waits one second, then takes the
     * next series, or ends the stage when the queue is empty.
     */
    private fun proceedFromSeriessInfo() {
        SmartersLog.e("dashboard", "called proceedFromSeriessInfo()")
        Handler(Looper.getMainLooper()).postDelayed({
            if (lastAddedSeriessListXtreamCodes.size > 0) {
                getNextSeriessInfo()
            } else {
                allSeriessInfoFetchedSuccessfully()
            }
        }, 1000)
    }


    /**
     * Runs whether the movie categories were saved, empty or failed. It moves the bar from 330 to
     * 450 and requests the movie streams a second later.
     */
    private fun proceedFromMovieCategoryResponse() {
        SmartersLog.e("dashboard", " called proceedFromMovieCategoryResponse")

        if (loginType == AppConst.TYPE_API) {
            if (username.isNotEmpty() && password.isNotEmpty()) {
                Handler(Looper.getMainLooper()).postDelayed({
                    updateProgressBar(330, 450)
                    playerApiPresenter?.getVODStreams(username, password)
                }, 1000)
            }
        } else if (loginType == AppConst.TYPE_ONESTREAM_API){
            Handler(Looper.getMainLooper()).postDelayed({
                updateProgressBar(330, 450)
                playerApiPresenter?.getVODStreamsOneStream(oneStreamToken)
            }, 1000)
        }
    }

    /**
     * On success, the bar goes to 600 and the per-movie stage starts a second later. On failure,
     * the bar jumps to 660, the movies end value, so the movies drawable fills, and the series
     * stage starts without any movie details.
     */
    private fun proceedFromMovieStreamsResponse(isDownloaded: Boolean) {

        SmartersLog.e("dashboard", "called proceedFromMovieStreamsResponse()")
        currentlyCompletedLive_Movies_Seriess = "movies"

        if (isDownloaded) {

            liveStreamDBHandlerActivity?.updateImportStatus("movies",AppConst.DOWNLOADED_STATUS)
            emptyMovies = false

            updateProgressBar(450, 600)

            if (loginType == AppConst.TYPE_API) {
                if (username.isNotEmpty() && password.isNotEmpty()) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        startMoviesInfoRequest()
                    }, 1000)
                }
            } else if (loginType == AppConst.TYPE_ONESTREAM_API){
                Handler(Looper.getMainLooper()).postDelayed({
                    startMoviesInfoRequestOneStreamAPI()
                }, 1000)
            }

        } else {
            liveStreamDBHandlerActivity?.updateImportStatus("movies",AppConst.FAILED_STATUS)
            emptyMovies = true

            updateProgressBar(450, 660)

            getSeriessCategories()
        }

    }

    /**
     * Called after each Xtream movie reply. It waits one second, then takes the next movie or
     * closes the stage.
     */
    private fun proceedFromVodInfo() {
        SmartersLog.e("dashboard", "called proceedFromVodInfo()")
        Handler(Looper.getMainLooper()).postDelayed({
            if (lastAddedMoviesListXtreamCodes.size > 0) {
                getNextMoviesInfo()
            } else {
                allMoviesInfoFetchedSuccessfully()
            }
        }, 1000)
    }

    /**
     * OneStream form of proceedFromVodInfo, reading the OneStream queue.
     */
    private fun proceedFromVodInfoOneStream() {
        Handler(Looper.getMainLooper()).postDelayed({
            if (lastAddedMoviesListOneStream.size > 0) {
                getNextMoviesInfoOneStreamAPI()
            } else {
                allMoviesInfoFetchedSuccessfully()
            }
        }, 1000)
    }

    /**
     * OneStream form of proceedFromSeriessInfo, reading the OneStream queue.
     */
    private fun proceedFromSeriessInfoOneStream() {
        Handler(Looper.getMainLooper()).postDelayed({
            if (lastAddedSeriessListOneStream.size > 0) {
                getNextSeriessInfoOneStream()
            } else {
                allSeriessInfoFetchedSuccessfully()
            }
        }, 1000)
    }

    /**
     * Used after logout. After 500 ms it opens RoutingActivity with a fade scene transition that
     * shares the logo view under the name "fade", then finishes this screen.
     */
    internal fun proceedToRoutingActivity() {
        Handler(Looper.getMainLooper()).postDelayed({
            window.enterTransition = Fade()
            val intent = Intent(context, RoutingActivity::class.java)
            val activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this, binding?.ivLogo!!, "fade")
            startActivity(intent, activityOptionsCompat.toBundle())
            finish()
        }, 500)
    }


    /**
     * Parses one Xtream series-details reply and saves it. In a Main coroutine it first counts the
     * reply and moves the bar, then reads the release date and seasons, then saves on IO, then
     * calls proceedFromSeriessInfo. Each parse step swallows its own error, so the next series is
     * still requested after a bad reply. The outer catch covers only a failure before the
     * coroutine starts.
     */
    private fun seriesEpisodeInfoResponse(jsonElement: JsonElement?, tmdbMovieNameFilePath: String) {
        SmartersLog.e("dashboard", "called seriesEpisodeInfoResponse()")
        try {
            // Cleared before the coroutine starts, so this series' seasons begin from an empty
            // list.
            seasonsArray.clear()

            lifecycleScope.launch(Dispatchers.Main) {
                // Raised before the progress helper reads it, so the first reply maps to step 1.
                seriesRequestCountNumber++
                currentlyCompletedLive_Movies_Seriess = "series"
                updateProgressBarForSeriessInfo()

                // A null reply skips all parsing and saving, but the chain still moves on below.
                if (jsonElement != null) {
                    var jsonObject: JSONObject? = null
                    try {
                        jsonObject = JSONObject(jsonElement.toString())
                    } catch (e: java.lang.Exception) {
                    }


                    var jsonArrayEpisode: String? = null
                    try {
                        // The episodes value is kept as text here to tell an empty array "[]"
                        // apart from real content.
                        if (jsonObject != null && jsonObject.has("episodes")) {
                            jsonArrayEpisode = jsonObject.getString("episodes")
                        }


                    } catch (e: java.lang.Exception) {
                    }

                    var jsonObjectInfo: JSONObject? = null
                    try {
                        // Only an object-valued "info" is used; any other type leaves
                        // jsonObjectInfo null and the release date untouched
                        if (jsonObject != null && jsonObject.has("info") && jsonObject.get("info") is JSONObject) {
                            jsonObjectInfo = jsonObject.getJSONObject("info")
                        }
                    } catch (e: Exception) {

                    }

                    try {
                        // An empty releaseDate is stored as "N/A". A missing key leaves the field
                        // as the list gave it.
                        if (jsonObjectInfo != null && jsonObjectInfo.has("releaseDate")) {
                            currentSeriessReleaseDate = jsonObjectInfo.getString("releaseDate")
                            if (currentSeriessReleaseDate?.length == 0) {
                                currentSeriessReleaseDate = "N/A"
                            }
                        }
                    } catch (e: Exception) {


                    }
                    if (jsonArrayEpisode != null) {
                        if (jsonArrayEpisode != "[]") {
                            try {
                                // Episodes come either as an array of per-season arrays or as an
                                // object whose values are per-season arrays. The two blocks below
                                // each handle one form, and inner items that are not arrays are
                                // skipped.
                                if (jsonObject?.get("episodes") is JSONArray) {

                                    val jsonArrayEpisodes = jsonObject.getJSONArray("episodes")


                                    val seasonsLength = jsonArrayEpisodes.length()
                                    episdoeDetailsCallbacksList.clear()
                                    for (seasonIndex in 0 until seasonsLength) {

                                        if (jsonArrayEpisodes.get(seasonIndex) is JSONArray) {
                                            val jsonArraySeasonEpisodes =
                                                JSONArray(jsonArrayEpisodes.get(seasonIndex).toString())
                                            val seasonEpisodesLength = jsonArraySeasonEpisodes.length()
                                            episodeSetFromJson(
                                                jsonArraySeasonEpisodes,
                                                seasonEpisodesLength
                                            )

                                        }
                                    }


                                }
                            } catch (e: java.lang.Exception) {

                            }

                            try {
                                if (jsonObject?.get("episodes") is JSONObject) {

                                    val objEpisodes = jsonObject.getJSONObject("episodes")
                                    episdoeDetailsCallbacksList.clear()

                                    val keys = objEpisodes.keys()
                                    while (keys.hasNext()) {
                                        val key: String = keys.next()
                                        if (objEpisodes.get(key) is JSONArray) {


                                            val jsonArraySeasonEpisodes =
                                                JSONArray(objEpisodes.get(key).toString())
                                            val seasonEpisodesLength = jsonArraySeasonEpisodes.length()


                                            episodeSetFromJson(
                                                jsonArraySeasonEpisodes,
                                                seasonEpisodesLength
                                            )


                                        }
                                    }
                                }
                            } catch (e: java.lang.Exception) {

                            }
                        }
                    }
                    // Collects each season number once, in the order first seen, and leaves out
                    // -1. For example, episode seasons 1, 1, 2 and -1 give seasonsArray [1, 2].
                    if (episdoeDetailsCallbacksList.isNotEmpty()) {
                        for (v in 0 until episdoeDetailsCallbacksList.size) {
                            if (episdoeDetailsCallbacksList[v].seasonNumber != null && (episdoeDetailsCallbacksList[v].seasonNumber == null || episdoeDetailsCallbacksList[v].seasonNumber != -1) && !seasonsArray.contains(
                                    episdoeDetailsCallbacksList[v].seasonNumber
                                )
                            ) {
                                seasonsArray.add(episdoeDetailsCallbacksList[v].seasonNumber!!)
                            }
                        }
                    }

                    // The save gets the activity itself and the logo path. The current series
                    // fields and seasonsArray are already set when it runs.
                    withContext(Dispatchers.IO) {
                        seriesEpisodeInfoCoroutine(this@ImportDataActivity, tmdbMovieNameFilePath)
                    }
                }
                // Runs after the save has returned, so the next series request never overlaps this
                // series' save.
                proceedFromSeriessInfo()
            }
        } catch (e: java.lang.Exception) {
            // Reached only when starting the coroutine fails, so the queue still moves on.
            proceedFromSeriessInfo()
        }
    }

    /**
     * OneStream form of seriesEpisodeInfoResponse. Along with the seasons, it fills details the
     * list left empty from the info keys cover, youtube_trailer, genre, release_date, plot, cast,
     * rating, director, backdrop_path and tmdb_id. It then saves through
     * saveSeriesEpisodeInfoOneStream and moves on through proceedFromSeriessInfoOneStream.
     */
    private fun seriesEpisodeInfoResponseOneStream(
        jsonElement: JsonElement?, tmdbMovieNameFilePath: String
    ) {


        try {

            // Cleared before the coroutine starts, as in the Xtream parser.
            seasonsArray.clear()

            lifecycleScope.launch(Dispatchers.Main) {
                seriesRequestCountNumber++
                currentlyCompletedLive_Movies_Seriess = "series"
                updateProgressBarForSeriessInfoOneStream()

                if (jsonElement != null) {
                    var jsonObject: JSONObject? = null
                    try {
                        jsonObject = JSONObject(jsonElement.toString())
                    } catch (e: java.lang.Exception) {
                    }

                    var jsonArraySeason: String? = null
                    try {
                        if (jsonObject != null && jsonObject.has("seasons")) {
                            jsonArraySeason = jsonObject.getString("seasons")
                        }
                    } catch (e: java.lang.Exception) {
                    }

                    var jsonArrayEpisode: String? = null
                    try {
                        if (jsonObject != null && jsonObject.has("episodes")) {
                            jsonArrayEpisode = jsonObject.getString("episodes")
                        }


                    } catch (e: java.lang.Exception) {
                    }

                    var jsonObjectInfo: JSONObject? = null
                    try {
                        if (jsonObject != null && jsonObject.has("info") && jsonObject.get("info") is JSONObject) {
                            jsonObjectInfo = jsonObject.getJSONObject("info")
                        }
                    } catch (e: Exception) {

                    }

                    // Each detail is only taken from the response while it is still unset
                    try {
                        if (currentSeriessInfoCoverOneStream.isNullOrEmpty()) {
                            if (jsonObjectInfo?.getString("cover") != null) {
                                var value = jsonObjectInfo.getString("cover")
                                if (value == null) {
                                    value = ""
                                }
                                if (value.length > 0) {
                                    currentSeriessInfoCoverOneStream = value
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }

                    try {
                        if (currentSeriessInfoTrailerOneStream.isNullOrEmpty()) {
                            if (jsonObjectInfo != null && jsonObjectInfo.has("youtube_trailer")) {
                                var value = jsonObjectInfo.getString("youtube_trailer")
                                if (value == null) {
                                    value = ""
                                }
                                if (value.length > 0) {
                                    currentSeriessInfoTrailerOneStream = value
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }

                    try {
                        if (currentSeriessInfoGenreOneStream.isNullOrEmpty()) {
                            if (jsonObjectInfo != null && jsonObjectInfo.has("genre")) {
                                var value = jsonObjectInfo.getString("genre")
                                if (value == null) {
                                    value = ""
                                }
                                if (value.length > 0) {
                                    currentSeriessInfoGenreOneStream = value
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }
                    try {
                        if (currentSeriessReleaseDateOneStream.isNullOrEmpty()) {
                            if (jsonObjectInfo != null && jsonObjectInfo.has("release_date")) {
                                var value = jsonObjectInfo.getString("release_date")
                                if (value == null) {
                                    value = ""
                                }
                                if (value.length > 0) {
                                    currentSeriessReleaseDateOneStream = value
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }

                    try {
                        if (currentSeriessInfoPlotOneStream.isNullOrEmpty()) {
                            if (jsonObjectInfo != null && jsonObjectInfo.has("plot")) {

                                var value = jsonObjectInfo.getString("plot")
                                if (value == null) {
                                    value = ""
                                }
                                if (value.length > 0) {
                                    currentSeriessInfoPlotOneStream = value
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }

                    try {
                        if (currentSeriessInfoCastOneStream.isNullOrEmpty()) {
                            if (jsonObjectInfo != null && jsonObjectInfo.has("cast")) {

                                var value = jsonObjectInfo.getString("cast")
                                if (value == null) {
                                    value = ""
                                }
                                if (value.length > 0) {
                                    currentSeriessInfoCastOneStream = value
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }

                    try {
                        // A numeric rating is cut to a whole number, so 7.8 becomes "7". Any other
                        // value is used as its text.
                        if (currentSeriessInfoRatingOneStream.isNullOrEmpty()) {
                            if (jsonObjectInfo != null && jsonObjectInfo.has("rating")) {

                                var value: String? = null
                                if (jsonObjectInfo.get("rating") is Number) {
                                    value = (jsonObjectInfo.get("rating") as Number).toInt()
                                        .toString()
                                } else {
                                    value = jsonObjectInfo.get("rating").toString()
                                }

                                if (value.length > 0) {
                                    currentSeriessInfoRatingOneStream = value
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }

                    try {
                        if (currentSeriessInfoDirectorOneStream.isNullOrEmpty()) {
                            if (jsonObjectInfo != null && jsonObjectInfo.has("director")) {

                                var value = jsonObjectInfo.getString("director")
                                if (value == null) {
                                    value = ""
                                }
                                if (value.length > 0) {
                                    currentSeriessInfoDirectorOneStream = value
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }

                    try {
                        if (currentSeriessInfoBackdropOneStream.isNullOrEmpty()) {
                            if (jsonObjectInfo != null && jsonObjectInfo.has("backdrop_path")) {
                                val value =
                                    jsonObjectInfo.get("backdrop_path") as java.util.ArrayList<String>


                                if (value.isNotEmpty()) {


                                    currentSeriessInfoBackdropOneStream = value.get(0)
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }
                    try {
                        if (currentSeriessInfoTmdbIDOneStream.isNullOrEmpty()) {
                            if (jsonObjectInfo != null && jsonObjectInfo.has("tmdb_id")) {

                                var value: String? = null
                                // A numeric tmdb_id becomes its integer text, so 1399 is stored as
                                // "1399" and never as "1399.0".
                                if (jsonObjectInfo.get("tmdb_id") is Number) {
                                    value = (jsonObjectInfo.get("tmdb_id") as Number).toInt()
                                        .toString()
                                } else {
                                    value = jsonObjectInfo.get("tmdb_id").toString()
                                }

                                if (value.length > 0) {
                                    currentSeriessInfoTmdbIDOneStream = value
                                }
                            }
                        }
                    } catch (e: Exception) {

                    }

                    if (jsonArrayEpisode != null) {
                        if (jsonArrayEpisode != "[]") {
                            try {
                                if (jsonObject?.get("episodes") is JSONArray) {

                                    val jsonArrayEpisodes = jsonObject.getJSONArray("episodes")


                                    val seasonsLength = jsonArrayEpisodes.length()
                                    episdoeDetailsCallbacksList.clear()
                                    for (seasonIndex in 0 until seasonsLength) {

                                        if (jsonArrayEpisodes.get(seasonIndex) is JSONArray) {
                                            val jsonArraySeasonEpisodes =
                                                JSONArray(jsonArrayEpisodes.get(seasonIndex).toString())
                                            val seasonEpisodesLength = jsonArraySeasonEpisodes.length()
                                            episodeSetFromJson(
                                                jsonArraySeasonEpisodes,
                                                seasonEpisodesLength
                                            )

                                        }
                                    }


                                }
                            } catch (e: java.lang.Exception) {

                            }

                            try {
                                if (jsonObject?.get("episodes") is JSONObject) {

                                    val objEpisodes = jsonObject.getJSONObject("episodes")
                                    episdoeDetailsCallbacksList.clear()

                                    val keys = objEpisodes.keys()
                                    while (keys.hasNext()) {
                                        val key: String = keys.next()
                                        if (objEpisodes.get(key) is JSONArray) {


                                            val jsonArraySeasonEpisodes =
                                                JSONArray(objEpisodes.get(key).toString())
                                            val seasonEpisodesLength = jsonArraySeasonEpisodes.length()


                                            episodeSetFromJson(
                                                jsonArraySeasonEpisodes,
                                                seasonEpisodesLength
                                            )


                                        }
                                    }
                                }
                            } catch (e: java.lang.Exception) {

                            }
                        }
                    }
                    if (episdoeDetailsCallbacksList.isNotEmpty()) {
                        for (v in 0 until episdoeDetailsCallbacksList.size) {
                            if (episdoeDetailsCallbacksList[v].seasonNumber != null && (episdoeDetailsCallbacksList[v].seasonNumber == null || episdoeDetailsCallbacksList[v].seasonNumber != -1) && !seasonsArray.contains(
                                    episdoeDetailsCallbacksList[v].seasonNumber
                                )
                            ) {
                                seasonsArray.add(episdoeDetailsCallbacksList[v].seasonNumber!!)
                            }
                        }
                    }


                    withContext(Dispatchers.IO) {
                        saveSeriesEpisodeInfoOneStream(tmdbMovieNameFilePath)
                    }
                }
                // Runs after the save, or straight away for a null reply, so the OneStream queue
                // always gets its next step.
                proceedFromSeriessInfoOneStream()
            }
        } catch (e: java.lang.Exception) {
            proceedFromSeriessInfoOneStream()
        }
    }

    /**
     * Fallback for a failed Xtream series request. It stores a recent-info row from the list data,
     * then goes straight on to the next series or the end, because seriesError has already waited
     * one second. Errors inside are swallowed.
     */
    private fun recordSeriesError(importDataActivity: ImportDataActivity) {
        try {

            val recentMoviesInfoModel = RecentMoviesInfoModel()
            recentMoviesInfoModel.setName(importDataActivity.currentSeriessInfoName)
            recentMoviesInfoModel.setDirector(importDataActivity.currentSeriessInfoDirector)
            recentMoviesInfoModel.setBackdropPath(importDataActivity.currentSeriessInfoBackdrop)
            recentMoviesInfoModel.setCast(importDataActivity.currentSeriessInfoCast)
            recentMoviesInfoModel.setStreamID(importDataActivity.currentSeriessInfoSeriessID.toString())
            recentMoviesInfoModel.setDescription(importDataActivity.currentSeriessInfoPlot)
            recentMoviesInfoModel.setGenre(importDataActivity.currentSeriessInfoGenre)
            recentMoviesInfoModel.setCategoryID(importDataActivity.currentSeriessInfoCategoryID)
            recentMoviesInfoModel.setReleaseDate(importDataActivity.currentSeriessReleaseDate)
            recentMoviesInfoModel.setRating(importDataActivity.currentSeriessInfoRating)
            recentMoviesInfoModel.setType("series")
            recentMoviesInfoModel.setUrl(importDataActivity.currentMovieURL)
            // Seasons are set to 0, since no episode data was received for this series.
            recentMoviesInfoModel.setSeasons(0)
            recentMoviesInfoModel.setCover(importDataActivity.currentSeriessInfoCover)
            recentMoviesInfoModel.setLastModified(importDataActivity.currentSeriessInfoLastModified)
            recentMoviesInfoModel.setNum(importDataActivity.currentSeriessNum)

            // The row is filed under this user, like the rows saved from a successful reply.
            importDataActivity.liveStreamDBHandlerActivity?.addToRecentMoviesSeriessInfoTable(
                recentMoviesInfoModel,
                "user",
                importDataActivity.userID
            )

            if (importDataActivity.lastAddedSeriessListXtreamCodes.size > 0) {
                importDataActivity.getNextSeriessInfo()
            } else {
                importDataActivity.allSeriessInfoFetchedSuccessfully()
            }
        } catch (ignored: Exception) {
        }
    }


    /**
     * OneStream form of recordSeriesError. Its row also carries the trailer, tmdb id and episode
     * runtime, and it goes through the OneStream table method, which takes no user or id.
     */
    private fun recordSeriesErrorOneStream(importDataActivity: ImportDataActivity) {
        try {
            val recentMoviesInfoModel = RecentMoviesInfoModel()
            recentMoviesInfoModel.setName(importDataActivity.currentSeriessInfoNameOneStream)
            recentMoviesInfoModel.setDirector(importDataActivity.currentSeriessInfoDirectorOneStream)
            recentMoviesInfoModel.setBackdropPath(importDataActivity.currentSeriessInfoBackdropOneStream)
            recentMoviesInfoModel.setCast(importDataActivity.currentSeriessInfoCastOneStream)
            recentMoviesInfoModel.setStreamID(importDataActivity.currentSeriessInfoSeriessIDOneStream)
            recentMoviesInfoModel.setDescription(importDataActivity.currentSeriessInfoPlotOneStream)
            recentMoviesInfoModel.setGenre(importDataActivity.currentSeriessInfoGenreOneStream)
            recentMoviesInfoModel.setCategoryID(importDataActivity.currentSeriessInfoCategoryIDOneStream)
            recentMoviesInfoModel.setReleaseDate(importDataActivity.currentSeriessReleaseDateOneStream)
            recentMoviesInfoModel.setRating(importDataActivity.currentSeriessInfoRatingOneStream)
            recentMoviesInfoModel.setType("series")
            recentMoviesInfoModel.setSeasons(0)
            recentMoviesInfoModel.setCover(importDataActivity.currentSeriessInfoCoverOneStream)
            recentMoviesInfoModel.setYoutubeTrailer(importDataActivity.currentSeriessInfoTrailerOneStream)
            recentMoviesInfoModel.setLastModified(importDataActivity.currentSeriessInfoLastModifiedOneStream)
            recentMoviesInfoModel.setTmdbID(importDataActivity.currentSeriessInfoTmdbIDOneStream)
            recentMoviesInfoModel.setEpisodeRuntime(importDataActivity.currentSeriessInfoEpisodeRuntimeOneStream)
            recentMoviesInfoModel.setNum(importDataActivity.currentSeriessNumOneStream)

            importDataActivity.liveStreamDBHandlerActivity?.addToRecentMoviesSeriessInfoTableOneStream(
                recentMoviesInfoModel
            )

            if (importDataActivity.lastAddedSeriessListOneStream.size > 0) {
                importDataActivity.getNextSeriessInfoOneStream()
            } else {
                importDataActivity.allSeriessInfoFetchedSuccessfully()
            }
        } catch (ignore: Exception) {
        }
    }

    private fun showBackPressMessage() {
        Common.showToast(context, "Please wait...")
    }



    /**
     * Shows the retry/logout dialog over the shadow view. Touching outside it and pressing back do
     * not close it, so one of its buttons must be used.
     */
    private fun showContentNotDownloadedDialog() {
        binding?.viewDialogShadow?.visibility = View.VISIBLE
        val customDialogNoContentAvailable = CustomDialogNoContentAvailable(this)
        customDialogNoContentAvailable.setCanceledOnTouchOutside(false)
        customDialogNoContentAvailable.setCancelable(false)
        customDialogNoContentAvailable.show()
    }


    private fun startMoviesInfoRequest() {
        SmartersLog.e("dashboard", "called startMoviesInfoRequest()")
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) { fetchMoviesInfo() }
            // The list is read only after the IO fetch returns. An empty list closes the movie
            // stage and moves on to the series.
            if (lastAddedMoviesListXtreamCodes.size > 0) {
                getNextMoviesInfo()
            } else {
                updateProgressBar(600, 660)
                allMoviesInfoFetchedSuccessfully()
            }
         }
    }

    private fun startMoviesInfoRequestOneStreamAPI() {
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) { fetchMoviesInfoOneStreamAPI() }
            // This has the same rule as the Xtream path.
            if (lastAddedMoviesListOneStream.size > 0) {
                getNextMoviesInfoOneStreamAPI()
            } else {
                updateProgressBar(600, 660)
                allMoviesInfoFetchedSuccessfully()
            }
        }
    }



    /**
     * Loads the newest series into the queue on IO. It then asks for the first series or, when the
     * queue is empty, lets proceedFromSeriessInfo close the stage after its one-second wait.
     */
    private fun startSeriessInfoRequest() {
        SmartersLog.e("dashboard", "called  startSeriessInfoRequest()")
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) { loadLastAddedSeriess() }
            if (lastAddedSeriessListXtreamCodes.size <= 0) {
                proceedFromSeriessInfo()
            } else {
                getNextSeriessInfo()
            }
        }
    }

    /**
     * OneStream form of startSeriessInfoRequest.
     */
    private fun startSeriessInfoRequestOneStream() {
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) { loadLastAddedSeriessOneStream() }
            if (lastAddedSeriessListOneStream.size <= 0) {
                proceedFromSeriessInfoOneStream()
            } else {
                getNextSeriessInfoOneStream()
            }
        }
    }


    /**
     * Animates pbImport from startValue to endValue over one second and shows the value divided by
     * 10 as a percent, using integer division, so 945 shows "94%". The bar runs from 0 to 1000:
     * live ends at 330, movies at 660 and series at 1000.
     */
    private fun updateProgressBar(startValue: Int , endValue :Int) {
         val anim = ObjectAnimator.ofInt(
            binding?.pbImport, "progress",
            startValue, endValue
        )
        //Adding ValueAnimator.AnimatorUpdateListener to track changes
        anim.addUpdateListener { valueAnimator ->
            //Update TextView
            val animProgress = valueAnimator.animatedValue as Int
             binding?.tvProgressPercent?.text = (animProgress / 10).toString() + "%"
        }
        // When this call reaches the current stage's end value, an end listener restarts the
        // TimeAnimator from level 0, which fills that stage's drawable.
        if(currentlyCompletedLive_Movies_Seriess == "live"){
            if(endValue == 330){
                anim.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // The isRunning check keeps a fill that is already under way from being
                        // restarted at 0.
                        if (!mAnimator!!.isRunning()) {
                            //the animation is finished, start over
                            mCurrentLevel = 0
                            mAnimator?.start()
                        }
                    }
                })
            }
        }else if(currentlyCompletedLive_Movies_Seriess == "movies"){
            if(endValue == 660){
                anim.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        if (!mAnimator!!.isRunning()) {
                            //the animation is finished, start over
                            mCurrentLevel = 0
                            mAnimator?.start()
                        }
                    }
                })
            }
        }else if(currentlyCompletedLive_Movies_Seriess == "series"){
            if(endValue == 1000){
                anim.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        if (!mAnimator!!.isRunning()) {
                            //the animation is finished, start over
                            mCurrentLevel = 0
                            mAnimator?.start()
                        }
                    }
                })
            }
        }
        anim.setDuration(1000)
        //Calling start method to begin animating
        anim.start()
    }

    /**
     * Chooses the next movie-details step by moviesRequestCountNumber. Call n (1 to 6) moves the
     * bar from 600 + 10(n-1) by 10, or straight to 660 when the queue is already empty. For
     * example, the third reply moves it from 620 to 630 with movies left, or from 620 to 660 if it
     * was the last, which fills the movies drawable. Counts above 6 leave the bar where it is.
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

    /**
     * The same steps as updateProgressBarForMoviesInfo, checked against the OneStream queue.
     */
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
     * Series form of the step table. Call n (1 to 6) moves the bar from 940 + 10(n-1), and an
     * empty queue sends it to 1000, the series end value, which fills the series drawable.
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

    /**
     * The same series steps, checked against the OneStream queue.
     */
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

    /**
     * Fallback for a failed Xtream movie-details request. It stores a row with the list's name,
     * id, category, extension, cover, url and number and empty details, then takes the next movie
     * or closes the stage. Errors inside are swallowed.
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
            if (importDataActivity.lastAddedMoviesListXtreamCodes.size > 0) {
                importDataActivity.getNextMoviesInfo()
            } else {
                importDataActivity.allMoviesInfoFetchedSuccessfully()
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * OneStream form of vodInfoErrorAction. It keeps the list's tmdb id, adult flag and rating,
     * and saves through the OneStream table method.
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
     * Turns one Xtream movie-details reply into a recent-info row. In a Main coroutine it counts
     * the reply, moves the bar, reads each field in its own try, saves through saveVod on IO, then
     * calls proceedFromVodInfo for the next movie. A null reply goes straight to
     * proceedFromVodInfo.
     */
    private fun vodInfoResponse(callback: VodInfoCallback?, tmdbMovieNameFilePath: String?) {
        SmartersLog.e("dashboard", "called vodInfoResponse()")
        val response = callback

        try {
            if (response != null) {
                lifecycleScope.launch(Dispatchers.Main) {
                    moviesRequestCountNumber = moviesRequestCountNumber + 1

                    currentlyCompletedLive_Movies_Seriess = "movies"

                    updateProgressBarForMoviesInfo()

                    if (response.info != null) {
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
                                throw NullPointerException()
                            } else {
                                width = response.info?.video?.width!!
                            }
                        } catch (ignored: Exception) {

                        }

                        try {
                            // Each read below uses !! inside its own try, so a null field throws
                            // into the empty catch and keeps its "" default.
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

                        // A non-zero width is used. A zero width falls back to a non-zero coded
                        // width, and when both are zero no quality name is set. Int and Double
                        // widths both reach getVideoQualityName as Int.
                        if (width == 0 || width == 0.0) {
                            if (codedWidth == 0 || codedWidth == 0.0) {

                            } else {
                                widthToReturn = codedWidth
                            }
                        } else {
                            widthToReturn = width
                        }

                        if (widthToReturn != null) {     // if width or codedWidth is not null
                            if (widthToReturn is Double) {     // if widthDouble
                                videoQualityName =
                                    Common.getVideoQualityName(
                                        widthToReturn.toInt()
                                    )
                            } else if (widthToReturn is Int) {     // if width
                                videoQualityName = Common.getVideoQualityName(
                                    widthToReturn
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
                            // For example, 5400 seconds gives 1 hour and round(1800 / 60) = 30
                            // minutes, so "1h 30m"; 2700 seconds gives "45m".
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

                        // The backdrop list is used only if the cast succeeds; otherwise it stays
                        // empty.
                        try {
                            if (response.info?.backdropPath != null) {
                                backdropPathArrayList =
                                    (response.info?.backdropPath as ArrayList<String?>?)!!
                            }
                        } catch (ignored: Exception) {

                        }

                        // One backdrop is picked at random, so repeated imports can store
                        // different backdrops for the same movie. An empty list leaves "".
                        try {
                            if (backdropPathArrayList.size > 0) {
                                backdropPathSingle =
                                    backdropPathArrayList!![Random().nextInt(backdropPathArrayList!!.size)]!!
                            }
                        } catch (ignored: java.lang.Exception) {

                        }

                        // The !! checks hold here, because each local starts as "" and is only
                        // ever given a non-null value.
                        withContext(Dispatchers.IO) {
                            saveVod(
                                director!!,
                                backdropPathSingle.toString(),
                                cast!!,
                                description!!,
                                genre!!,
                                releaseDate!!,
                                youTubeTrailer!!,
                                rating!!,
                                duration!!,
                                durationInSeconds,
                                videoQualityName!!,
                                audioChannelLayout!!,
                                tmdbMovieNameFilePath ?: ""
                            )
                        }
                    }

                    // Reached whether or not info was present, so a reply without info still moves
                    // the queue on.
                    proceedFromVodInfo()

                }
            } else {

                // A null reply neither raises moviesRequestCountNumber nor moves the bar.
                proceedFromVodInfo()

            }

        } catch (ignored: java.lang.Exception) {

            proceedFromVodInfo()

        }

    }


    /**
     * OneStream form of vodInfoResponse. It counts the reply, moves the bar, saves through
     * RecentMovieInfoSaver on IO when info is present, and then asks for the next movie.
     */
    private fun vodInfoResponseOneStream(vodInfoCallback: VODSingleStreamInfoCallback?, tmdbMovieNameFilePath : String) {
        try {
            if (vodInfoCallback != null) {
                lifecycleScope.launch(Dispatchers.Main) {
                    moviesRequestCountNumber++
                    currentlyCompletedLive_Movies_Seriess = "movies"
                    updateProgressBarForMoviesInfoOneStream()
                    if (vodInfoCallback.info != null) {
                        withContext(Dispatchers.IO) {
                            RecentMovieInfoSaver(this@ImportDataActivity, vodInfoCallback, tmdbMovieNameFilePath).save()
                        }
                    }
                    proceedFromVodInfoOneStream()
                }
            } else {
                proceedFromVodInfoOneStream()
            }
        } catch (e: Exception) {
            proceedFromVodInfoOneStream()
        }
    }


    override fun getPerson(getPersonInfoCallback: TMDBPersonInfoCallback?) {


    }

    override fun getCasts(castCallback: TMDBCastsCallback?) {


    }

    override fun getCastImages(castCallback: TMDBCastsCallback?) {


    }

    override fun getGenre(getGenre: TMDBGenreCallback?) {


    }

    override fun getMovieInfo(getMovieInfoCallback: SearchTMDBMoviesCallback?) {

    }

    /**
     * Reply to the TMDB movie logo request. The first logo's file path, or "" when there is none,
     * goes with the held details reply to the response step that calledFrom names; any value other
     * than "player_api" means OneStream. Errors fall back to an empty path, so the movie is still
     * saved.
     */
    override fun getMovieImages(searchTMDBMovieImageCallback: TMDBMovieImageCallback?) {

        try {
            if (!searchTMDBMovieImageCallback?.logos.isNullOrEmpty()) {
                val tmdbMovieNameFilePath = if (searchTMDBMovieImageCallback != null && searchTMDBMovieImageCallback.logos != null && searchTMDBMovieImageCallback.logos!!.size < 0) {
                    ""
                } else {
                    searchTMDBMovieImageCallback?.logos?.get(0)?.filePath.toString()
                }
                if (calledFrom == "player_api") {
                    vodInfoResponse(tempVodInfoCallback,tmdbMovieNameFilePath)
                } else {
                    vodInfoResponseOneStream(tempVodInfoCallbackOneStream,tmdbMovieNameFilePath)
                }
            } else {
                if (calledFrom == "player_api") {
                    vodInfoResponse(tempVodInfoCallback,"")
                } else {
                    vodInfoResponseOneStream(tempVodInfoCallbackOneStream,"")
                }
            }
        } catch (e: Exception) {
            if (calledFrom == "player_api") {
                vodInfoResponse(tempVodInfoCallback,"")
            } else {
                vodInfoResponseOneStream(tempVodInfoCallbackOneStream,"")
            }
        }

    }

    /**
     * A failed logo lookup still saves the movie, only without a logo path.
     */
    override fun getMovieImagesFailed() {

        if (calledFrom == "player_api") {
            vodInfoResponse(tempVodInfoCallback,"")
        } else {
            vodInfoResponseOneStream(tempVodInfoCallbackOneStream,"")
        }
    }


    override fun atStart() {
    }

    override fun atProcess() {
    }


    /**
     * Saves the Xtream live streams on IO, runs Common's EPG install check, then records the stage
     * from the save result. An empty or null list counts as a failed live stage.
     */
    override fun getLiveStreams(response: List<LiveStreamsCallback>?) {

        SmartersLog.e("dashboard", "getLiveStreams response")
        if (!response.isNullOrEmpty()) {
            SmartersLog.e("dashboard", "getLiveStreams available")
            lifecycleScope.launch(Dispatchers.Main) {
                // The IO block sets the flag and this coroutine reads it after withContext
                // returns.
                val isSuccessful = Ref.BooleanRef()
                withContext(Dispatchers.IO) {
                    saveLiveStreams(response, isSuccessful)
                }
                Common.installEPGIfRequired(context)

                if (isSuccessful.element) {
                    proceedFromLiveStreamsResponse(true)
                } else {
                    proceedFromLiveStreamsResponse(false)
                }

            }
        } else {
            SmartersLog.e("dashboard", "getLiveStreams empty")
            proceedFromLiveStreamsResponse(false)
        }
    }

    /**
     * OneStream form of getLiveStreams, without the EPG step.
     */
    override fun getLiveStreamsOneStreamAPI(liveStreamsOneStreamAPI: LiveStreamsCallbackOneStreamAPI?) {

        if (liveStreamsOneStreamAPI != null && !liveStreamsOneStreamAPI.liveStreamsList.isNullOrEmpty()) {
            lifecycleScope.launch(Dispatchers.Main) {
                val isSuccessful = Ref.BooleanRef()
                withContext(Dispatchers.IO) {
                    saveLiveStreamsOneStream(isSuccessful, liveStreamsOneStreamAPI)
                }

                if (isSuccessful.element) {
                    proceedFromLiveStreamsResponse(true)
                } else {
                    proceedFromLiveStreamsResponse(false)
                }

            }
        } else {
            proceedFromLiveStreamsResponse(false)
        }
    }

    /**
     * A failed request is handled like an empty list, so the chain still moves on to movies.
     */
    override fun getLiveStreamFailed(failedMsg: String?) {

        proceedFromLiveStreamsResponse(false)

    }


    /**
     * Saves the categories when there are any. The chain goes on to the live streams in every
     * case.
     */
    override fun getLiveStreamCategories(response: List<LiveStreamCategoriesCallback>?) {


        SmartersLog.e("dashboard", "getLiveStreamCategories response success")
        if (!response.isNullOrEmpty()) {
            SmartersLog.e("dashboard", "getLiveStreamCategories response available")
            lifecycleScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    saveLiveStreamCategories(response)
                }
                SmartersLog.e("dashboard", "getLiveStreamCategories added to database")

                proceedFromLiveCategoryResponse()

            }
        } else {
            SmartersLog.e("dashboard", "getLiveStreamCategories response empty")

            proceedFromLiveCategoryResponse()

        }
    }

    override fun getLiveStreamCategoriesOneStream(liveStreamCategoriesCallback: LiveStreamCategoriesCallbackOneStream?) {

        if (liveStreamCategoriesCallback != null && !liveStreamCategoriesCallback.categoryList.isNullOrEmpty()) {
            lifecycleScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    saveLiveStreamCategoriesOneStream(liveStreamCategoriesCallback)
                }

                proceedFromLiveCategoryResponse()

            }
        } else {
            proceedFromLiveCategoryResponse()
        }
    }

    override fun getLiveStreamCatFailed(failedMsg: String?) {

        proceedFromLiveCategoryResponse()

    }


    /**
     * Reads the first size objects of the array. If the count exceeds the array length,
     * or an object has no "season" key, the exception is swallowed: entries added before the
     * failing index stay in the list and the rest are dropped. The list is never cleared here, so
     * repeated calls keep appending.
     */
    fun episodeSetFromJson(jsonArrayEpisode: JSONArray, size: Int) {
        try {

            for (k in 0 until size) {
                val jsonObjectEpisode = jsonArrayEpisode.getJSONObject(k)
                val getEpisdoeDetailsCallback = GetEpisdoeDetailsCallback()
                getEpisdoeDetailsCallback.seasonNumber =
                    if (jsonObjectEpisode.getInt("season") != -1) jsonObjectEpisode.getInt("season") else -1
                episdoeDetailsCallbacksList.add(getEpisdoeDetailsCallback)
            }
        } catch (_: Exception) {
        }
    }


    /**
     * Saves the series categories through getSeriessCategoriesCoroutine on IO when there are any,
     * then moves on to the series streams either way.
     */
    override fun getSeriessCategories(response: List<GetSeriessStreamCategoriesCallback>?) {
        SmartersLog.e("dashboard", "called getSeriessCategories()")
        if (!response.isNullOrEmpty()) {
            SmartersLog.e("dashboard", "called getSeriessCategories not empty")
            lifecycleScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    getSeriessCategoriesCoroutine(this@ImportDataActivity, response)
                }
                this@ImportDataActivity.proceedFromSeriessCategoryResponse()
            }
        } else {
            SmartersLog.e("dashboard", "called getSeriessCategories empty")
            this@ImportDataActivity.proceedFromSeriessCategoryResponse()
        }
    }

    override fun getSeriessCategoriesOneStream(response: LiveStreamCategoriesCallbackOneStream?) {
        if (response != null && !response.categoryList.isNullOrEmpty()) {
            lifecycleScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    getSeriessCategoriesOneStreamCoroutine(this@ImportDataActivity, response)
                }
                this@ImportDataActivity.proceedFromSeriessCategoryResponse()
            }
        } else {
            this@ImportDataActivity.proceedFromSeriessCategoryResponse()
        }
    }

    /**
     * Keeps the episodes reply and looks for info.tmdb. With a TMDB id, the series logo is
     * requested and getSeriessImages resumes. Without one, TMDB is searched by the series name,
     * and getTVShowsInfo or onFailed resumes. Any parse error leaves the id empty.
     */
    override fun getSeriessEpisodeInfo(seriesEpisodeInfoResponse: JsonElement?) {
        SmartersLog.e("dashboard", "called  getSeriessEpisodeInfo()")
        var tmdbID = ""
        // Kept in the field, because the reply is parsed only after the TMDB lookup answers.
        jsonElementResponse = seriesEpisodeInfoResponse
        try {
            tmdbID =
                if (jsonElementResponse != null) {
                    val jsonObjectResponse = JSONObject(jsonElementResponse.toString())
                    if (jsonObjectResponse.has("info") && jsonObjectResponse["info"] is JSONObject) {
                        val jsonObjectInfo = jsonObjectResponse.getJSONObject("info") ?: JSONObject()
                        if (jsonObjectInfo.has("tmdb")) jsonObjectInfo.getString("tmdb") else ""
                    } else ""
                } else ""
        } catch (e: Exception) {
        }

        if (tmdbID.isNotEmpty()) {
            SmartersLog.e("dashboard", "tmdbID not empty")
            if (searchTVShowsPresenter != null) {
                // calledFrom tells getSeriessImages which parser to resume.
                calledFrom = "player_api"
                searchTVShowsPresenter?.getSeriessImages(tmdbID)
            }
        } else {
            SmartersLog.e("dashboard", "tmdbID empty")
            // The name search reply arrives at getTVShowsInfo, or at onFailed on error.
            searchTVShowsPresenter?.getTVShowsInfo(currentSeriessInfoName)
        }
    }

    /**
     * OneStream form of getSeriessEpisodeInfo. A tmdb_id sends a logo request; without one, the
     * reply is parsed at once with no logo and no name search.
     */
    override fun getSeriessEpisodeInfoOneStream(seriesEpisodeInfoResponse: JsonElement?) {
        var tmdbID = ""
        jsonElementResponse = seriesEpisodeInfoResponse
        try {
            tmdbID =
                if (jsonElementResponse != null) {
                    val jsonObjectResponse = JSONObject(jsonElementResponse.toString())
                    if (jsonObjectResponse.has("info") && jsonObjectResponse["info"] is JSONObject) {
                        val jsonObjectInfo = jsonObjectResponse.getJSONObject("info") ?: JSONObject()
                        if (jsonObjectInfo.has("tmdb_id")) {
                            if (jsonObjectInfo["tmdb_id"] is Number) (jsonObjectInfo["tmdb_id"] as Number).toInt().toString()
                            else jsonObjectInfo["tmdb_id"].toString()
                        } else ""
                    } else ""
                } else ""
        } catch (e: Exception) {
        }

        if (tmdbID.isNotEmpty()) {
            if (searchTVShowsPresenter != null) {
                calledFrom = "one_stream_api"
                searchTVShowsPresenter?.getSeriessImages(tmdbID)
            }
        } else {
            seriesEpisodeInfoResponseOneStream(jsonElementResponse, "")
        }
    }

    /**
     * Reply to the series logo request. The first logo's file path, or "" when there are no logos,
     * goes with the held reply to the parser that calledFrom names.
     */
    override fun getSeriessImages(response: TMDBMovieImageCallback?) {
        SmartersLog.e("dashboard", "called getSeriessImages()")
        try {
            val image =
                if (response != null && !response.logos.isNullOrEmpty()) {
                    val logos = response.logos
                    if (logos != null && logos.size < 0) {
                        ""
                    } else logos?.get(0)?.filePath
                } else ""


            if (calledFrom == "player_api") seriesEpisodeInfoResponse(
                jsonElementResponse,
                image.toString()
            )
            else seriesEpisodeInfoResponseOneStream(jsonElementResponse, image.toString())
        } catch (ex: java.lang.Exception) {
            if (calledFrom == "player_api") seriesEpisodeInfoResponse(jsonElementResponse, "")
            else seriesEpisodeInfoResponseOneStream(jsonElementResponse, "")
        }
    }

    override fun getTVShowsGenreAndDirector(response: TMDBTVShowsInfoCallback?) {
    }

    override fun getTVShowCasts(response: TMDBCastsCallback?) {
    }

    override fun getSeriessImagesFailed() {
        SmartersLog.e("dashboard", "called getSeriessImagesFailed()")
        if (calledFrom == "player_api") seriesEpisodeInfoResponse(jsonElementResponse, "")
        else seriesEpisodeInfoResponseOneStream(jsonElementResponse, "")
    }

    override fun getSeriessStreamCatFailed(error: String?) {
        proceedFromSeriessCategoryResponse()
    }

    /**
     * Saves the series streams on IO and records the stage from the save flag. An empty or null
     * list counts as a failed series stage.
     */
    override fun getSeriessStreams(getSeriessStream: MutableList<GetSeriessStreamCallback>?) {
        SmartersLog.e("dashboard", "called getSeriessStreams()")
        if (!getSeriessStream.isNullOrEmpty()) {
            SmartersLog.e("dashboard", " getSeriessStreams not empty")
            lifecycleScope.launch(Dispatchers.Main) {
                val seriesStreamsSaved = Ref.BooleanRef()
                withContext(Dispatchers.IO) {
                    getSeriessStreamsCoroutine(this@ImportDataActivity, getSeriessStream, seriesStreamsSaved)
                }
                if (seriesStreamsSaved.element) {
                    this@ImportDataActivity.proceedFromSeriessStreamsResponse(true)
                } else {
                    this@ImportDataActivity.proceedFromSeriessStreamsResponse(false)
                }
            }
        } else {
            SmartersLog.e("dashboard", " getSeriessStreams empty")
            this@ImportDataActivity.proceedFromSeriessStreamsResponse(false)
        }
    }

    override fun getSeriessStreamsFailed(error: String?) {
        proceedFromSeriessStreamsResponse(false)
    }

    /**
     * OneStream form of getSeriessStreams.
     */
    override fun getSeriessStreamsOneStreamAPI(getSeriessStream: GetSeriessStreamCallbackOneStream?) {
        if (getSeriessStream != null && !getSeriessStream.seriessStreamsList.isNullOrEmpty()) {
            lifecycleScope.launch(Dispatchers.Main) {
                val seriesStreamsSaved = Ref.BooleanRef()
                withContext(Dispatchers.IO) {
                    getSeriessStreamsOneStreamApiCoroutine(this@ImportDataActivity, seriesStreamsSaved, getSeriessStream)
                }
                if (seriesStreamsSaved.element) {
                    this@ImportDataActivity.proceedFromSeriessStreamsResponse(true)
                } else {
                    this@ImportDataActivity.proceedFromSeriessStreamsResponse(false)
                }
            }
        } else {
            proceedFromSeriessStreamsResponse(false)
        }
    }


    // Uses the single search result, or else the first result whose name or original name
    // equals the current series name, to load the series images from TMDB.
    override fun getTVShowsInfo(tvShowSearch: SearchTMDBTVShowsCallback?) {
        SmartersLog.e("dashboard", "called getTVShowsInfo()")
        try {
            var tmdbTvShowId: String? = null
            var hasTmdbId = false
            // A single result is taken as the match without comparing names.
            if (tvShowSearch?.totalResults != null &&
                tvShowSearch.totalResults == 1 && tvShowSearch.results != null &&
                tvShowSearch.results?.get(0) != null
            ) {
                tmdbTvShowId = tvShowSearch.results?.get(0)?.id.toString()
                hasTmdbId = true
            }
            // With several results, the first whose name or original name equals the series name
            // exactly, case included, is used. No match, or no results at all, parses the held
            // reply with no logo.
            if (!hasTmdbId && tvShowSearch?.totalResults != null &&
                tvShowSearch.totalResults != null && tvShowSearch.totalResults!! > 1
            ) {
                if (tvShowSearch.results != null) {
                    var i = 0
                    val searchTMDBTVShowsCallbackResultsSize = tvShowSearch.results?.size ?: 0
                    while (i < searchTMDBTVShowsCallbackResultsSize) {
                        SmartersLog.e(
                            "dashboard",
                            "looping searchTMDBTVShowsCallback.getResults() with index: $i "
                        )
                        if ((tvShowSearch.results?.get(i)?.name
                                .equals(currentSeriessInfoName)
                                    || tvShowSearch.results?.get(i)?.originalName
                                .equals(currentSeriessInfoName))
                        ) {
                            tmdbTvShowId = tvShowSearch.results?.get(i)?.id.toString()
                            hasTmdbId = true
                            break
                        }
                        i++
                    }
                }
            }
            if (hasTmdbId) {
                calledFrom = "player_api"
                // The logo reply comes back to getSeriessImages, which parses the held reply.
                searchTVShowsPresenter?.getSeriessImages(tmdbTvShowId)
                return
            }
            seriesEpisodeInfoResponse(jsonElementResponse, "")
        } catch (_: Exception) {
            seriesEpisodeInfoResponse(jsonElementResponse, "")
        }
    }

    override fun getTrailer(tvShowSearch: TMDBTrailerCallback?) {
    }

    override fun getTrailerTVShows(tvShowSearch: TMDBTrailerCallback?) {
    }

    override fun getVODStreamCatFailed(response: String?) {
        proceedFromMovieCategoryResponse()
    }

    /**
     * Saves the movie categories on IO, keeping a copy in moviesCategoriesList, then moves on to
     * the movie streams either way.
     */
    override fun getVODStreamCategories(vodCategories: List<VodCategoriesCallback>?) {
        SmartersLog.e("dashboard", " called getVODStreamCategories()")
        if (vodCategories != null && vodCategories.isNotEmpty()) {
            SmartersLog.e("dashboard", " getVODStreamCategories not empty")
            lifecycleScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    loadVodStreamCategories(vodCategories)
                }
                proceedFromMovieCategoryResponse()
            }
        } else {
            SmartersLog.e("dashboard", " getVODStreamCategories empty")
            proceedFromMovieCategoryResponse()
        }
    }

    override fun getVODStreamCategoriesOneStream(vodCategories: LiveStreamCategoriesCallbackOneStream?) {
        if (vodCategories != null && vodCategories.categoryList != null && vodCategories.categoryList!!.isNotEmpty()) {
            lifecycleScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    loadVodStreamCategoriesOneStream(vodCategories)
                }
                proceedFromMovieCategoryResponse()
            }
        } else {
            proceedFromMovieCategoryResponse()
        }
    }

    /**
     * Saves the movie streams on IO and passes the save result on. An empty or null list counts as
     * a failed movie stage.
     */
    override fun getVODStreams(vodCallback: List<VodStreamsCallback>?) {
        SmartersLog.e("dashboard", "called getVODStreams()")
        if (vodCallback != null && vodCallback.isNotEmpty()) {
            SmartersLog.e("dashboard", "getVODStreams not empty")
            lifecycleScope.launch(Dispatchers.Main) {
                val isSaved = Ref.BooleanRef()
                withContext(Dispatchers.IO) {
                    loadVodStreams(vodCallback, isSaved)
                }
                if (isSaved.element) {
                    proceedFromMovieStreamsResponse(true)
                } else {
                    proceedFromMovieStreamsResponse(false)
                }
            }
        } else {
            SmartersLog.e("dashboard", "getVODStreams mepty")
            proceedFromMovieStreamsResponse(false)
        }
    }

    override fun getVODStreamsFailed(response: String?) {
        proceedFromMovieStreamsResponse(false)
    }

    override fun getVODStreamsOneStreamAPI(vodCallback: VodStreamsCallbackOneStream?) {
        if (vodCallback != null && vodCallback.vodStreamsList != null && vodCallback.vodStreamsList!!.isNotEmpty()) {
            lifecycleScope.launch(Dispatchers.Main) {
                val isSaved = Ref.BooleanRef()
                withContext(Dispatchers.IO) {
                    loadVodStreamsOneStreamAPI(isSaved, vodCallback)
                }
                if (isSaved.element) {
                    proceedFromMovieStreamsResponse(true)
                } else {
                    proceedFromMovieStreamsResponse(false)
                }
            }
        } else {
            proceedFromMovieStreamsResponse(false)
        }
    }

    fun hideShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.GONE
    }

    /**
     * Called on every frame while mAnimator runs. It sets the current stage's drawable to
     * mCurrentLevel, then raises the level by 400, up to 10,000. The drawable reaches 10,000 on
     * the 26th frame, and the next frame cancels the animator.
     */
    override fun onTimeUpdate(animation: TimeAnimator, totalTime: Long, deltaTime: Long) {
        when (currentlyCompletedLive_Movies_Seriess) {
            "live" -> {
                mClipDrawableLive?.level = mCurrentLevel
                if (mCurrentLevel >= MAX_LEVEL) {
                    mAnimator?.cancel()
                    return
                }
                // increase the clip level by some value during the animation
                mCurrentLevel += LEVEL_INCREMENT
                // clip level can only take values between 0 and 10,000
                mCurrentLevel = min(MAX_LEVEL, mCurrentLevel)
            }

            "movies" -> {
                mClipDrawableMovies?.level = mCurrentLevel
                if (mCurrentLevel >= MAX_LEVEL) {
                    mAnimator?.cancel()
                    return
                }
                // increase the clip level by some value during the animation
                mCurrentLevel += LEVEL_INCREMENT
                // clip level can only take values between 0 and 10,000
                mCurrentLevel = min(MAX_LEVEL, mCurrentLevel)
            }

            "series" -> {
                mClipDrawableSeriess?.level = mCurrentLevel
                if (mCurrentLevel >= MAX_LEVEL) {
                    mAnimator?.cancel()
                    return
                }
                // increase the clip level by some value during the animation
                mCurrentLevel += LEVEL_INCREMENT
                // clip level can only take values between 0 and 10,000
                mCurrentLevel = min(MAX_LEVEL, mCurrentLevel)
            }
        }
    }

    override fun onFailed(error: String?) {
        // Only the TMDB name search of a series reports here; that series goes on without a logo.
        seriesEpisodeInfoResponse(jsonElementResponse, "")
    }

    override fun onFinish() {

    }

    /**
     * Failed Xtream series request. It counts the failure and moves the bar, then after one second
     * writes SERIES_IS_DOWNLOADED_COMPLETELY once the count reaches the number of series
     * categories, and stores the fallback row.
     */
    override fun seriesError(error: String?) {
        seriesRequestCountNumber += 1
        currentlyCompletedLive_Movies_Seriess = "series"
        updateProgressBarForSeriessInfo()
        val activity=this
        Handler(Looper.getMainLooper()).postDelayed({
            // The count includes successful replies too. With 3 categories, for example, the flag
            // is written on an error once 3 or more series have been counted.
            if(seriesRequestCountNumber>=seriesCategoriesList.size && settingsSharedPref!=null)
            {
                settingsSharedPref!!.edit().putString(AppConst.SERIES_IS_DOWNLOADED_COMPLETELY, AppConst.SERIES_IS_DOWNLOADED_COMPLETELY).apply()
            }
            // A fallback row is stored and the queue goes on to the next series or the end.
            recordSeriesError(activity)
        }, 1000)
    }

    override fun seriesErrorOneStream(error: String?) {
        seriesRequestCountNumber += 1
        currentlyCompletedLive_Movies_Seriess = "series"
        updateProgressBarForSeriessInfoOneStream()
        val activity=this
        Handler(Looper.getMainLooper()).postDelayed({
            // The OneStream completion check compares against the OneStream category list.
            if(seriesRequestCountNumber>=oneStreamSeriessCategoriesNameAndIDList.size && settingsSharedPref!=null)
            {
                settingsSharedPref!!.edit().putString(AppConst.SERIES_IS_DOWNLOADED_COMPLETELY, AppConst.SERIES_IS_DOWNLOADED_COMPLETELY).apply()
            }
            recordSeriesErrorOneStream(activity)
        }, 1000)

    }

    override fun onResume() {
        super.onResume()
        Common.logFirebaseAnalytics("Import data Screen","ImportDataActivity")
    }

    /**
     * The order matters: context is set before initialize, which needs it; initialize runs before
     * the database is used; the drawables and animator exist before any progress call; and the
     * first request goes out only after the EPG source and worker checks.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding= ActivityImportDataBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        context=this@ImportDataActivity
        loginType = Common.getCurrentAPPType(this) ?: ""
        try {
            firebaseDBReference = FirebaseDatabase.getInstance().reference
            rootNode = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
        } catch (e: Exception) {
        }
        // Only the OneStream app type reads a token; for the API type it stays "".
        if (Common.getCurrentAPPType(context).equals(AppConst.TYPE_ONESTREAM_API))
            oneStreamToken = Common.getOneStreamToken(context)

        initialize()
        // Each stage view's background is a layer list whose clip_drawable layer is the fill;
        // level 0 shows it empty.
        val backgroundLive = binding?.vLiveDone?.background as LayerDrawable
        val backgroundMovies = binding?.vMoviesDone?.background as LayerDrawable
        val backgroundSeriess = binding?.vSeriessDone?.background as LayerDrawable
        // get the backgrounds' drawable
        mClipDrawableLive = backgroundLive
            .findDrawableByLayerId(R.id.clip_drawable) as ClipDrawable
        mClipDrawableMovies = backgroundMovies
            .findDrawableByLayerId(R.id.clip_drawable) as ClipDrawable
        mClipDrawableSeriess = backgroundSeriess
            .findDrawableByLayerId(R.id.clip_drawable) as ClipDrawable
        mClipDrawableLive?.level = 0
        mClipDrawableMovies?.level = 0
        mClipDrawableSeriess?.level = 0
        mAnimator = TimeAnimator()
        mAnimator!!.setTimeListener(this)

        checkPlaylistDownloadedStatus()

        // Recent info, if any exists, will be deleted
        clearRecentInfoTable()

        // This local userID hides the field of the same name; both come from Common.getUserID.
        val userID:Int = Common.getUserID(context)
        var panelXMLEPGURL:String=""
        // Add the panel EPG source when there is none yet
        if(liveStreamDBHandlerActivity?.getPanelEPGSource(userID)!! == 0) {
            // The panel EPG address is built for the login type: from the credentials for the API
            // type, or from the token for OneStream.
            if (Common.getCurrentAPPType(context).equals(AppConst.TYPE_API)) {
                panelXMLEPGURL = Common.getUrlEPG(context)!! + "xmltv.php?username=" + username + "&password=" + password
            }else if(Common.getCurrentAPPType(context).equals(AppConst.TYPE_ONESTREAM_API))
            {
                panelXMLEPGURL =
                    Common.getFormattedURL(context) + "play/b2c/v1/xml-epg?token=" + oneStreamToken
            }
            // The source is stored under the playlist name as a panel source.
            liveStreamDBHandlerActivity?.addEPGSource(playlistName,AppConst.EPG_SOURCE_TYPE_PANEL,panelXMLEPGURL, "1")
        }

        cancelIfCurrentPlaylistIsScheduledPlaylist()
        getLiveTVCategories()

        handleBackPress()
    }

    /**
     * Keeps the details reply and reads its tmdb_id. With an id, the TMDB logo request goes out,
     * and getMovieImages or getMovieImagesFailed resumes with the kept reply; without one, the
     * reply is saved at once with no logo.
     */
    override fun vodInfo(callback: VodInfoCallback?) {
        tempVodInfoCallback=callback
        var tmdbID ="";
        try{
            tmdbID = if(callback!=null && callback.info!=null) callback.info?.tmdb_id.toString() else ""
        }
        catch (_:Exception)
        {
        }
        if(tmdbID.isNotEmpty()) {
            if (tmdbAPIPresenter!=null) {
                calledFrom="player_api"
                tmdbAPIPresenter?.getMovieImages(tmdbID)
            }
        }
        else
        {
            vodInfoResponse(callback, "")
        }
    }

    /**
     * OneStream form of vodInfo, with calledFrom set to "one_stream_api".
     */
    override fun vodInfoOneStream(callback: VODSingleStreamInfoCallback?) {
        tempVodInfoCallbackOneStream=callback
        var tmdbID ="";
        try{
            tmdbID = if(callback!=null && callback.info!=null) callback.info?.tmdbID.toString() else ""
        }
        catch (_:Exception)
        {
        }
        if(tmdbID.isNotEmpty()) {
            if (tmdbAPIPresenter!=null) {
                calledFrom="one_stream_api"
                tmdbAPIPresenter?.getMovieImages(tmdbID)
            }
        }
        else
        {
            vodInfoResponseOneStream(callback, "")
        }
    }

    /**
     * Failed Xtream movie request. It counts the failure and moves the bar, then after one second
     * writes MOVIES_IS_DOWNLOADED_COMPLETELY once the count reaches the number of movie
     * categories, stores the fallback row and moves on.
     */
    override fun vodInfoError(error: String?) {
        moviesRequestCountNumber += 1
        currentlyCompletedLive_Movies_Seriess = "movies"
        updateProgressBarForMoviesInfo()
        val activity=this
        Handler(Looper.getMainLooper()).postDelayed({
            if(moviesRequestCountNumber>=moviesCategoriesList.size && settingsSharedPref!=null)
            {
                settingsSharedPref!!.edit().putString(AppConst.MOVIES_IS_DOWNLOADED_COMPLETELY, AppConst.MOVIES_IS_DOWNLOADED_COMPLETELY).apply()
            }
            vodInfoErrorAction(activity)
        }, 1000)

    }

    override fun vodInfoErrorOneStream(error: String?) {
        moviesRequestCountNumber += 1
        currentlyCompletedLive_Movies_Seriess = "movies"
        updateProgressBarForMoviesInfoOneStream()
        val activity=this
        Handler(Looper.getMainLooper()).postDelayed({
            // The OneStream check compares the count with the OneStream movie category list
            // instead.
            if(moviesRequestCountNumber>=oneStreamMoviesCategoriesNameAndIDList.size && settingsSharedPref!=null)
            {
                settingsSharedPref!!.edit().putString(AppConst.MOVIES_IS_DOWNLOADED_COMPLETELY, AppConst.MOVIES_IS_DOWNLOADED_COMPLETELY).apply()
            }
            vodInfoErrorOneStreamAction(activity)
        }, 1000)

    }

    fun showShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.VISIBLE
    }

    /**
     * Retry/logout dialog for a playlist that has neither movies nor series.
     */
    inner class CustomDialogNoContentAvailable(private val c: Activity) : Dialog(c){
        var btnRetry:LinearLayout? = null
        var btnLogout:LinearLayout? = null
        var tvMessage: TextView? = null
        var tvTitle: TextView? = null
        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.custom_layout_no_content_available)
            btnRetry=findViewById(R.id.btn_retry)
            btnLogout=findViewById(R.id.btn_logout)
            tvMessage=findViewById(R.id.tv_message)
            tvTitle=findViewById(R.id.tv_title)
            tvMessage?.text=getString(R.string.you_playlist_does_not_have_any_movie_or_series_do_you_want_to_import_it_again)
            tvTitle?.text=getString(R.string.playlist_is_empty)

            btnRetry?.requestFocus()

            // Retry resets the bar, the label and all three fills, then starts the chain again
            // from the live categories.
            btnRetry?.setOnClickListener {
                binding?.pbImport?.progress=0
                binding?.tvProgressPercent?.text="0%"
                mCurrentLevel = 0
                mClipDrawableLive?.level = 0
                mClipDrawableMovies?.level = 0
                mClipDrawableSeriess?.level = 0
                dismiss()
                binding?.viewDialogShadow?.visibility=View.GONE
                getLiveTVCategories()
            }

            btnLogout?.setOnClickListener {

                // The user's rows go first, while the app type they are filed under is still set
                clearUserDataInDialog(this@ImportDataActivity)
                // Clear saved login and settings values
                loginSharedPreferences?.edit()?.clear()?.apply()
                // Both preference files are emptied, so initialize would read blank credentials on
                // a later import.
                settingsPreferencesSharedPref?.edit()?.clear()?.apply()
                lifecycleScope.launch(Dispatchers.Main) {
                    try {
                        Common.setViewedContentURL(context,"")
                        // The app type, playlist name and viewed URL are blanked in Common as
                        // well. The catch leads to the same exit, so a failure in these setters
                        // still closes the dialog and leaves the screen.
                        Common.setCurrentAPPType(context,"")
                        Common.setPlaylistName(context,"")

                        proceedAfterCleanupSessions(this@ImportDataActivity,this@CustomDialogNoContentAvailable)
                    } catch (e: Exception) {
                        proceedAfterCleanupSessions(this@ImportDataActivity,this@CustomDialogNoContentAvailable)
                    }
                }
            }
        }
    }

    /**
     * Ends a logout from the no-content dialog: closes it and its shadow, then opens RoutingActivity.
     */
    private fun proceedAfterCleanupSessions(
        activity: ImportDataActivity, dialog: CustomDialogNoContentAvailable
    ) {
        dialog.dismiss()
        activity.hideShadowBehindDialog()
        activity.proceedToRoutingActivity()
    }

    /**
     * Empties one of this user's tables, then refills it; isSaved, when given, tells whether the
     * add reported success. Errors are swallowed, so a failed save leaves isSaved false.
     */
    private fun replaceRows(
        isSaved: Ref.BooleanRef?,
        empty: LiveStreamDBHandler.() -> Unit,
        add: LiveStreamDBHandler.() -> Any?
    ) {
        // Without a database handler nothing runs, and isSaved keeps its value, which is false for
        // a fresh BooleanRef.
        val handler = liveStreamDBHandlerActivity ?: return
        try {
            handler.empty()
            val added = handler.add()
            // Only a Boolean true counts as saved. Any other return, such as a number or Unit,
            // leaves isSaved false.
            isSaved?.element = added == true
        } catch (_: Exception) {
        }
    }

    /**
     * Each save pairs the empty step and the add step of one table. The category saves pass no
     * flag, since the chain goes on regardless of their result.
     */
    private fun saveLiveStreamCategories(list: List<LiveStreamCategoriesCallback>) =
        replaceRows(null, { makeEmptyLiveCategory(userID, loginType, "user") }) {
            addLiveCategories(list, "user", userID)
        }

    private fun saveLiveStreamCategoriesOneStream(callback: LiveStreamCategoriesCallbackOneStream) =
        replaceRows(null, { makeEmptyLiveCategory(userID, loginType, "user") }) {
            addLiveCategoriesOneStream(callback.categoryList)
        }

    private fun saveLiveStreams(list: List<LiveStreamsCallback>, isSaved: Ref.BooleanRef) =
        replaceRows(isSaved, { makeEmptyLiveStreams(userID, loginType, "user") }) {
            addAllLiveStreams(list, "user", userID)
        }

    private fun saveLiveStreamsOneStream(
        isSaved: Ref.BooleanRef, callback: LiveStreamsCallbackOneStreamAPI
    ) = replaceRows(isSaved, { makeEmptyLiveStreams(userID, loginType, "user") }) {
        addAllLiveStreamsOneStreamAPI(callback.liveStreamsList)
    }

    /**
     * Keeps a copy of the categories for vodInfoError's count check, then replaces the table.
     */
    private fun loadVodStreamCategories(list: List<VodCategoriesCallback>) {
        moviesCategoriesList.clear()
        moviesCategoriesList.addAll(list)
        replaceRows(null, { makeEmptyMovieCategory(userID, loginType, "user") }) {
            addMovieCategories(list, "user", userID)
        }
    }

    private fun loadVodStreamCategoriesOneStream(callback: LiveStreamCategoriesCallbackOneStream) {
        oneStreamMoviesCategoriesNameAndIDList.clear()
        // A null category list leaves the copy empty.
        oneStreamMoviesCategoriesNameAndIDList.addAll(callback.categoryList ?: emptyList())
        replaceRows(null, { makeEmptyMovieCategory(userID, loginType, "user") }) {
            addMovieCategoriesOneStream(callback.categoryList)
        }
    }

    private fun loadVodStreams(list: List<VodStreamsCallback>, isSaved: Ref.BooleanRef) =
        replaceRows(isSaved, { makeEmptyVODStreams(userID, loginType, "user") }) {
            addAllVODStreams(list, "user", userID)
        }

    private fun loadVodStreamsOneStreamAPI(isSaved: Ref.BooleanRef, callback: VodStreamsCallbackOneStream) =
        replaceRows(isSaved, { makeEmptyVODStreams(userID, loginType, "user") }) {
            addAllVODStreamsOneStreamAPI(callback.vodStreamsList)
        }

    // The newest movies become the queue of the movie-info stage; on failure the list is kept.
    private fun fetchMoviesInfo() {
        try {
            lastAddedMoviesListXtreamCodes =
                liveStreamDBHandlerActivity?.getLastAddedMovies("user", userID)!!
        } catch (_: Exception) {
        }
    }

    private fun fetchMoviesInfoOneStreamAPI() {
        try {
            lastAddedMoviesListOneStream =
                liveStreamDBHandlerActivity?.getLastAddedMoviesOneStream("user", userID)!!
        } catch (_: Exception) {
        }
    }

    /**
     * Builds the recent-info row for one OneStream movie on the IO dispatcher. Values from the
     * list win: cover, tmdb id, genre, rating, adult flag, category, stream id, name and link are
     * taken from the reply only when the activity's field is still empty, and they are written
     * back to the activity. Each read has its own try, so a bad field leaves its default.
     */
    class RecentMovieInfoSaver(
        private val activity: ImportDataActivity,
        private val callback: VODSingleStreamInfoCallback,
        private val tmdbMovieNameFilePath: String
    ) {
        fun save() {
            //Add to database
            try {
                if (activity.currentMovieCoverOneStream.isEmpty()) {
                    val cover = callback.info?.movieImage ?: ""
                    if (cover.isNotEmpty())
                        activity.currentMovieCoverOneStream = cover
                }
            } catch (e: java.lang.Exception) {
            }
            try {
                if (activity.currentMovieInfoTMDBIDOneStream.isEmpty()) {
                    val tmdb = (callback.info?.tmdbID ?: "").toString()
                    if (tmdb.isNotEmpty())
                        activity.currentMovieInfoTMDBIDOneStream = tmdb
                }
            } catch (e: java.lang.Exception) {
            }
            var bgPoster = ""
            try {
                // The single backdrop is preferred; the first entry of backdropPath is used only
                // when it is empty.
                bgPoster = callback.info?.backdrop ?: ""
                try {
                    if (bgPoster.isEmpty()) {
                        val tempbgPoster = callback.info?.backdropPath ?: ArrayList()
                        if (tempbgPoster.isNotEmpty())
                            bgPoster = tempbgPoster[0]
                    }
                } catch (e: java.lang.Exception) {
                }
            } catch (e: java.lang.Exception) {
            }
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
                // durationSecs is taken as text, and a missing value gives "".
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
                        // Only the first category id is kept.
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
                // For example, durationSecs "5400" gives "1h 30m". A value that is not a number
                // makes toFloat throw, so the text stays as read.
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
                    // The mp4 link is preferred and mkv is the fallback. With neither, the field
                    // stays as it was.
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

            // The row combines the values read here with the activity fields merged above, and
            // carries the TMDB logo path.
            val recentMoviesSeriesInfoModelMovie = RecentMoviesInfoModel()
            recentMoviesSeriesInfoModelMovie.name = activity.currentMovieInfoNameOneStream
            recentMoviesSeriesInfoModelMovie.director = director
            recentMoviesSeriesInfoModelMovie.backdropPath = bgPoster
            recentMoviesSeriesInfoModelMovie.cast = cast
            recentMoviesSeriesInfoModelMovie.streamID = activity.currentMovieInfoStreamIDOneStream
            recentMoviesSeriesInfoModelMovie.description = desc
            recentMoviesSeriesInfoModelMovie.genre = activity.currentMovieInfoGenreOneStream
            recentMoviesSeriesInfoModelMovie.tmdbID = activity.currentMovieInfoTMDBIDOneStream
            recentMoviesSeriesInfoModelMovie.isAdult = activity.currentMovieInfoIsAdultOneStream
            recentMoviesSeriesInfoModelMovie.categoryID =
                activity.currentMovieInfoCategoryIDOneStream
            recentMoviesSeriesInfoModelMovie.releaseDate = releaseDate
            recentMoviesSeriesInfoModelMovie.youtubeTrailer = youtubeTrailer
            recentMoviesSeriesInfoModelMovie.rating = activity.currentMovieInfoRatingOneStream
            recentMoviesSeriesInfoModelMovie.duration = duration
            recentMoviesSeriesInfoModelMovie.type = "movie"
            recentMoviesSeriesInfoModelMovie.cover = activity.currentMovieCoverOneStream
            recentMoviesSeriesInfoModelMovie.url = activity.currentMovieInfoLinksOneStream
            recentMoviesSeriesInfoModelMovie.num = activity.currentMovieNumOneStream
            recentMoviesSeriesInfoModelMovie.tmdbMovieNameFilePath = tmdbMovieNameFilePath

            activity.liveStreamDBHandlerActivity?.addToRecentMoviesSeriessInfoTableOneStream(
                recentMoviesSeriesInfoModelMovie
            )
        }
    }
}

/**
 * The last import step before the dashboard opens: the whole content is marked as downloaded.
 */
object CoroutinePerformDashboardHandoff {
    /**
     * Called on the IO dispatcher from headToDashboardActivity, before the dashboard opens.
     */
    fun dashboardHandoffStep(activity: ImportDataActivity) {
        activity.liveStreamDBHandlerActivity?.updateImportStatus("all_content", AppConst.DOWNLOADED_STATUS)
    }
}
