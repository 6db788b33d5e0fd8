package com.ralvaro.smartersprotv.activity

import android.animation.TimeAnimator
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope

import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.callback.VODSingleStreamInfoCallback
import com.ralvaro.smartersprotv.callback.VodInfoCallback
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.databinding.ActivityImportDataBinding
import com.ralvaro.smartersprotv.interfaces.PlayerApiInterface
import com.ralvaro.smartersprotv.interfaces.SearchMoviesInterface
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.interfaces.VodInterface
import com.ralvaro.smartersprotv.presenter.SearchMoviesPresenter
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.min

/**
 * Runs the import screen. Live, movies and series are fetched in turn, and one TimeAnimator fills
 * a clip bar for whichever section finished last.
 */
class ImportDataActivity : BaseActivity(), TimeAnimator.TimeListener,PlayerApiInterface,VodInterface,SeriessInterface,
    SearchMoviesInterface,SearchTVShowsInterface {

    var binding :ActivityImportDataBinding? = null
    lateinit var context: Context
    private lateinit var calledFrom:String
    var emptyLive = false
    var emptyMovies = false
    var emptySeriess = false
    /**
     * These count requests that have ended, including failed ones. A section counts as done once
     * its counter reaches the size of its category list.
     */
    private var moviesRequestCountNumber = 0
    private var seriesRequestCountNumber = 0

    /**
     * Only the bar named by currentlyCompletedLive_Movies_Seriess advances. Any other value leaves
     * every bar unchanged. mCurrentLevel is shared, so it has to be reset before the next bar
     * starts.
     */
    override fun onTimeUpdate(animation: TimeAnimator, totalTime: Long, deltaTime: Long) {
        when (currentlyCompletedLive_Movies_Seriess) {
            "live" -> {
                // The level is applied before the limit check, so the clamped final value is drawn
                // before the animator stops.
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

    }

    override fun onFinish() {

    }

    /**
     * A failed series request still counts as finished, so the series step can complete even when
     * some categories fail.
     */
    override fun seriesError(error: String?) {
        seriesRequestCountNumber += 1
        currentlyCompletedLive_Movies_Seriess = "series"
        updateProgressBarForSeriessInfo()
        val activity=this
        // Runs one second later on the main thread, so the check sees the counter after any
        // callbacks that arrive in the meantime.
        Handler(Looper.getMainLooper()).postDelayed({
            // The completed flag is written only when settingsSharedPref exists. The steps below
            // run either way.
            if(seriesRequestCountNumber>=seriesCategoriesList.size && settingsSharedPref!=null)
            {
                settingsSharedPref!!.edit().putString(AppConst.SERIES_IS_DOWNLOADED_COMPLETELY, AppConst.SERIES_IS_DOWNLOADED_COMPLETELY).apply()
            }
            if(seriesRequestCountNumber>=seriesCategoriesList.size) {
                // The series info fetch runs on its own thread. seriesErrorDelayed is called right
                // after start() and does not wait for it to finish.
                val threadGetSeriessInfoFromPlayerAPI = Thread {
                    seriessInfoForAllSeriessFromPlayerAPI
                }
                threadGetSeriessInfoFromPlayerAPI.start()
                seriesErrorDelayed(activity)

            }
        }, 1000)
    }

    override fun seriesErrorOneStream(error: String?) {
        seriesRequestCountNumber += 1
        currentlyCompletedLive_Movies_Seriess = "series"
        updateProgressBarForSeriessInfoOneStream()
        val activity=this
        Handler(Looper.getMainLooper()).postDelayed({
            if(seriesRequestCountNumber>=seriesCategoriesList.size && settingsSharedPref!=null)
            {
                settingsSharedPref!!.edit().putString(AppConst.SERIES_IS_DOWNLOADED_COMPLETELY, AppConst.SERIES_IS_DOWNLOADED_COMPLETELY).apply()
            }
            // The OneStream flow continues only once the counter reaches the size of the OneStream
            // series category list.
            if(seriesRequestCountNumber>=oneStreamSeriessCategoriesNameAndIDList.size) {
                seriessinfoforallseriesfromoststreamapi
                seriesErrorOneStreamDelayed(activity)
            }
        }, 1000)

    }

    override fun onResume() {
        super.onResume()
        Common.logFirebaseAnalytics("Import data Screen","ImportDataActivity")
    }

    private var mAnimator: TimeAnimator? = null
    private val LEVEL_INCREMENT = 0
    private val MAX_LEVEL = 0
    private var mClipDrawableLive: ClipDrawable? = null
    private var mClipDrawableMovies: ClipDrawable? = null
    private var mClipDrawableSeriess: ClipDrawable? = null
    private var mCurrentLevel = 0
    private var loginType: String = ""
    private var loginSharedPreferences: SharedPreferences? = null
    private var settingsPreferencesSharedPref: SharedPreferences? = null
    private var rootNode: String = ""
    private var firebaseDBReference: DatabaseReference? = null
    private var liveStreamDBHandlerActivity: LiveStreamDBHandler? = null
    private var tmdbAPIPresenter: SearchMoviesPresenter? = null
    var episodeCover: String = ""
    private var tempVodInfoCallback: VodInfoCallback? = null
    private var tempVodInfoCallbackOneStream: VODSingleStreamInfoCallback? = null
    private var oneStreamToken:String = ""
    private var username: String = ""
    private var password: String = ""
    private var playlistName: String = ""
    /**
     * Holds "live", "movies" or "series" and chooses which bar onTimeUpdate fills.
     */
    private var currentlyCompletedLive_Movies_Seriess: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding= ActivityImportDataBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        context=this@ImportDataActivity
        loginType = Common.getCurrentAPPType(this) ?: ""
        // If Firebase setup fails, the error is swallowed. firebaseDBReference stays null and
        // rootNode stays empty.
        try {
            firebaseDBReference = FirebaseDatabase.getInstance().reference
            rootNode = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
        } catch (e: Exception) {
        }
        // The OneStream token is read only for that login type. Other types keep an empty token.
        if (Common.getCurrentAPPType(context).equals(AppConst.TYPE_ONESTREAM_API))
            oneStreamToken = Common.getOneStreamToken(context)

        initialize()
        // These casts require each view background to be a LayerDrawable with a clip_drawable
        // layer. Otherwise a ClassCastException is thrown.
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

        // The download status is checked before recent info is cleared and before any fetch
        // starts.
        checkPlaylistDownloadedStatus()

        // Recent info, if any exists, will be deleted
        clearRecentInfoTable()

        val userID:Int = Common.getUserID(context)
        var panelXMLEPGURL:String=""
        // Add the panel EPG source when there is none yet
        if(liveStreamDBHandlerActivity?.getPanelEPGSource(userID)!! == 0) {
            if (Common.getCurrentAPPType(context).equals(AppConst.TYPE_API)) {
                // For example, user "u" with password "p" gives the EPG base URL followed by
                // "xmltv.php?username=u&password=p".
                panelXMLEPGURL = Common.getUrlEPG(context)!! + "xmltv.php?username=" + username + "&password=" + password
            }else if(Common.getCurrentAPPType(context).equals(AppConst.TYPE_ONESTREAM_API))
            {
                panelXMLEPGURL =
                    Common.getFormattedURL(context) + "play/b2c/v1/xml-epg?token=" + oneStreamToken
            }
            // For login types other than the two above, the URL stays empty but the source is
            // still added.
            liveStreamDBHandlerActivity?.addEPGSource(playlistName,AppConst.EPG_SOURCE_TYPE_PANEL,panelXMLEPGURL, "1")
        }

        // Any scheduled playlist is cancelled before the live category fetch starts.
        cancelIfCurrentPlaylistIsScheduledPlaylist()
        getLiveTVCategories()

        handleBackPress()
    }

    /**
     * The callback is kept so the later TMDB images response can be paired with it. calledFrom
     * tells that response which stored callback to use.
     */
    override fun vodInfo(callback: VodInfoCallback?) {
        tempVodInfoCallback=callback
        var tmdbIdForActor ="";
        try{
            tmdbIdForActor = if(callback!=null && callback.info!=null) callback.info?.tmdb_id.toString() else ""
        }
        catch (_:Exception)
        {
        }
        // With no TMDB id, the info is processed at once with an empty image value.
        if(tmdbIdForActor.isNotEmpty()) {
            if (tmdbAPIPresenter!=null) {
                calledFrom="player_api"
                tmdbAPIPresenter?.getMovieImages(tmdbIdForActor)
            }
        }
        else
        {
            vodInfoResponse(callback, "")
        }
    }

    override fun vodInfoOneStream(callback: VODSingleStreamInfoCallback?) {
        tempVodInfoCallbackOneStream=callback
        var tmdbIdForActor ="";
        try{
            tmdbIdForActor = if(callback!=null && callback.info!=null) callback.info?.tmdbID.toString() else ""
        }
        catch (_:Exception)
        {
        }
        if(tmdbIdForActor.isNotEmpty()) {
            if (tmdbAPIPresenter!=null) {
                calledFrom="one_stream_api"
                tmdbAPIPresenter?.getMovieImages(tmdbIdForActor)
            }
        }
        else
        {
            vodInfoResponseOneStream(callback, "")
        }
    }

    /**
     * A failed movie request counts as finished. After the delay, processing always continues,
     * whether or not every category has been counted.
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
            vodInfoErrorDelayed(activity)
        }, 1000)

    }

    override fun vodInfoErrorOneStream(error: String?) {
        moviesRequestCountNumber += 1
        currentlyCompletedLive_Movies_Seriess = "movies"
        updateProgressBarForMoviesInfoOneStream()
        val activity=this
        Handler(Looper.getMainLooper()).postDelayed({
            // The OneStream movie completion check compares against the OneStream category list,
            // not moviesCategoriesList.
            if(moviesRequestCountNumber>=oneStreamMoviesCategoriesNameAndIDList.size && settingsSharedPref!=null)
            {
                settingsSharedPref!!.edit().putString(AppConst.MOVIES_IS_DOWNLOADED_COMPLETELY, AppConst.MOVIES_IS_DOWNLOADED_COMPLETELY).apply()
            }
            vodInfoErrorOneStreamDelayed(activity)
        }, 1000)

    }

    fun showShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.VISIBLE
    }

    /**
     * Shown when the playlist has no movies or series. Retry restarts the whole import, and Logout
     * clears the session.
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

            btnRetry?.setOnClickListener {
                // Progress text, shared level and all three bars are reset so the restarted import
                // starts from zero.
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

                // Clear saved login and settings values
                loginSharedPreferences?.edit()?.clear()?.apply()
                settingsPreferencesSharedPref?.edit()?.clear()?.apply()
                // proceedAfterCleanupSessions runs on both paths, so logout continues even if
                // resetting a stored value throws.
                lifecycleScope.launch(Dispatchers.Main) {
                    try {
                        Common.setViewedContentURL(context,"")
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
}
