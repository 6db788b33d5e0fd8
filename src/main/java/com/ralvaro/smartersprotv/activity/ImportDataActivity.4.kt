package com.ralvaro.smartersprotv.activity

import android.animation.TimeAnimator
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.transition.Fade
import androidx.core.app.ActivityOptionsCompat
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.databinding.ActivityImportDataBinding
import com.ralvaro.smartersprotv.interfaces.PlayerApiInterface
import com.ralvaro.smartersprotv.interfaces.SearchMoviesInterface
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.interfaces.VodInterface
import com.ralvaro.smartersprotv.model.LiveStreamsDBModel
import com.ralvaro.smartersprotv.model.SeriessDBModel
import com.ralvaro.smartersprotv.model.SeriessDBModelOneStream
import com.ralvaro.smartersprotv.model.VodStreamDBModelOneStream
import com.ralvaro.smartersprotv.presenter.PlayerApiPresenter
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.SmartersLog

/**
 * Runs the import as a chain: live, movie categories, movie streams, movie info, series
 * categories, series streams, series info. Each stage's callback starts the next one, mostly after
 * a 1000 ms delay on the main looper.
 */
class ImportDataActivity : BaseActivity(), TimeAnimator.TimeListener, PlayerApiInterface, VodInterface, SeriessInterface, SearchMoviesInterface, SearchTVShowsInterface {

    private var binding: ActivityImportDataBinding? = null
    var liveStreamDBHandlerActivity: LiveStreamDBHandler? = null
    private var playerApiPresenter: PlayerApiPresenter? = null

    private var username = ""
    private var password = ""
    /**
     * Each flag is true when its stage's download failed, and false when it succeeded.
     */
    private var emptyLive = false
    private var emptyMovies = false
    private var emptySeriess = false

    lateinit var lastAddedMoviesListXtreamCodes : ArrayList<LiveStreamsDBModel>
    lateinit var lastAddedSeriessListXtreamCodes : ArrayList<SeriessDBModel>

    lateinit var lastAddedMoviesListOneStream : ArrayList<VodStreamDBModelOneStream>
    lateinit var lastAddedSeriessListOneStream : ArrayList<SeriessDBModelOneStream>

    /**
     * Holds the last stage that finished: "live", "movies" or "series".
     */
    private lateinit var currentlyCompletedLive_Movies_Seriess: String
    private lateinit var oneStreamToken: String
    /**
     * Must be set before any proceed call. Values other than TYPE_API or TYPE_ONESTREAM_API do not
     * start a next request, so the chain stops.
     */
    lateinit var loginType: String

    /**
     * Records the live result either way, so movie categories are still requested after a failed
     * live download.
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
        // Progress values run on a 0 to 1000 scale. Live covers 160 to 330, movie categories 330
        // to 450, movie streams 450 to 600, series categories 660 to 780 and series streams 780 to
        // 940.
        updateProgressBar(160, 330)
        if (loginType == AppConst.TYPE_API) {
            // With an empty username or password, no next request is posted and the import stops
            // at this stage.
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
     * A failed series download ends the import here. Series info is skipped, and the bar is filled
     * to 1000 before heading to the dashboard.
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
                        allSeriessInfoFetchedSuccessfully()
                    }, 1000)
                }
            } else if (loginType == AppConst.TYPE_ONESTREAM_API){
                // The OneStream path finishes series at once, without the 1000 ms delay that the
                // API path uses.
                allSeriessInfoFetchedSuccessfully()
            }

        } else {
            Handler(Looper.getMainLooper()).postDelayed({
                emptySeriess = true
                liveStreamDBHandlerActivity?.updateImportStatus("series",AppConst.FAILED_STATUS)
                updateProgressBar(780, 1000)
                Thread.sleep(500)
                headToDashboardActivity()
            }, 1000)
        }
    }

    /**
     * Fetches series info one entry at a time. While lastAddedSeriessListXtreamCodes is non-empty
     * it goes on to the next entry; an empty list ends the series stage.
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
            // A failed movie download skips the movie info step. The bar jumps from 450 to 660 and
            // series categories are requested at once.
            liveStreamDBHandlerActivity?.updateImportStatus("movies",AppConst.FAILED_STATUS)
            emptyMovies = true

            updateProgressBar(450, 660)

            getSeriessCategories()
        }

    }

    /**
     * Same per-entry loop as the series info, driven by lastAddedMoviesListXtreamCodes.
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

    private fun proceedFromVodInfoOneStream() {
        Handler(Looper.getMainLooper()).postDelayed({
            if (lastAddedMoviesListOneStream.size > 0) {
                getNextMoviesInfoOneStreamAPI()
            } else {
                allMoviesInfoFetchedSuccessfully()
            }
        }, 1000)
    }

    private fun proceedFromSeriessInfoOneStream() {
        Handler(Looper.getMainLooper()).postDelayed({
            if (lastAddedSeriessListOneStream.size > 0) {
                getNextSeriessInfoOneStream()
            } else {
                allSeriessInfoFetchedSuccessfully()
            }
        }, 1000)
    }

    internal fun proceedToRoutingActivity() {
        Handler(Looper.getMainLooper()).postDelayed({
            window.enterTransition = Fade()
            val intent = Intent(context, RoutingActivity::class.java)
            // Shares ivLogo under the transition name "fade" with RoutingActivity. The !! throws
            // if binding is null when the delayed block runs.
            val activityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(this, binding?.ivLogo!!, "fade")
            startActivity(intent, activityOptionsCompat.toBundle())
        }, 500)
    }

}
