package com.ralvaro.smartersprotv.activity

import android.animation.TimeAnimator
import androidx.lifecycle.lifecycleScope
import com.ralvaro.smartersprotv.callback.GetSeriessStreamCallback
import com.ralvaro.smartersprotv.callback.GetSeriessStreamCallbackOneStream
import com.ralvaro.smartersprotv.callback.GetSeriessStreamCategoriesCallback
import com.ralvaro.smartersprotv.callback.LiveStreamCategoriesCallbackOneStream
import com.ralvaro.smartersprotv.callback.TMDBCastsCallback
import com.ralvaro.smartersprotv.callback.TMDBMovieImageCallback
import com.ralvaro.smartersprotv.callback.TMDBTVShowsInfoCallback
import com.ralvaro.smartersprotv.interfaces.PlayerApiInterface
import com.ralvaro.smartersprotv.interfaces.SearchMoviesInterface
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.interfaces.VodInterface
import com.ralvaro.smartersprotv.presenter.SearchTVShowsPresenter
import com.ralvaro.smartersprotv.utils.SmartersLog
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ImportDataActivity : BaseActivity(), TimeAnimator.TimeListener, PlayerApiInterface, VodInterface,
    SeriessInterface, SearchMoviesInterface, SearchTVShowsInterface {


    // Which API ("player_api" or "one_stream_api") requested the series images
    private var calledFrom: String = ""
    var currentSeriessInfoName: String? = null
    /**
     * Kept between the episode-info callback and the later image callback, which hands the same
     * response on with the logo path.
     */
    private var jsonElementResponse: X3.f_2? = null
    private var searchTVShowsPresenter: SearchTVShowsPresenter? = null


    override fun getSeriessCategories(liveStreamCategories: List<GetSeriessStreamCategoriesCallback>?) {
        SmartersLog.e("dashboard", "called getSeriessCategories()")
        if (!liveStreamCategories.isNullOrEmpty()) {
            SmartersLog.e("dashboard", "called getSeriessCategories not empty")
            lifecycleScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    loadSeriessCategories(liveStreamCategories)
                }
                // Categories are written off the main thread, then the flow continues on Main;
                // proceed is reached on every branch.
                this@ImportDataActivity.proceedFromSeriessCategoryResponse()
            }
        } else {
            SmartersLog.e("dashboard", "called getSeriessCategories empty")
            this@ImportDataActivity.proceedFromSeriessCategoryResponse()
        }
    }

    override fun getSeriessCategoriesOneStream(getSeriessStream: LiveStreamCategoriesCallbackOneStream?) {
        if (getSeriessStream != null && !getSeriessStream.categoryList.isNullOrEmpty()) {
            lifecycleScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    loadSeriessCategoriesOneStream(getSeriessStream)
                }
                this@ImportDataActivity.proceedFromSeriessCategoryResponse()
            }
        } else {
            this@ImportDataActivity.proceedFromSeriessCategoryResponse()
        }
    }

    override fun getSeriessEpisodeInfo(seriesEpisodeInfoResponse: X3.f_2?) {
        SmartersLog.e("dashboard", "called  getSeriessEpisodeInfo()")
        var tmdbID = ""
        jsonElementResponse = seriesEpisodeInfoResponse
        try {
            tmdbID =
                if (jsonElementResponse != null) {
                    // Any parse failure here is swallowed by the catch below, leaving tmdbID empty
                    // so the fallback branch runs.
                    val allJsonresponse = JSONObject(jsonElementResponse.toString())
                    if (allJsonresponse.has("info") && allJsonresponse["info"] is JSONObject) {
                        val allJsonArray = allJsonresponse.getJSONObject("info") ?: JSONObject()
                        if (allJsonArray.has("tmdb")) allJsonArray.getString("tmdb") else ""
                    } else ""
                } else ""
        } catch (e: Exception) {
        }

        if (tmdbID.isNotEmpty()) {
            SmartersLog.e("dashboard", "tmdbID not empty")
            if (searchTVShowsPresenter != null) {
                // Set before the request so the image success or failure callback knows which
                // response handler to use.
                calledFrom = "player_api"
                searchTVShowsPresenter?.getSeriessImages(tmdbID)
            }
        } else {
            SmartersLog.e("dashboard", "tmdbID empty")
            // Without a tmdb id this path looks the show up by name instead of going straight on,
            // unlike the one-stream path.
            searchTVShowsPresenter?.getTVShowsInfo(currentSeriessInfoName)
        }
    }

    override fun getSeriessEpisodeInfoOneStream(seriesEpisodeInfoResponse: X3.f_2?) {
        var tmdbID = ""
        jsonElementResponse = seriesEpisodeInfoResponse
        try {
            tmdbID =
                if (jsonElementResponse != null) {
                    val allJsonresponse = JSONObject(jsonElementResponse.toString())
                    if (allJsonresponse.has("info") && allJsonresponse["info"] is JSONObject) {
                        val allJsonArray = allJsonresponse.getJSONObject("info") ?: JSONObject()
                        if (allJsonArray.has("tmdb_id")) {
                            // Numeric ids are cut to whole numbers before stringifying, so 1399.0
                            // becomes "1399" rather than "1399.0"; any other type is used through
                            // toString().
                            if (allJsonArray["tmdb_id"] is Number) (allJsonArray["tmdb_id"] as Number).toInt().toString()
                            else allJsonArray["tmdb_id"].toString()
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
            // Without a tmdb id the one-stream path skips the image lookup and goes on with an
            // empty image.
            seriesEpisodeInfoResponseOneStream(jsonElementResponse, "")
        }
    }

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

    /**
     * A failed image lookup still completes the series response so the import does not stall.
     */
    override fun getSeriessImagesFailed() {
        SmartersLog.e("dashboard", "called getSeriessImagesFailed()")
        if (calledFrom == "player_api") seriesEpisodeInfoResponse(jsonElementResponse, "")
        else seriesEpisodeInfoResponseOneStream(jsonElementResponse, "")
    }

    /**
     * A category failure advances the flow like an empty result.
     */
    override fun getSeriessStreamCatFailed(error: String?) {
        proceedFromSeriessCategoryResponse()
    }

    override fun getSeriessStreams(getSeriessStream: MutableList<GetSeriessStreamCallback>?) {
        SmartersLog.e("dashboard", "called getSeriessStreams()")
        if (!getSeriessStream.isNullOrEmpty()) {
            SmartersLog.e("dashboard", " getSeriessStreams not empty")
            lifecycleScope.launch(Dispatchers.Main) {
                val categoryFetched = Ref.BooleanRef()
                withContext(Dispatchers.IO) {
                    loadSeriessStreams(getSeriessStream, categoryFetched)
                }
                // The flag is set by the loader on the IO thread and read only after withContext
                // returns, back on Main.
                if (categoryFetched.element) {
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
        // A failure is reported the same way as an empty list, with false.
        proceedFromSeriessStreamsResponse(false)
    }

    override fun getSeriessStreamsOneStreamAPI(getSeriessStream: GetSeriessStreamCallbackOneStream?) {
        if (getSeriessStream != null && !getSeriessStream.seriessStreamsList.isNullOrEmpty()) {
            lifecycleScope.launch(Dispatchers.Main) {
                val categoryFetched = Ref.BooleanRef()
                withContext(Dispatchers.IO) {
                    loadSeriessStreamsOneStream(categoryFetched, getSeriessStream)
                }
                if (categoryFetched.element) {
                    this@ImportDataActivity.proceedFromSeriessStreamsResponse(true)
                } else {
                    this@ImportDataActivity.proceedFromSeriessStreamsResponse(false)
                }
            }
        } else {
            proceedFromSeriessStreamsResponse(false)
        }
    }
}
