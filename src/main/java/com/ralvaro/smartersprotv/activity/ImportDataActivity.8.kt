package com.ralvaro.smartersprotv.activity

import android.animation.TimeAnimator
import android.content.Context
import androidx.lifecycle.lifecycleScope
import com.ralvaro.smartersprotv.callback.GetEpisdoeDetailsCallback
import com.ralvaro.smartersprotv.callback.LiveStreamCategoriesCallback
import com.ralvaro.smartersprotv.callback.LiveStreamCategoriesCallbackOneStream
import com.ralvaro.smartersprotv.callback.LiveStreamsCallback
import com.ralvaro.smartersprotv.callback.LiveStreamsCallbackOneStreamAPI
import com.ralvaro.smartersprotv.callback.SearchTMDBMoviesCallback
import com.ralvaro.smartersprotv.callback.TMDBCastsCallback
import com.ralvaro.smartersprotv.callback.TMDBGenreCallback
import com.ralvaro.smartersprotv.callback.TMDBMovieImageCallback
import com.ralvaro.smartersprotv.callback.TMDBPersonInfoCallback
import com.ralvaro.smartersprotv.callback.VODSingleStreamInfoCallback
import com.ralvaro.smartersprotv.callback.VodInfoCallback
import com.ralvaro.smartersprotv.databinding.ActivityImportDataBinding
import com.ralvaro.smartersprotv.interfaces.PlayerApiInterface
import com.ralvaro.smartersprotv.interfaces.SearchMoviesInterface
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.interfaces.VodInterface
import com.ralvaro.smartersprotv.model.ImportStatusModel
import com.ralvaro.smartersprotv.utils.Common
import com.ralvaro.smartersprotv.utils.SmartersLog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

class ImportDataActivity : BaseActivity(),
    TimeAnimator.TimeListener,
    PlayerApiInterface,
    VodInterface, SeriessInterface, SearchMoviesInterface,
    SearchTVShowsInterface {

    var binding: ActivityImportDataBinding? = null
    lateinit var context: Context

    val importStatusList = ArrayList<ImportStatusModel>()

    var emptyLive = false
    var emptyMovies = false
    var emptySeriess = false

    private var moviesRequestCountNumber = 0

    /**
     * Kept until the movie image lookup answers, then passed on together with the logo path.
     */
    private var tempVodInfoCallback: VodInfoCallback? = null
    private var tempVodInfoCallbackOneStream: VODSingleStreamInfoCallback? = null

    private var calledFrom : String = ""

    private var currentlyCompletedLive_Movies_Seriess: String = ""


    private fun vodInfoResponseOneStream(vodInfoCallback: VODSingleStreamInfoCallback?, cast : String) {
        try {
            if (vodInfoCallback != null) {
                lifecycleScope.launch(Dispatchers.Main) {
                    // The counter is bumped and the progress bar updated before the save, so
                    // progress moves even when info is null and nothing is stored.
                    moviesRequestCountNumber++
                    currentlyCompletedLive_Movies_Seriess = "movies"
                    updateProgressBarForMoviesInfoOneStream()
                    if (vodInfoCallback.info != null) {
                        withContext(Dispatchers.IO) {
                            saveVodInfoOneStream(vodInfoCallback, cast)
                        }
                    }
                    // Runs only after the IO save has returned. The null-callback and exception
                    // branches below also call it, so the import chain carries on whatever the
                    // response was.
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

    override fun getMovieImages(searchTMDBMovieImageCallback: TMDBMovieImageCallback?) {

        try {
            if (!searchTMDBMovieImageCallback?.logos.isNullOrEmpty()) {
                // A list size is never below zero, so once logos is non-empty the first logo's
                // filePath is always the value used.
                val cast = if (searchTMDBMovieImageCallback != null && searchTMDBMovieImageCallback.logos != null && searchTMDBMovieImageCallback.logos!!.size < 0) {
                    ""
                } else {
                    val searchTMDBMovieImagePojo = searchTMDBMovieImageCallback?.logos?.get(0)
                    searchTMDBMovieImagePojo?.filePath.toString()
                }
                // calledFrom picks which stored callback receives the logo path: "player_api" goes
                // to tempVodInfoCallback, and anything else goes to the one-stream variant.
                if (calledFrom == "player_api") {
                    vodInfoResponse(tempVodInfoCallback,cast)
                } else {
                    vodInfoResponseOneStream(tempVodInfoCallbackOneStream,cast)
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
     * If the image lookup fails, the stored movie info is still passed on with an empty logo path,
     * so the movie step does not stall.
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


    override fun getLiveStreams(response: List<LiveStreamsCallback>?) {

        SmartersLog.e("dashboard", "getLiveStreams response")
        if (!response.isNullOrEmpty()) {
            SmartersLog.e("dashboard", "getLiveStreams available")
            lifecycleScope.launch(Dispatchers.Main) {
                // The IO save writes its outcome into this holder. It is read only after
                // withContext returns on Main.
                val isSuccessful = Ref.BooleanRef()
                withContext(Dispatchers.IO) {
                    saveLiveStreams(response, isSuccessful)
                }
                // Runs after the save whether it succeeded or not, and before the next step is
                // started.
                Common.installEPGIfRequired(context)

                if (isSuccessful.element) {
                    proceedFromLiveStreamsResponse(true)
                } else {
                    proceedFromLiveStreamsResponse(false)
                }

            }
        } else {
            SmartersLog.e("dashboard", "getLiveStreams empty")
            // An empty or null list counts as an unsuccessful live import, the same as
            // getLiveStreamFailed.
            proceedFromLiveStreamsResponse(false)
        }
    }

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

    override fun getLiveStreamFailed(failedMsg: String?) {

        proceedFromLiveStreamsResponse(false)

    }


    override fun getLiveStreamCategories(response: List<LiveStreamCategoriesCallback>?) {


        SmartersLog.e("dashboard", "getLiveStreamCategories response success")
        if (!response.isNullOrEmpty()) {
            SmartersLog.e("dashboard", "getLiveStreamCategories response available")
            lifecycleScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    saveLiveStreamCategories(response)
                }
                SmartersLog.e("dashboard", "getLiveStreamCategories added to database")

                // The next step follows the category save whether the list was stored, empty or
                // failed. Categories never block the import.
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


    var episodeCover: String = ""

    private val episdoeDetailsCallbacksList = ArrayList<GetEpisdoeDetailsCallback>()


    /**
     * Reads the first seasonKeyCount objects of the array. If the count exceeds the array length,
     * or an object has no "season" key, the exception is swallowed: entries added before the
     * failing index stay in the list and the rest are dropped. The list is never cleared here, so
     * repeated calls keep appending.
     */
    fun episodeSetFromJson(jsonArrayEpisode: JSONArray, seasonKeyCount: Int) {
        try {

            for (k in 0 until seasonKeyCount) {
                val getSeasonInt = jsonArrayEpisode.getJSONObject(k)
                val getEpisdoeDetailsCallback = GetEpisdoeDetailsCallback()
                getEpisdoeDetailsCallback.seasonNumber =
                    if (getSeasonInt.getInt("season") != -1) getSeasonInt.getInt("season") else -1
                episdoeDetailsCallbacksList.add(getEpisdoeDetailsCallback)
            }
        } catch (_: Exception) {
        }
    }




}
