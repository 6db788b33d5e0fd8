package com.ralvaro.smartersprotv.activity

import android.annotation.SuppressLint
import android.view.View
import com.ralvaro.smartersprotv.R_2
import com.ralvaro.smartersprotv.adapter.SeriessEpisodesAdapter
import com.ralvaro.smartersprotv.callback.GetEpisdoeDetailsCallback
import com.ralvaro.smartersprotv.databinding.ActivitySeriessInfoBinding
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.model.ContinueWatchingMoviesSeriessClass
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import java.util.concurrent.TimeUnit

/**
 * Series detail screen. It shows one season's episodes at a time and resumes from the series'
 * last-watched episode when there is one.
 */
class SeriessInfoActivity : BaseActivity(),
    SearchTVShowsInterface, SeriessInterface {

    private var binding: ActivitySeriessInfoBinding? = null

    private var adapterEpisodes: SeriessEpisodesAdapter? = null

    private val singleSeasonEpisodes: ArrayList<GetEpisdoeDetailsCallback> = ArrayList()
    private var episdoeDetailsCallbacksListRefined: ArrayList<GetEpisdoeDetailsCallback> =
        ArrayList()

    private var FirstSeasonNumber = 0

    var seriesID: String? = null
    private var title: String? = null

    private var episodeURLToPlay: String? = null
    /**
     * Target of the play/resume button. It is rebuilt on each updateSeason call, either from the
     * last-watched episode or from the first episode of the season.
     */
    var play_resume_button_episodeID = ""
    var play_resume_button_containerExtension = ""
    var play_resume_button_episodeName = ""
    var play_resume_button_streamIcon = ""
    var play_resume_button_seek_time = 0
    var play_resume_button_seasonNumber = 0

    /**
     * Rebuilds the episode list for one season, the per-episode watched percentage and the
     * play/resume button state. It reads the recent list in AppConst and the already loaded
     * episode list.
     */
    @SuppressLint("SetTextI18n")
    fun updateSeason(seasonNumber: Int) {
        // Kept so the play button has a season even when the chosen episode carries none.
        FirstSeasonNumber = seasonNumber
        binding?.tvSeasons?.text = resources.getString(R_2.string.season_number) + " " + seasonNumber
        singleSeasonEpisodes.clear()

        //check if particular series id is present in recent list
        val RecentMoviesList1: MutableList<ContinueWatchingMoviesSeriessClass> = ArrayList()
        var RecentAvailable = false
        if (AppConst.seriessRecentList != null && AppConst.seriessRecentList.size > 0) {
            for (i in AppConst.seriessRecentList.indices) {
                if (AppConst.seriessRecentList[i].seriessID == seriesID) {
                    if (AppConst.seriessRecentList[i].isLastWatched == "true") {
                        RecentAvailable = true
                        val movie = ContinueWatchingMoviesSeriessClass()
                        movie.seriessID = AppConst.seriessRecentList[i].seriessID
                        movie.episodeNumber = AppConst.seriessRecentList[i].episodeID
                        movie.id = AppConst.seriessRecentList[i].episodeID
                        movie.movieElapsedTime = AppConst.seriessRecentList[i].episodeElapsedTime
                        movie.movieDuration = AppConst.seriessRecentList[i].episodeTotalDuration
                        movie.seriessCover = AppConst.seriessRecentList[i].episodeThumbnail
                        movie.mainSeriessImage = AppConst.seriessRecentList[i].episodeThumbnail
                        movie.streamIcon = AppConst.seriessRecentList[i].episodeThumbnail
                        movie.movieImage = AppConst.seriessRecentList[i].episodeThumbnail
                        movie.recentlyWatchedStatus = AppConst.seriessRecentList[i].isLastWatched
                        movie.name = AppConst.seriessRecentList[i].episodeName
                        movie.seasonNumber =
                            Common.parseIntZero(AppConst.seriessRecentList[i].seasonNum)
                        movie.streamType = "series"
                        RecentMoviesList1.add(movie)
                        break
                    }
                }
            }
        }
        if (!RecentAvailable) {
            // Default label until a resume entry is found: selected season, episode 1.
            binding?.tvSeasonEpisode?.text = "S" + seasonNumber + ":E" + 1
            binding?.pbButtonRecentWatch?.visibility = View.GONE
        }
        // Second pass: copy every recent entry, across all series, so each episode of the season
        // can show its own watched percentage.
        val RecentMoviesList: MutableList<ContinueWatchingMoviesSeriessClass> = ArrayList()
        if (AppConst.seriessRecentList != null && AppConst.seriessRecentList.size > 0) {
            for (i in AppConst.seriessRecentList.indices) {
                val movie = ContinueWatchingMoviesSeriessClass()
                movie.seriessID = AppConst.seriessRecentList[i].seriessID
                movie.episodeNumber = AppConst.seriessRecentList[i].episodeID
                movie.id = AppConst.seriessRecentList[i].episodeID
                movie.movieElapsedTime = AppConst.seriessRecentList[i].episodeElapsedTime
                movie.seriessElapsedTime =
                    AppConst.seriessRecentList[i].episodeElapsedTime.toString()
                movie.movieDuration = AppConst.seriessRecentList[i].episodeTotalDuration
                movie.seriessDurationSec =
                    AppConst.seriessRecentList[i].episodeTotalDuration.toString()
                movie.seriessCover = AppConst.seriessRecentList[i].episodeThumbnail
                movie.mainSeriessImage = AppConst.seriessRecentList[i].episodeThumbnail
                movie.streamIcon = AppConst.seriessRecentList[i].episodeThumbnail
                movie.recentlyWatchedStatus = AppConst.seriessRecentList[i].isLastWatched
                movie.seasonNumber =
                    Common.parseIntZero(AppConst.seriessRecentList[i].seasonNum)
                movie.streamType = "series"

                RecentMoviesList.add(movie)
            }
        }
        for (i in episdoeDetailsCallbacksListRefined.indices) {
            // RecentMoviesList1 is read only while RecentAvailable is true, and that flag is set
            // in the same step that adds its one entry, so index 0 always exists here. The id test
            // is not limited to the selected season, so the resume target can be an episode from
            // another season.
            if (RecentAvailable && episdoeDetailsCallbacksListRefined[i].id == RecentMoviesList1[0].id.toString()) {
                binding?.tvWatchNow?.text = resources.getString(R_2.string.small_resume)
                binding?.tvSeasonEpisode?.text =
                    "S" + episdoeDetailsCallbacksListRefined[i].seasonNumber + ":E" + episdoeDetailsCallbacksListRefined[i].episodeNumber
                binding?.tvSeasonEpisode?.visibility = View.VISIBLE
                try {
                    play_resume_button_episodeID = episdoeDetailsCallbacksListRefined[i].id ?: ""
                    episodeURLToPlay = episdoeDetailsCallbacksListRefined[i].links
                } catch (e: Exception) {
                }
                play_resume_button_containerExtension =
                    episdoeDetailsCallbacksListRefined[i].containerExtension!!
                play_resume_button_episodeName = episdoeDetailsCallbacksListRefined[i].title!!
                play_resume_button_streamIcon = episdoeDetailsCallbacksListRefined[i].movieImage!!
                play_resume_button_seasonNumber = episdoeDetailsCallbacksListRefined[i].seasonNumber!!
                var movieElapsedTime: Long = 0
                var movieDuration: Long = 0
                try {
                    movieElapsedTime = RecentMoviesList1[0].movieElapsedTime!!
                    movieDuration = RecentMoviesList1[0].movieDuration!!
                    // The stored elapsed time is in seconds and the player seek time is in
                    // milliseconds, so 90 s becomes 90000.
                    play_resume_button_seek_time = TimeUnit.SECONDS.toMillis(
                        RecentMoviesList1[0].movieElapsedTime!!
                    ).toInt()
                } catch (e: java.lang.Exception) {
                }
                // Progress in percent from seconds. For example, 300 s elapsed of 1200 s gives 300
                // / 1200 * 100 = 25. Float division is used so the fraction is not cut to 0 before
                // scaling.
                val ff = movieElapsedTime.toFloat() / movieDuration * 100
                var percent = 0
                try {
                    percent = Math.round(ff)
                } catch (e: java.lang.Exception) {
                }
                // A zero result hides the bar only if it is showing, so an already hidden bar is
                // left alone.
                if (percent != 0) {
                    binding?.pbButtonRecentWatch?.progress = percent
                    binding?.pbButtonRecentWatch?.visibility = View.VISIBLE
                } else if (binding?.pbButtonRecentWatch?.visibility == View.VISIBLE) {
                    binding?.pbButtonRecentWatch?.progress = percent
                    binding?.pbButtonRecentWatch?.visibility = View.GONE
                }
            }
            // Only episodes of the selected season go into the list the adapter shows.
            if (episdoeDetailsCallbacksListRefined[i].seasonNumber != null && episdoeDetailsCallbacksListRefined[i].seasonNumber == seasonNumber) {
                var episodewatchedpercentage = 0
                val get: GetEpisdoeDetailsCallback = episdoeDetailsCallbacksListRefined[i]
                if (RecentMoviesList.isNotEmpty()) {
                    for (j in RecentMoviesList.indices) {
                        // Episodes are matched to recent entries by episode id. The first match
                        // wins.
                        if (episdoeDetailsCallbacksListRefined[i].id == RecentMoviesList[j].id) {
                            get.elapsed_time =
                                RecentMoviesList[j].seriessElapsedTime
                            var movieElapsedTime: Long = 0
                            var movieDuration: Long = 0
                            try {
                                movieElapsedTime = RecentMoviesList[j].movieElapsedTime!!
                                movieDuration = RecentMoviesList[j].movieDuration!!
                            } catch (e: java.lang.Exception) {
                            }
                            try {
                                val ff = movieElapsedTime.toFloat() / movieDuration * 100
                                episodewatchedpercentage = Math.round(ff)
                            } catch (e: java.lang.Exception) {
                            }
                            get.duration_sec = RecentMoviesList[j].movieDuration.toString()
                            get.episode_watched_percentage = episodewatchedpercentage
                            break
                        }
                        // With no last-watched entry for this series, an episode that does not
                        // match this entry is cleared. A later match in the loop still overwrites
                        // it before the break.
                        if (!RecentAvailable) {
                            get.elapsed_time = ""
                            get.episode_watched_percentage = 0
                        }
                    }
                } else if (!RecentAvailable) {
                    get.elapsed_time = ""
                    get.episode_watched_percentage = 0
                }
                singleSeasonEpisodes.add(get)
            }
        }

        if (singleSeasonEpisodes.size > 0) {
            binding?.tvEpisodes?.text =
                resources.getString(R_2.string.episodes) + " (" + singleSeasonEpisodes.size + ")"

        }

        // With nothing to resume, the play button targets the first episode of the selected
        // season.
        if (!RecentAvailable) {
            if (singleSeasonEpisodes.size > 0) {

                try {
                    play_resume_button_episodeID = singleSeasonEpisodes[0].id ?: ""
                    episodeURLToPlay = singleSeasonEpisodes[0].links
                } catch (e: Exception) {
                }
                play_resume_button_containerExtension =
                    singleSeasonEpisodes[0].containerExtension ?: ""
                play_resume_button_episodeName = singleSeasonEpisodes[0].title ?: ""
                play_resume_button_seek_time =
                    Common.parseIntZero(singleSeasonEpisodes[0].elapsed_time ?: "0")
                play_resume_button_streamIcon = singleSeasonEpisodes[0].movieImage ?: ""
                // When the episode has no season number, fall back to the season passed in, stored
                // above.
                play_resume_button_seasonNumber = singleSeasonEpisodes[0].seasonNumber ?: FirstSeasonNumber
            }
        }

        // These casts keep the same list instances, so later changes to either list are seen
        // through Common.
        Common.episodeList =
            episdoeDetailsCallbacksListRefined as ArrayList<Any>
        Common.currentSeasonEpisodeList = singleSeasonEpisodes as ArrayList<Any>
        if (adapterEpisodes != null) {
            if (adapterEpisodes != null) adapterEpisodes!!.notifyDataSetChanged()

            binding?.rvEpisodes?.postDelayed(
                Runnable { // Refresh the episode list again after 500 ms
                    adapterEpisodes!!.notifyDataSetChanged()
                }, 500
            )
        }
    }

    fun ux(): Int {
        return 0
    }

}
