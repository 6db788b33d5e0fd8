package com.ralvaro.smartersprotv.activity

import android.animation.TimeAnimator
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.interfaces.PlayerApiInterface
import com.ralvaro.smartersprotv.interfaces.SearchMoviesInterface
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.interfaces.VodInterface
import com.ralvaro.smartersprotv.model.ImportStatusModel
import com.ralvaro.smartersprotv.model.SeriessDBModel
import com.ralvaro.smartersprotv.model.SeriessDBModelOneStream
import com.ralvaro.smartersprotv.presenter.PlayerApiPresenter
import com.ralvaro.smartersprotv.presenter.SearchMoviesPresenter
import com.ralvaro.smartersprotv.presenter.SearchTVShowsPresenter
import com.ralvaro.smartersprotv.presenter.SeriessPresenter
import com.ralvaro.smartersprotv.presenter.VodPresenter
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import com.ralvaro.smartersprotv.utils.SmartersLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImportDataActivity : BaseActivity(), TimeAnimator.TimeListener, PlayerApiInterface,
    VodInterface, SeriessInterface, SearchMoviesInterface, SearchTVShowsInterface {

    var liveStreamDBHandlerActivity: LiveStreamDBHandler? = null

    private var loginSharedPreferences: SharedPreferences? = null
    private var playerApiPresenter: PlayerApiPresenter? = null
    private var USERNAME: String = ""
    private var PASSWORD: String = ""
    private var PLAYLIST: String = ""
    var userID = -1
    private var oneStreamToken: String = ""
    var loginType: String = ""

    lateinit var lastAddedSeriessListXtreamCodes: ArrayList<SeriessDBModel>
    var currentSeriessInfoSeriessID: String? = ""
    var currentSeriessInfoPlot: String? = ""
    var currentSeriessInfoRating: String? = ""
    var currentSeriessInfoDirector: String? = ""
    var currentSeriessInfoName: String? = ""
    var currentSeriessInfoTrailer: String? = ""
    var currentSeriessInfoGenre: String? = ""
    var currentSeriessInfoCategoryID: String? = ""
    var currentSeriessInfoCast: String? = ""
    var currentSeriessInfoBackdrop: String? = ""
    var currentSeriessInfoLastModified: String? = ""
    var currentSeriessInfoCover: String? = ""


    /**
     * Works on the head of lastAddedSeriessListXtreamCodes, so the list must be non-empty; an
     * empty list throws on the first index access.
     */
    private fun getNextSeriessInfo() {
        SmartersLog.e("dashboard","called  getNextSeriessInfo()")
        // Fields are overwritten only when the head's value is non-null, so a null field keeps the
        // previous series' value.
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
        // Series ID and category ID are always overwritten, falling back to "" when null.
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

        // Without credentials no episode request is sent and the head is not removed, so the next
        // call reads the same series again.
        if (USERNAME.isNotEmpty() && PASSWORD.isNotEmpty()) {
            seriesPresenter?.getSeriessEpisode(
                USERNAME,
                PASSWORD,
                currentSeriessInfoSeriessID
            )
            // The head is removed right after the request goes out, so the following call moves on
            // to the next series.
            lastAddedSeriessListXtreamCodes.removeAt(index = 0)
        }

    }

    /**
     * Only the API and OneStream login types request series categories; any other type does
     * nothing.
     */
    private fun getSeriessCategories() {
        if (loginType == AppConst.TYPE_API) {
            // The request is sent one second after this call, on the main looper.
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    if (USERNAME.isNotEmpty() && PASSWORD.isNotEmpty() && USERNAME != "" && PASSWORD != "") {
                        playerApiPresenter?.getSeriessStreamCat(
                            USERNAME,
                            PASSWORD,
                        )
                    }

                }, 1000
            )
        }else if(loginType==AppConst.TYPE_ONESTREAM_API){
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    // The OneStream request is sent without checking whether the token is empty.
                    playerApiPresenter?.getSeriessStreamCatOneStreamAPI(
                        oneStreamToken,
                    )

                }, 1000
            )

        }
    }

    /**
     * Both branches send Back to showBackPressMessage, so Back never leaves this screen on its
     * own.
     */
    private fun handleBackPress() {
        // From Android 13 the callback goes to OnBackInvokedDispatcher; older versions use the
        // AndroidX OnBackPressedDispatcher, which is tied to this activity's lifecycle.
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
     * The handoff runs on the IO dispatcher, and the dashboard starts only after it has finished.
     */
    private fun headToDashboardActivity() {
        SmartersLog.e("dashboard","called  headToDashboardActivity()")
        try {
            lifecycleScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    // Runs off the main thread; the launch coroutine resumes on Main afterwards.
                    CoroutinePerformDashboardHandoff.dashboardHandoffStep(this@ImportDataActivity)
                }
                try {
                    // The dashboard starts 500 ms after the handoff completes.
                    Handler(Looper.getMainLooper()).postDelayed(
                        {
                                SmartersLog.e("dashboard", "launching dashboard from import process")
                                val intent = Intent(
                                    this@ImportDataActivity,
                                    DashboardTVActivity::class.java
                                )
                                startActivity(intent)
                                // finishAffinity closes every activity in this task, so Back from
                                // the dashboard cannot return to the import screen.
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

    var currentSeriessNum = 0
    lateinit var lastAddedSeriessListOneStream: ArrayList<SeriessDBModelOneStream>
    var currentSeriessInfoGenreOneStream: String? = ""
    var currentSeriessInfoNameOneStream: String? = ""
    var currentSeriessInfoSeriessIDOneStream: String? = ""
    var currentSeriessInfoTmdbIDOneStream: String? = ""
    var currentSeriessInfoEpisodeRuntimeOneStream: String? = ""
    var currentSeriessInfoCoverOneStream: String? = ""
    var currentSeriessInfoTrailerOneStream: String? = ""
    var currentSeriessReleaseDateOneStream: String? = ""
    var currentSeriessInfoPlotOneStream: String? = ""
    var currentSeriessInfoCastOneStream: String? = ""
    var currentSeriessInfoRatingOneStream: String? = ""
    var currentSeriessInfoDirectorOneStream: String? = ""
    var currentSeriessInfoBackdropOneStream: String? = ""
    var currentSeriessInfoLastModifiedOneStream: String? = ""
    var currentSeriessInfoCategoryIDOneStream: String? = ""


    var currentSeriessNumOneStream = 0
    private var vodPresenter: VodPresenter? = null
    private var seriesPresenter: SeriessPresenter? = null
    private var tmdbAPIPresenter: SearchMoviesPresenter? = null
    private var searchTVShowsPresenter: SearchTVShowsPresenter? = null

    /**
     * Works on the head of lastAddedSeriessListOneStream, so the list must be non-empty; fields
     * with null values keep the previous series' data.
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

        // With an empty token nothing is requested and the head stays in the list, so a repeated
        // call reads the same series.
        if (oneStreamToken.isNotEmpty()) {

            seriesPresenter?.getSeriessEpisodeInfoOneStream(
                currentSeriessInfoSeriessIDOneStream,
                oneStreamToken
            )

            // Removing the head here advances the queue to the next series.
            lastAddedSeriessListOneStream.removeAt(index = 0)
        }

    }

    private var settingsPreferencesSharedPref: SharedPreferences? = null

    private val importStatusList = ArrayList<ImportStatusModel>()

    /**
     * Builds one NOT_DOWNLOADED entry for each content type, with an empty date and sourceRef.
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

        // Positions 0 to 3 (live, movies, series, all_content) assume the list starts empty; a
        // second call would insert another set of four ahead of the first.
        importStatusList.add(0, importStatusInfoLive)
        importStatusList.add(1, importStatusInfoMovies)
        importStatusList.add(2, importStatusInfoSeries)
        importStatusList.add(3, importStatusInfoOtherContent)

    }

    private fun initialize() {

        loginSharedPreferences = getSharedPreferences(
            AppConst.LOGIN_SHARED_PREFERENCE,
            Context.MODE_PRIVATE
        )
        settingsPreferencesSharedPref = getSharedPreferences(
            AppConst.SETTINGS_SHARED_PREFERENCE,
            Context.MODE_PRIVATE
        )

        // A missing preference becomes "", and the USERNAME/PASSWORD emptiness checks elsewhere
        // then skip the server requests.
        PLAYLIST = loginSharedPreferences?.getString(
            AppConst.LOGIN_PREF_PLAYLIST_NAME,
            ""
        )?: ""
        USERNAME = loginSharedPreferences?.getString(
            AppConst.LOGIN_PREF_USERNAME,
            ""
        ) ?: ""
        PASSWORD = loginSharedPreferences?.getString(
            AppConst.LOGIN_PREF_PASSWORD,
            ""
        ) ?: ""
        // Presenters are created after the credentials are read, and their callbacks come back to
        // this activity through the implemented interfaces.
        userID = Common.getUserID(context)

        liveStreamDBHandlerActivity = LiveStreamDBHandler(this@ImportDataActivity)
        playerApiPresenter = PlayerApiPresenter(context, this)
        tmdbAPIPresenter = SearchMoviesPresenter(this@ImportDataActivity, this)
        vodPresenter = VodPresenter(context, this)
        seriesPresenter = SeriessPresenter(context, this)
        searchTVShowsPresenter = SearchTVShowsPresenter(this@ImportDataActivity, this)

    }

    /**
     * Called once live categories have arrived; it starts the live-stream fetch for the current
     * login type.
     */
    private fun proceedFromLiveCategoryResponse() {
        SmartersLog.e("dashboard", "called proceedFromLiveCategoryResponse()")
        if (loginType == AppConst.TYPE_API) {

            // Only the API branch checks for credentials; without them no live-stream request is
            // scheduled.
            if (USERNAME.isNotEmpty() && PASSWORD.isNotEmpty()) {
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        // The progress bar is updated first, and then the live-stream request is
                        // sent, one second after this call.
                        updateProgressBar(0, 160)
                        playerApiPresenter?.getLiveStreams(USERNAME, PASSWORD)

                    }, 1000
                )
            }

        } else if (loginType == AppConst.TYPE_ONESTREAM_API) {
            // The OneStream branch schedules the request whether or not the token is empty.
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


}
