package com.ralvaro.smartersprotv.activity

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.ralvaro.smartersprotv.callback.LiveStreamCategoriesCallbackOneStream
import com.ralvaro.smartersprotv.callback.SearchTMDBTVShowsCallback
import com.ralvaro.smartersprotv.callback.TMDBTrailerCallback
import com.ralvaro.smartersprotv.callback.VodCategoriesCallback
import com.ralvaro.smartersprotv.callback.VodStreamsCallback
import com.ralvaro.smartersprotv.callback.VodStreamsCallbackOneStream
import com.ralvaro.smartersprotv.databinding.ActivityImportDataBinding
import com.ralvaro.smartersprotv.interfaces.PlayerApiInterface
import com.ralvaro.smartersprotv.interfaces.SearchMoviesInterface
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.interfaces.VodInterface
import com.ralvaro.smartersprotv.presenter.SearchTVShowsPresenter
import com.ralvaro.smartersprotv.utils.SmartersLog
import android.animation.TimeAnimator
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImportDataActivity : BaseActivity(), TimeAnimator.TimeListener, PlayerApiInterface,
    VodInterface, SeriessInterface, SearchMoviesInterface, SearchTVShowsInterface {
    private var binding: ActivityImportDataBinding? = null
    /**
     * Held so the series fallback can be called from getTVShowsInfo.
     */
    private var jsonElementResponse: X3.f_2? = null
    private var searchTVShowsPresenter: SearchTVShowsPresenter? = null
    /**
     * Compared against each TMDB result's name and original name.
     */
    private var currentSeriessInfoName: String? = ""


    // Uses the single search result, or else the first result whose name or original name
    // equals the current series name, to load the series images from TMDB.
    override fun getTVShowsInfo(tvShowSearch: SearchTMDBTVShowsCallback?) {
        SmartersLog.e("dashboard", "called getTVShowsInfo()")
        try {
            var tmdbTvShowId: String? = null
            var hasTmdbId = false
            if (tvShowSearch?.totalResults != null &&
                tvShowSearch.totalResults == 1 && tvShowSearch.results != null &&
                tvShowSearch.results?.get(0) != null
            ) {
                tmdbTvShowId = tvShowSearch.results?.get(0)?.id.toString()
                hasTmdbId = true
            }
            // Only reached when the single-result case did not apply and there is more than one
            // result.
            if (!hasTmdbId && tvShowSearch?.totalResults != null &&
                tvShowSearch.totalResults != null && tvShowSearch.totalResults!! > 1
            ) {
                if (tvShowSearch.results != null) {
                    var i = 0
                    // A null list counts as size 0, so the loop is skipped.
                    val searchTMDBTVShowsCallbackResultsSize = tvShowSearch.results?.size ?: 0
                    while (i < searchTMDBTVShowsCallbackResultsSize) {
                        SmartersLog.e(
                            "dashboard",
                            "looping searchTMDBTVShowsCallback.getResults() with index: $i "
                        )
                        // Exact, case-sensitive match on either name; the first match wins because
                        // of the break.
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
                searchTVShowsPresenter?.getSeriessImages(tmdbTvShowId)
                // Returning here keeps the fallback below from also running once images are
                // requested.
                return
            }
            // With no TMDB match, the held response goes on with an empty second argument, so the
            // series step still completes.
            seriesEpisodeInfoResponse(jsonElementResponse, "")
        } catch (_: Exception) {
            // Any exception while reading the search result falls back the same way, so a
            // malformed result never stops the flow.
            seriesEpisodeInfoResponse(jsonElementResponse, "")
        }
    }

    override fun getTrailer(tvShowSearch: TMDBTrailerCallback?) {
    }

    override fun getTrailerTVShows(tvShowSearch: TMDBTrailerCallback?) {
    }

    /**
     * A failed request is treated like an empty one: the import continues to the next step.
     */
    override fun getVODStreamCatFailed(response: String?) {
        proceedFromMovieCategoryResponse()
    }

    override fun getVODStreamCategories(vodCategories: List<VodCategoriesCallback>?) {
        SmartersLog.e("dashboard", " called getVODStreamCategories()")
        if (vodCategories != null && vodCategories.isNotEmpty()) {
            SmartersLog.e("dashboard", " getVODStreamCategories not empty")
            // Categories are stored on the IO dispatcher; the next step runs on Main only after
            // storing finishes.
            lifecycleScope.launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    loadVodStreamCategories(vodCategories)
                }
                proceedFromMovieCategoryResponse()
            }
        } else {
            SmartersLog.e("dashboard", " getVODStreamCategories empty")
            // An empty or null list still moves on, so the import sequence never stalls.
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

    override fun getVODStreams(vodCallback: List<VodStreamsCallback>?) {
        SmartersLog.e("dashboard", "called getVODStreams()")
        if (vodCallback != null && vodCallback.isNotEmpty()) {
            SmartersLog.e("dashboard", "getVODStreams not empty")
            lifecycleScope.launch(Dispatchers.Main) {
                // The IO block sets this flag; it is read only after withContext returns, so the
                // value is final.
                val isForDownload = Ref.BooleanRef()
                withContext(Dispatchers.IO) {
                    loadVodStreams(vodCallback, isForDownload)
                }
                // The flag from loadVodStreams decides which argument is passed on.
                if (isForDownload.element) {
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
                val isForDownload = Ref.BooleanRef()
                withContext(Dispatchers.IO) {
                    loadVodStreamsOneStreamAPI(isForDownload, vodCallback)
                }
                if (isForDownload.element) {
                    proceedFromMovieStreamsResponse(true)
                } else {
                    proceedFromMovieStreamsResponse(false)
                }
            }
        } else {
            // Null or empty stream lists continue with false, as a failure does.
            proceedFromMovieStreamsResponse(false)
        }
    }

    fun hideShadowBehindDialog() {
        // Does nothing while the binding is null.
        binding?.viewDialogShadow?.visibility = View.GONE
    }

}
