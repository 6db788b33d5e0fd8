package com.ralvaro.smartersprotv.activity

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.adapter.SearchSeriessAdpater
import com.ralvaro.smartersprotv.callback.GetEpisdoeDetailsCallback
import com.ralvaro.smartersprotv.callback.SeasonsDetailCallback
import com.ralvaro.smartersprotv.database.SharepreferenceDBHandler
import com.ralvaro.smartersprotv.databinding.ActivitySeriessInfoBinding
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.model.ContinueWatchingMoviesSeriessClass
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import com.ralvaro.smartersprotv.utils.Constants
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class SeriessInfoActivity : BaseActivity(), SearchTVShowsInterface, SeriessInterface {
    private var binding: ActivitySeriessInfoBinding? = null
    private var context: Context? = null
    private var title: String? = null
    private var seriesID: String? = null
    private val singleSeasonEpisodes = ArrayList<GetEpisdoeDetailsCallback>()
    /**
     * All episodes of every season. The shown season is filtered from it into
     * singleSeasonEpisodes.
     */
    private val episdoeDetailsCallbacksList = ArrayList<GetEpisdoeDetailsCallback?>()
    private val seasonsDetailCallbacks1 = ArrayList<SeasonsDetailCallback>()
    private var episdoeDetailsCallbacksListRefined: MutableList<GetEpisdoeDetailsCallback?> =
        ArrayList<GetEpisdoeDetailsCallback?>()

    /**
     * The season currently shown: the first episode's season, or the resume episode's season.
     */
    private var FirstSeasonNumber = 0
    private val seasonsArray = ArrayList<Int>()

    private var episodeURLToPlay: String? = null

    /**
     * Target of the play/resume button, filled either from the resume episode or from the first
     * episode of the shown season.
     */
    private var play_resume_button_episodeID: String = ""
    private var play_resume_button_containerExtension: String = ""
    private var play_resume_button_episodeName: String = ""
    private var play_resume_button_seek_time: Int = 0
    private var play_resume_button_streamIcon: String = ""
    private var play_resume_button_seasonNumber: Int = 0

    /**
     * Splits the episode list into the season to show, finds the last-watched episode of this
     * series, fills the season label and play/resume button, then builds the episode grid. All
     * failures are swallowed.
     */
    @SuppressLint("SetTextI18n", "SuspiciousIndentation")
    fun set_episode_data() {
        try {
            val episdoeDetailsCallbacksList: MutableList<GetEpisdoeDetailsCallback?>?
            episdoeDetailsCallbacksList = this.episdoeDetailsCallbacksList
            // This is the same list object as episdoeDetailsCallbacksList, not a copy, so anything
            // done through either name affects both.
            this.episdoeDetailsCallbacksListRefined = episdoeDetailsCallbacksList

            // Returning on an empty list guarantees that index 0 exists for the season lookup
            // below.
            if (binding?.rvEpisodes == null || episdoeDetailsCallbacksList.size == 0) return

            Common.setEpisodeList(episdoeDetailsCallbacksListRefined)

            // Defaults to the first entry's season, or 0 if it has none. A resume point further
            // down may override it.
            FirstSeasonNumber = episdoeDetailsCallbacksListRefined.get(0)!!.seasonNumber ?: 0
            this.singleSeasonEpisodes.clear()
            this.seasonsArray.clear()

            binding?.clSeasons?.visibility = View.VISIBLE

            // Last watched episode of this series, if any
            var seasonResume = 0
            val filteredList: MutableList<ContinueWatchingMoviesSeriessClass> = ArrayList()
            for (f_model in AppConst.seriessRecentList) {
                // The last-watched flag is compared as the string "true". The break keeps only the
                // first matching entry.
                if (f_model.getSeriessID() == this.seriesID && f_model.isLastWatched() == "true") {
                    val continueWatchingMoviesSeriessClass = ContinueWatchingMoviesSeriessClass()
                    continueWatchingMoviesSeriessClass.seriessID = f_model.getSeriessID()
                    continueWatchingMoviesSeriessClass.episodeNumber = f_model.getEpisodeID()
                    continueWatchingMoviesSeriessClass.id = f_model.getEpisodeID()
                    continueWatchingMoviesSeriessClass.movieElapsedTime = f_model.getEpisodeElapsedTime()
                    continueWatchingMoviesSeriessClass.movieDuration = f_model.getEpisodeTotalDuration()
                    continueWatchingMoviesSeriessClass.seriessCover = f_model.getEpisodeThumbnail()
                    continueWatchingMoviesSeriessClass.mainSeriessImage = f_model.getEpisodeThumbnail()
                    continueWatchingMoviesSeriessClass.streamIcon = f_model.getEpisodeThumbnail()
                    continueWatchingMoviesSeriessClass.movieImage = f_model.getEpisodeThumbnail()
                    continueWatchingMoviesSeriessClass.recentlyWatchedStatus = f_model.isLastWatched()
                    continueWatchingMoviesSeriessClass.name = f_model.getEpisodeName()
                    continueWatchingMoviesSeriessClass.seasonNumber =
                        Common.parseIntZero(f_model.getSeasonNum())
                    continueWatchingMoviesSeriessClass.streamType = "series"
                    filteredList.add(continueWatchingMoviesSeriessClass)
                    break
                }
            }
            // seasonResume 1 means a resume entry exists for this series. Otherwise the labels
            // show the first season and episode 1, with no progress bar.
            if (filteredList.size > 0) {
                seasonResume = 1
            } else {
                if (binding?.tvSeasons != null) binding?.tvSeasons?.text =
                    context?.getString(R.string.season_number) + " " + FirstSeasonNumber
                binding?.tvSeasonEpisode?.setText("S" + FirstSeasonNumber + ":E" + 1)
                binding?.pbButtonRecentWatch?.visibility = View.GONE
            }

            // Converts every recent entry, from any series, so episodes are matched on episode id
            // alone in the loop below.
            val finalConverteDList: MutableList<ContinueWatchingMoviesSeriessClass?> = ArrayList()
            for (f_model in AppConst.seriessRecentList) {
                val continueWatchingMoviesSeriessClass = ContinueWatchingMoviesSeriessClass()
                continueWatchingMoviesSeriessClass.seriessID = f_model.getSeriessID()
                continueWatchingMoviesSeriessClass.episodeNumber = f_model.getEpisodeID()
                continueWatchingMoviesSeriessClass.id = f_model.getEpisodeID()
                continueWatchingMoviesSeriessClass.movieElapsedTime = f_model.getEpisodeElapsedTime()
                continueWatchingMoviesSeriessClass.seriessElapsedTime =
                    f_model.getEpisodeElapsedTime().toString()
                continueWatchingMoviesSeriessClass.movieDuration = f_model.getEpisodeTotalDuration()
                continueWatchingMoviesSeriessClass.seriessDurationSec =
                    f_model.getEpisodeTotalDuration().toString()
                continueWatchingMoviesSeriessClass.seriessCover = f_model.getEpisodeThumbnail()
                continueWatchingMoviesSeriessClass.mainSeriessImage = f_model.getEpisodeThumbnail()
                continueWatchingMoviesSeriessClass.streamIcon = f_model.getEpisodeThumbnail()
                continueWatchingMoviesSeriessClass.recentlyWatchedStatus = f_model.isLastWatched()
                continueWatchingMoviesSeriessClass.seasonNumber =
                    Common.parseIntZero(f_model.getSeasonNum())
                continueWatchingMoviesSeriessClass.streamType = "series"
                finalConverteDList.add(continueWatchingMoviesSeriessClass)
            }

            // With a resume point, switch to its season and set up the play button for that episode
            for (i in 0..<episdoeDetailsCallbacksListRefined.size) {
                try {
                    // Episode ids are compared as strings against the resume entry's id.
                    if (seasonResume == 1 && episdoeDetailsCallbacksListRefined.get(i)!!.id!! == filteredList.get(
                            0
                        ).id.toString()
                    ) {
                        // The resume episode's season replaces the first entry's season, so the
                        // later loop collects that season's episodes instead.
                        FirstSeasonNumber =
                            episdoeDetailsCallbacksListRefined.get(i)!!.seasonNumber!!.toInt()
                        if (binding?.tvSeasons != null) binding?.tvSeasons?.text =
                            context?.getString(R.string.season_number) + " " + FirstSeasonNumber
                        binding?.tvWatchNow?.text = resources.getString(R.string.small_resume)

                        binding?.tvSeasonEpisode?.setText(
                            "S" + FirstSeasonNumber + ":E" + episdoeDetailsCallbacksListRefined.get(i)!!.episodeNumber
                        )
                        binding?.tvSeasonEpisode?.visibility = View.VISIBLE

                        try {
                            play_resume_button_episodeID = episdoeDetailsCallbacksListRefined.get(i)!!.id ?: ""
                            episodeURLToPlay = episdoeDetailsCallbacksListRefined.get(i)!!.links
                        } catch (e: Exception) {
                        }
                        play_resume_button_containerExtension =
                            episdoeDetailsCallbacksListRefined.get(i)!!.containerExtension!!
                        play_resume_button_episodeName = episdoeDetailsCallbacksListRefined.get(i)!!.title!!
                        play_resume_button_streamIcon = episdoeDetailsCallbacksListRefined.get(i)!!.movieImage!!
                        play_resume_button_seasonNumber = episdoeDetailsCallbacksListRefined.get(i)!!.seasonNumber!!

                        if (binding?.pbButtonRecentWatch != null) {
                            var movieDuration =
                                if (filteredList.get(0).getMovieDuration() != null) filteredList.get(0).getMovieDuration()!!
                                    .toLong() else 0L
                            var movieRDuration =
                                if (filteredList.get(0).getMovieElapsedTime() != null) filteredList.get(0).getMovieElapsedTime()!! else 0L

                            try {
                                if (filteredList.get(0).getMovieDuration() != null)
                                    // Elapsed seconds become milliseconds for the seek, e.g. 90 s
                                    // gives 90000.
                                    play_resume_button_seek_time =
                                        (TimeUnit.SECONDS.toMillis(filteredList.get(0).getMovieElapsedTime()!!)).toInt()
                            } catch (e: Exception) {
                            }

                            var percent = 0
                            try {
                                // Uses float division, so a zero duration does not throw. Example:
                                // 600 s elapsed of 2400 s gives round(0.25 * 100) = 25.
                                percent = Math.round(movieRDuration.toFloat() / movieDuration * 100)
                            } catch (e: java.lang.Exception) {
                            }

                            // A zero percentage hides the progress bar instead of showing an empty
                            // one.
                            if (percent != 0) {
                                binding?.pbButtonRecentWatch?.progress = percent
                                binding?.pbButtonRecentWatch?.visibility = View.VISIBLE
                            } else {
                                binding?.pbButtonRecentWatch?.progress = percent
                                binding?.pbButtonRecentWatch?.visibility = View.GONE
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A null id, season number, container extension, title or image on the resume
                    // episode ends set_episode_data here, so no season filtering or adapter setup
                    // happens.
                    return
                }
            }

            for (i in 0..<episdoeDetailsCallbacksListRefined.size) {
                try {
                    episdoeDetailsCallbacksListRefined.get(i)!!.seasonNumber!!.toInt()
                        .let { if (it == FirstSeasonNumber) {
                            val getEpisodeId33: GetEpisdoeDetailsCallback =
                                episdoeDetailsCallbacksListRefined.get(i)!!
                            var dbModel: ContinueWatchingMoviesSeriessClass
                            // Attaches the first recent entry with the same episode id, giving its
                            // elapsed time, watched percentage and duration to the episode card.
                            for (k in finalConverteDList.indices) {
                                dbModel = finalConverteDList.get(k)!!
                                if (episdoeDetailsCallbacksListRefined.get(i)!!.id!! ==
                                    dbModel.id.toString()
                                ) {
                                    getEpisodeId33.elapsed_time =
                                        dbModel.getSeriessElapsedTime()
                                    val movieRDuration =
                                        if (dbModel.getMovieElapsedTime() != null) dbModel.getMovieElapsedTime()!! else 0L
                                    val movieDuration_ =
                                        if (finalConverteDList.get(k)?.getMovieDuration() != null && finalConverteDList.get(k)
                                                ?.getMovieDuration()!!
                                                .toLong() != null
                                        ) finalConverteDList.get(k)?.getMovieDuration()!!
                                            .toLong() else 0L
                                    var percent = 0
                                    try {
                                        // Same float division as the play button. 0 elapsed of 0
                                        // duration gives NaN, which rounds to 0.
                                        percent = Math.round(movieRDuration.toFloat() / movieDuration_ * 100)
                                    } catch (e: java.lang.Exception) {
                                    }
                                    getEpisodeId33.episode_watched_percentage = percent
                                    getEpisodeId33.duration_sec =
                                        finalConverteDList.get(
                                            k
                                        )?.getMovieDuration().toString()
                                    break
                                }
                            }
                            singleSeasonEpisodes.add(getEpisodeId33)
                        }
                            // This check runs for every episode, not just the current season, so
                            // seasonsArray holds each distinct season once, in the order it first
                            // appears.
                            if (!seasonsArray.contains(episdoeDetailsCallbacksListRefined.get(i)!!.seasonNumber!!.toInt())) {
                                seasonsArray.add(episdoeDetailsCallbacksListRefined.get(i)!!.seasonNumber!!.toInt())
                            }}
                } catch (e: Exception) {
                    // An episode with a null season number or id ends the whole method here, so
                    // singleSeasonEpisodes stays partial and setEpisodesAdapter is never called.
                    return
                }
            }
            if (!seasonsArray.isEmpty()) {
                // With more than one season the arrow is shown and the label is 90dp wide. With a
                // single season it is 110dp and has no arrow.
                if (seasonsArray.size > 1) {
                    binding?.ivSeasonsArrow?.visibility = View.VISIBLE
                    try {
                        var mMarginPx = 0
                        // In right-to-left locales the 10dp padding goes on the right side.
                        // Otherwise 5dp goes on the left.
                        if (Common.isSelectedLocaleRTL(context)) {
                            mMarginPx = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics
                            ).toInt()
                            binding?.tvSeasons?.setPadding(0, 0, mMarginPx, 0)
                        } else {
                            mMarginPx = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 5f, resources.displayMetrics
                            ).toInt()
                            binding?.tvSeasons?.setPadding(mMarginPx, 0, 0, 0)
                        }

                        mMarginPx = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 90f, resources.displayMetrics
                        ).toInt()
                        // The cast needs a ConstraintLayout parent. A failure is swallowed and
                        // leaves the label's previous width.
                        val layoutParams =
                            binding?.tvSeasons?.layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.width = mMarginPx
                        binding?.tvSeasons?.layoutParams = layoutParams
                    } catch (e: java.lang.Exception) {
                    }
                } else {
                    binding?.ivSeasonsArrow?.visibility = View.GONE
                    try {
                        var mMarginPx = 0
                        mMarginPx = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 5f, resources.displayMetrics
                        ).toInt()
                        val mMarginEndPx = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics
                        ).toInt()
                        binding?.tvSeasons?.setPadding(mMarginPx, 0, mMarginEndPx, 0)
                        mMarginPx = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 110f, resources.displayMetrics
                        ).toInt()
                        val layoutParams =
                            binding?.tvSeasons?.layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.width = mMarginPx
                        binding?.tvSeasons?.layoutParams = layoutParams
                    } catch (e: java.lang.Exception) {
                    }
                }
            }

            if (singleSeasonEpisodes.size > 0)
                binding?.tvEpisodes?.setText(resources.getString(R.string.episodes) + " (" + singleSeasonEpisodes.size + ")")

            // Without a resume point the play button starts the first episode of the season
            if (seasonResume == 0 && singleSeasonEpisodes.size > 0) {
                try {
                    play_resume_button_episodeID = singleSeasonEpisodes.get(0).id ?: ""
                    episodeURLToPlay = singleSeasonEpisodes.get(0).links
                } catch (e: Exception) {
                }
                play_resume_button_containerExtension =
                    singleSeasonEpisodes.get(0).containerExtension!!
                play_resume_button_episodeName = singleSeasonEpisodes.get(0).title!!
                // Stays "0" when the episode has no elapsed_time.
                var resumeSec = "0"
                try {
                    resumeSec = singleSeasonEpisodes.get(0).elapsed_time!!
                } catch (e: Exception) {
                }
                play_resume_button_seek_time = Common.parseIntZero(resumeSec)
                play_resume_button_streamIcon = singleSeasonEpisodes.get(0).movieImage!!
                play_resume_button_seasonNumber = singleSeasonEpisodes.get(0).seasonNumber!!
            }


            Common.setEpisodeList(episdoeDetailsCallbacksListRefined)
            // The seasons list is only published when it has entries, so an earlier value is kept
            // otherwise.
            if (seasonsDetailCallbacks1.size > 0) Common.setSeasonsList(seasonsDetailCallbacks1)
            Common.setCurrentSeasonEpisodeList(singleSeasonEpisodes)
            setEpisodesAdapter()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Picks the column count from the saved series view: list gives 1, small grid 3, large grid 2.
     */
    private fun setEpisodesAdapter() {
        try {
            if (binding?.rvEpisodes == null) return
            binding?.rvEpisodes!!.itemAnimator = null
            val groupLayoutManager: GridLayoutManager
            if (SharepreferenceDBHandler.getSeriessView(this@SeriessInfoActivity).equals(
                    Constants.LIST_VIEW, ignoreCase = true
                ))
                groupLayoutManager = GridLayoutManager(
                    this@SeriessInfoActivity,
                    Constants.GRID_LIST_COLUMN_1, GridLayoutManager.VERTICAL, false
                )
            else if (SharepreferenceDBHandler.getSeriessView(this@SeriessInfoActivity).equals(
                    Constants.GRID_SMALL_VIEW, ignoreCase = true
                ))
                groupLayoutManager = GridLayoutManager(
                    this@SeriessInfoActivity,
                    Constants.GRID_LIST_COLUMN_3, GridLayoutManager.VERTICAL, false
                )
            else if (SharepreferenceDBHandler.getSeriessView(this@SeriessInfoActivity).equals(
                    Constants.GRID_LARGE_VIEW, ignoreCase = true
                ))
                groupLayoutManager = GridLayoutManager(
                    this@SeriessInfoActivity,
                    Constants.GRID_LIST_COLUMN_2, GridLayoutManager.VERTICAL, false
                )
            else {
                // An unrecognised saved view falls back to the large grid and saves that choice,
                // so later reads match.
                groupLayoutManager = GridLayoutManager(
                    this@SeriessInfoActivity,
                    Constants.GRID_LIST_COLUMN_2, GridLayoutManager.VERTICAL, false
                )
                SharepreferenceDBHandler.setSeriessView(
                    		Constants.GRID_LARGE_VIEW,this@SeriessInfoActivity
                )
            }

            binding?.rvEpisodes!!.layoutManager = groupLayoutManager

            // Only list view tells the adapter to use its non-grid layout.
            val isGridLayout: Boolean
            if (SharepreferenceDBHandler.getSeriessView(this@SeriessInfoActivity)
                    .equals(Constants.LIST_VIEW, ignoreCase = true)
            ) isGridLayout = false
            else isGridLayout = true
            val searchSeriesListAdpater = SearchSeriessAdpater(
                this@SeriessInfoActivity,
               singleSeasonEpisodes,
                this@SeriessInfoActivity, false, isGridLayout
            )

            binding?.rvEpisodes!!.adapter = searchSeriesListAdpater
            binding?.rvEpisodes!!.visibility = View.VISIBLE
            binding?.tvNoDataFound!!.visibility = View.GONE

            // Posted so focus is requested after layout. Before layout, findViewByPosition(0)
            // returns null.
            binding?.rvEpisodes!!.post {
                binding?.rvEpisodes!!.layoutManager?.findViewByPosition(0)?.requestFocus()
            }
        } catch (ignored: Exception) {
        }
    }
}
