package com.ralvaro.smartersprotv.activity

import android.content.SharedPreferences
import android.view.View
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.adapter.SeriessEpisodesAdapter
import com.ralvaro.smartersprotv.callback.GetEpisdoeDetailsCallback
import com.ralvaro.smartersprotv.databinding.ActivitySeriessInfoBinding
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.model.ContinueWatchingMoviesSeriessClass
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import kotlin.jvm.internal.Ref
import java.util.concurrent.TimeUnit

/**
 * Series detail screen. updateRecentWatchedProgressBar decides between resuming the last watched
 * episode and starting the first one, and which season's episodes are listed.
 */
class SeriessInfoActivity : BaseActivity(), SearchTVShowsInterface, SeriessInterface {

    private var binding: ActivitySeriessInfoBinding? = null
    private var title: String? = null
    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var seriesID: String? = null
    private var FirstSeasonNumber = 0
    private val singleSeasonEpisodes = ArrayList<GetEpisdoeDetailsCallback>()
    private var adapterEpisodes: SeriessEpisodesAdapter? = null
    private var screenNumber = 0
    private var episdoeDetailsCallbacksListRefined = ArrayList<GetEpisdoeDetailsCallback>()
    private var episodeURLToPlay: String? = null
    /**
     * These play_resume_button_* fields describe the episode Watch Now plays. On the resume path,
     * seek time is in milliseconds.
     */
    private var play_resume_button_episodeID: String = ""
    private var play_resume_button_containerExtension: String = ""
    private var play_resume_button_episodeName: String = ""
    private var play_resume_button_seek_time = 0
    private var play_resume_button_streamIcon: String = ""
    private var play_resume_button_seasonNumber = 0

    fun showShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.VISIBLE
    }

    /**
     * Runs on the main thread after a delay so the RecyclerView has laid out its rows before focus
     * is requested.
     */
    private fun selectRecentEpisode(
        activity: SeriessInfoActivity,
        positionToSelect: Ref.IntRef
    ) {
        // A position outside the current season list sends focus to the Watch Now button instead
        // of a row.
        if (positionToSelect.element < 0 || positionToSelect.element >= Common.currentSeasonEpisodeList?.size!!) {
            activity.binding?.clWatchNow?.postDelayed({
                activity.binding?.clWatchNow?.requestFocus()
            }, 30L)
        } else {
            activity.binding?.rvEpisodes?.postDelayed({
                // Index 0 ends with focus on the Watch Now button and the list scrolled back to
                // its start, rather than on the first row.
                if (positionToSelect.element == 0) {
                    activity.binding?.rvEpisodes?.findViewHolderForAdapterPosition(1)?.itemView?.requestFocus()
                    activity.binding?.clWatchNow?.requestFocus()
                    activity.binding?.rvEpisodes?.scrollToPosition(0)
                } else {
                    activity.binding?.rvEpisodes?.findViewHolderForAdapterPosition(positionToSelect.element)?.itemView?.requestFocus()
                }
            }, 201L)
        }
    }

    /**
     * Chooses the episode the Watch Now button plays, filling the play_resume_button_* fields,
     * builds the list for one season, and refreshes the button label, progress bar and focus. It
     * runs in three separate try blocks that swallow exceptions, so a failure in one still lets
     * the later ones run.
     */
    fun updateRecentWatchedProgressBar() {
        var showResumeButton = ""
        var showResumeButtonPB = ""
        var progress = "0"

        var defaultEpisodeSelected = false
        // no recently watched episode, the first episode of the first season is the default
        var isFirstEpisodeDefault = false
        // labels are only refreshed once the season's episode list has been built
        var isEpisodeListUpdated = false
        // The posted lambda captures this box, so later writes to element are seen when it runs.
        // It starts at 0, so if no episode matches the playing id the first row is targeted.
        val positionToSelect = Ref.IntRef()
        singleSeasonEpisodes.clear()

        //get recent watch list for default episode
        val contiueWatchingMoviesModelArrayList: ArrayList<ContinueWatchingMoviesSeriessClass> =
            ArrayList()
        // The first pass keeps only the first entry for this series whose isLastWatched() is the
        // string "true", so the list ends with zero or one item. Any exception leaves it empty,
        // which is treated as no recent episode.
        try {
            if (AppConst.seriessRecentList != null && AppConst.seriessRecentList?.isNotEmpty() == true) {
                for (i in 0 until AppConst.seriessRecentList?.size!!) {
                    // Null entries are skipped and never copied.
                    if (AppConst.seriessRecentList?.get(i) == null) {
                        continue
                    }
                    val seriessRecentEpisodeDetailsModel =
                        AppConst.seriessRecentList?.get(i)
                    if (seriessRecentEpisodeDetailsModel != null) {
                        if (seriessRecentEpisodeDetailsModel.seriessID == seriesID && seriessRecentEpisodeDetailsModel
                                .isLastWatched()
                            == "true"
                        ) {
                            val continueWatchingMoviesSeriessClass =
                                ContinueWatchingMoviesSeriessClass()
                            continueWatchingMoviesSeriessClass.seriessID =
                                seriessRecentEpisodeDetailsModel.seriessID
                            continueWatchingMoviesSeriessClass.episodeNumber =
                                seriessRecentEpisodeDetailsModel.episodeID
                            continueWatchingMoviesSeriessClass.id =
                                seriessRecentEpisodeDetailsModel.episodeID
                            continueWatchingMoviesSeriessClass.movieElapsedTime =
                                seriessRecentEpisodeDetailsModel.episodeElapsedTime
                            continueWatchingMoviesSeriessClass.movieDuration =
                                seriessRecentEpisodeDetailsModel.episodeTotalDuration
                            continueWatchingMoviesSeriessClass.seriessCover =
                                seriessRecentEpisodeDetailsModel.episodeThumbnail
                            continueWatchingMoviesSeriessClass.mainSeriessImage =
                                seriessRecentEpisodeDetailsModel.episodeThumbnail
                            continueWatchingMoviesSeriessClass.streamIcon =
                                seriessRecentEpisodeDetailsModel.episodeThumbnail
                            continueWatchingMoviesSeriessClass.movieImage =
                                seriessRecentEpisodeDetailsModel.episodeThumbnail
                            continueWatchingMoviesSeriessClass.recentlyWatchedStatus =
                                seriessRecentEpisodeDetailsModel.isLastWatched()
                            continueWatchingMoviesSeriessClass.name =
                                seriessRecentEpisodeDetailsModel.episodeName
                            continueWatchingMoviesSeriessClass.seasonNumber =
                                Common.parseIntZero(seriessRecentEpisodeDetailsModel.seasonNum)
                            continueWatchingMoviesSeriessClass.streamType = "series"
                            contiueWatchingMoviesModelArrayList.add(
                                continueWatchingMoviesSeriessClass
                            )
                            break
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }

        //  change the default watch now Name
        if (contiueWatchingMoviesModelArrayList.size > 0) {
            showResumeButton = ""
            showResumeButtonPB = ""
            defaultEpisodeSelected = true
        } else {
            if (episdoeDetailsCallbacksListRefined.isNotEmpty()) {
                // The first refined entry fixes the season shown. The label always says episode 1;
                // for example season 3 gives "S3:E1".
                FirstSeasonNumber = episdoeDetailsCallbacksListRefined[0].seasonNumber!!
                showResumeButton = "S$FirstSeasonNumber:E1"
                showResumeButtonPB = "gone"
                isFirstEpisodeDefault = true
            }
        }
        try {
            if (episdoeDetailsCallbacksListRefined.isNotEmpty()) {
//                 get recent watched season number , episode
                val continueWatchingMoviesModelArrayListRecent: ArrayList<ContinueWatchingMoviesSeriessClass> =
                    ArrayList()
                // The second pass copies every non-null recent entry, from any series and whether
                // or not it was last watched. Matching happens later by episode id.
                if (AppConst.seriessRecentList != null && AppConst.seriessRecentList?.isNotEmpty() == true) {
                    for (i in 0 until AppConst.seriessRecentList?.size!!) {
                        if (AppConst.seriessRecentList?.get(i) == null) {
                            continue
                        }
                        val seriessRecentEpisodeDetailsModel =
                            AppConst.seriessRecentList?.get(i)
                        val continueWatchingMoviesSeriessClass =
                            ContinueWatchingMoviesSeriessClass()
                        continueWatchingMoviesSeriessClass.seriessID =
                            seriessRecentEpisodeDetailsModel?.seriessID
                        continueWatchingMoviesSeriessClass.episodeNumber =
                            seriessRecentEpisodeDetailsModel?.episodeID
                        continueWatchingMoviesSeriessClass.id =
                            seriessRecentEpisodeDetailsModel?.episodeID
                        continueWatchingMoviesSeriessClass.movieElapsedTime =
                            seriessRecentEpisodeDetailsModel?.episodeElapsedTime
                        continueWatchingMoviesSeriessClass.setSeriessElapsedTime(
                            seriessRecentEpisodeDetailsModel?.episodeElapsedTime.toString()
                        )
                        continueWatchingMoviesSeriessClass.movieDuration =
                            seriessRecentEpisodeDetailsModel?.episodeTotalDuration
                        continueWatchingMoviesSeriessClass.setSeriessDurationSec(
                            seriessRecentEpisodeDetailsModel?.episodeTotalDuration.toString()
                        )
                        continueWatchingMoviesSeriessClass.seriessCover =
                            seriessRecentEpisodeDetailsModel?.episodeThumbnail
                        continueWatchingMoviesSeriessClass.mainSeriessImage =
                            seriessRecentEpisodeDetailsModel?.episodeThumbnail
                        continueWatchingMoviesSeriessClass.streamIcon =
                            seriessRecentEpisodeDetailsModel?.episodeThumbnail
                        continueWatchingMoviesSeriessClass.recentlyWatchedStatus =
                            seriessRecentEpisodeDetailsModel?.isLastWatched()
                        continueWatchingMoviesSeriessClass.seasonNumber =
                            Common.parseIntZero(seriessRecentEpisodeDetailsModel?.seasonNum)
                        continueWatchingMoviesSeriessClass.streamType = "series"
                        continueWatchingMoviesModelArrayListRecent.add(
                            continueWatchingMoviesSeriessClass
                        )
                    }
                }

                // FirstSeasonNumber can change inside this loop once the resume episode is
                // reached. The season filter below reads the value current at each index, so
                // entries before that point are filtered against the earlier value.
                for (i in 0 until episdoeDetailsCallbacksListRefined.size) {
                    //    update the button here
                    if (defaultEpisodeSelected) {
                        if (contiueWatchingMoviesModelArrayList.size > 0) {
                            if (episdoeDetailsCallbacksListRefined[i].id == contiueWatchingMoviesModelArrayList[0].id.toString()) {

                                showResumeButton = "S" + episdoeDetailsCallbacksListRefined[i]
                                    .seasonNumber + ":E" + episdoeDetailsCallbacksListRefined[i]
                                    .episodeNumber
                                FirstSeasonNumber =
                                    episdoeDetailsCallbacksListRefined[i].seasonNumber ?: 0
                                play_resume_button_episodeID =
                                    episdoeDetailsCallbacksListRefined[i].id ?: ""
                                episodeURLToPlay = episdoeDetailsCallbacksListRefined[i].links
                                play_resume_button_containerExtension =
                                    episdoeDetailsCallbacksListRefined[i].containerExtension ?: ""
                                play_resume_button_episodeName =
                                    episdoeDetailsCallbacksListRefined[i].title ?: ""
                                play_resume_button_streamIcon =
                                    episdoeDetailsCallbacksListRefined[i].movieImage ?: ""
                                play_resume_button_seasonNumber =
                                    episdoeDetailsCallbacksListRefined[i].seasonNumber ?: FirstSeasonNumber

                                //  make calculation of total duration of video and its percentage from backend
                                val totalDurationByBackEnd: Float =
                                    (contiueWatchingMoviesModelArrayList[0].movieDuration ?: 0L).toFloat()

                                //  get current duration position
                                val currentDuration: Float =
                                    (contiueWatchingMoviesModelArrayList[0].movieElapsedTime ?: 0L)
                                        .toFloat()

                                // here get the percentage w.r.t to total duration what is current playing position
                                val percentage =
                                    Math.round(currentDuration / totalDurationByBackEnd * 100)
                                // get actual play back position exactly where to resume the video
                                play_resume_button_seek_time =
                                    TimeUnit.SECONDS.toMillis(contiueWatchingMoviesModelArrayList[0].movieElapsedTime ?: 0L)
                                        .toInt()

                                // Percentage is elapsed over duration times 100, rounded; for
                                // example 600 s of 2400 s gives 25. With zero duration and zero
                                // elapsed the division gives NaN, which rounds to 0 and hides the
                                // bar. The seek time above converts seconds to milliseconds, so
                                // 600 s becomes 600000.
                                showResumeButtonPB = if (percentage != 0) {
                                    "visible"
                                } else {
                                    "gone"
                                }
                                progress = percentage.toString()
                            }
                        }
                    }


                    var model: GetEpisdoeDetailsCallback? = null

                    // Only episodes of FirstSeasonNumber go into singleSeasonEpisodes. model is
                    // always non-null inside this branch.
                    if (episdoeDetailsCallbacksListRefined[i].seasonNumber == FirstSeasonNumber) {
                        model = episdoeDetailsCallbacksListRefined[i]
                        if (continueWatchingMoviesModelArrayListRecent.isNotEmpty()) {
                            for (j in continueWatchingMoviesModelArrayListRecent.indices) {

                                //set the elapsed time
                                if (episdoeDetailsCallbacksListRefined[i].id == continueWatchingMoviesModelArrayListRecent[j].id.toString()
                                ) {
                                    // model is the same object held in
                                    // episdoeDetailsCallbacksListRefined, so these writes also
                                    // change the shared episode list.
                                    model?.elapsed_time =
                                        continueWatchingMoviesModelArrayListRecent[j].seriessElapsedTime

                                    val totalDurationByBackEnd: Float =
                                        (continueWatchingMoviesModelArrayListRecent[j].movieDuration ?: 0L).toFloat()

                                    //  get current duration position
                                    val currentDuration: Float =
                                        (continueWatchingMoviesModelArrayListRecent[j].movieElapsedTime ?: 0L)
                                            .toFloat()

                                    // here get the percentage w.r.t to total duration what is current playing position
                                    val percentage =
                                        Math.round(currentDuration / totalDurationByBackEnd * 100)

                                    //set episode duration and its watch percentage
                                    model?.duration_sec =
                                        continueWatchingMoviesModelArrayListRecent[j].movieDuration
                                            .toString()
                                    model?.episode_watched_percentage = percentage
                                    // The first recent entry with a matching id wins.
                                    break
                                } else if (!defaultEpisodeSelected) {
                                    // This reset applies only when there is no resume episode.
                                    // With one, entries that have no recent match keep whatever
                                    // values they already had.
                                    model?.elapsed_time =
                                        ""
                                    model?.episode_watched_percentage =
                                        0
                                }
                            }
                        } else if (!defaultEpisodeSelected) {
                            //set the elapsed time
                            model?.elapsed_time =
                                ""
                            model?.episode_watched_percentage =
                                0
                        }
                        if (model != null) singleSeasonEpisodes.add(model)
                    }
                }

                if (singleSeasonEpisodes.size > 0) {
                    // without a recently watched episode the play button starts the first episode of the season
                    if (!defaultEpisodeSelected) {
                        // The first entry of the filtered season, which is not always episode 1.
                        // elapsed_time is parsed as stored, with no unit conversion; a non-numeric
                        // value gives 0.
                        play_resume_button_episodeID = singleSeasonEpisodes[0].id ?: ""
                        episodeURLToPlay = singleSeasonEpisodes[0].links
                        play_resume_button_containerExtension =
                            singleSeasonEpisodes[0].containerExtension ?: ""
                        play_resume_button_episodeName = singleSeasonEpisodes[0].title ?: ""
                        play_resume_button_seek_time =
                            Common.parseIntZero(singleSeasonEpisodes[0].elapsed_time ?: "0")
                        play_resume_button_streamIcon = singleSeasonEpisodes[0].movieImage ?: ""
                        play_resume_button_seasonNumber =
                            singleSeasonEpisodes[0].seasonNumber ?: FirstSeasonNumber
                    }
                    // Common receives these lists by reference, so Common.currentSeasonEpisodeList
                    // is the same object as singleSeasonEpisodes, which the next call empties at
                    // its start. They are published only when the season has at least one episode.
                    Common.episodeList = episdoeDetailsCallbacksListRefined
                    Common.currentSeasonEpisodeList = singleSeasonEpisodes
                    isEpisodeListUpdated = true
                }
            }
        } catch (e: Exception) {

        }
        try {
            // Labels and the bar change only when a season list was built; otherwise they keep
            // their previous state.
            if (isEpisodeListUpdated) {
                if (showResumeButton.isNotEmpty()) {
                    binding?.tvSeasonEpisode?.text = showResumeButton
                }
                if (showResumeButtonPB.isNotEmpty()) {
                    if (showResumeButtonPB == "gone") {
                        binding?.pbButtonRecentWatch?.visibility = View.GONE
                    }
                    if (showResumeButtonPB == "visible") {
                        binding?.pbButtonRecentWatch?.visibility = View.VISIBLE
                    }
                }
                if (progress.isNotEmpty()) {
                    // A nonzero progress shows the bar with the "resume" text even if
                    // showResumeButtonPB was "gone". Progress becomes nonzero only on the resume
                    // path.
                    if (progress != "0") {
                        binding?.pbButtonRecentWatch?.progress = Common.parseIntZero(progress)
                        binding?.pbButtonRecentWatch?.visibility = View.VISIBLE
                        binding?.tvWatchNow?.text = resources.getString(R.string.small_resume)

                    } else {
                        binding?.tvWatchNow?.text = resources.getString(R.string.watch_now)
                        if (binding?.pbButtonRecentWatch?.visibility == View.VISIBLE) {
                            binding?.pbButtonRecentWatch?.progress = Common.parseIntZero(progress)
                            binding?.pbButtonRecentWatch?.visibility = View.GONE
                        }
                    }
                }
            }
//        set the adapter
            if (adapterEpisodes != null && binding?.rvEpisodes != null) {
                // On screen 0 focus goes straight to Watch Now. Otherwise an episode row is
                // focused after the delays.
                if (screenNumber == 0) {
                    binding?.clWatchNow?.requestFocus()
                    adapterEpisodes?.notifyDataSetChanged()
                } else {
                    adapterEpisodes?.notifyDataSetChanged()

                    if (isFirstEpisodeDefault) {
                        positionToSelect.element = 0
                    } else {
                        // An absent preference gives "", which matches an episode only if its id
                        // is also "".
                        val currentlyPlayingVideoID = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO, "")
                        Common.currentSeasonEpisodeList?.let {
                            for (index in it.indices) {
                                val item = Common.currentSeasonEpisodeList?.get(index)
                                if (item?.id == currentlyPlayingVideoID) {
                                    positionToSelect.element = index
                                    break
                                }
                            }
                        }
                    }

                    binding?.rvEpisodes?.postDelayed({
                        selectRecentEpisode(this, positionToSelect)
                    }, 200)
                }
            }
            // These two labels are set even when no season list was built, using whatever
            // FirstSeasonNumber and singleSeasonEpisodes hold.
            binding?.tvSeasons?.text = resources.getString(R.string.season_number) + " " + FirstSeasonNumber
            binding?.tvEpisodes?.text = resources.getString(R.string.episodes) + " (" + singleSeasonEpisodes.size + ")"
        } catch (e: java.lang.Exception) {

        }
    }
}
