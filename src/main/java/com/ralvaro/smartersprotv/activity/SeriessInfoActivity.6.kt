package com.ralvaro.smartersprotv.activity

import Q4.e_2
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.Animation
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.c_2
import androidx.recyclerview.widget.RecyclerView
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.a_2
import com.ralvaro.smartersprotv.R_2
import com.ralvaro.smartersprotv.adapter.CastAndCrewAdapter
import com.ralvaro.smartersprotv.adapter.SeriessEpisodesAdapter
import com.ralvaro.smartersprotv.callback.SeasonsDetailCallback
import com.ralvaro.smartersprotv.databinding.ActivitySeriessInfoBinding
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.utils.Common

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import org.json.JSONObject

class SeriessInfoActivity : BaseActivity(), SearchTVShowsInterface, SeriessInterface {
    private var binding: ActivitySeriessInfoBinding? = null
    private var zoomOut: Animation? = null
    private var zoomIn: Animation? = null
    private var adapterCastAndCrew: CastAndCrewAdapter? = null
    private var adapterEpisodes: SeriessEpisodesAdapter? = null
    private var screenNumber = 0
    private var rqFlag = false
    private var fmwValue: String? = null
    private var ukdValue: String? = null
    private var unadValue: String? = null
    private var elvValue: String? = null
    private var ukValue: String? = null
    private var unaValue: String? = null
    private lateinit var episodeCover: String
    private val series_cover: String = ""
    private var constraintSetCastAndCrew: c_2 = c_2()
    private var simpleDateFormat: SimpleDateFormat? = null
    private var date: Date? = null
    private var dateFormat: DateFormat? = null
    private val seasonsDetailCallbacks1 = ArrayList<SeasonsDetailCallback>()

    /**
     * Handles D-pad up from screen 3. screenNumber drops by 1 here, by 2 in total when only
     * episodes exist, and by 3 before handing off to screenNo1_dpadUP when neither cast nor
     * episodes exist. Any exception is swallowed, so a failure part-way leaves focus and
     * visibility partly changed.
     */
    private fun screenNo3_dpadUP() {
        try {
            screenNumber--
            Common.animationCompleteCallback(binding?.layout_2)
            // Restores the cast-and-crew constraints on layout_2 before any focus or visibility
            // changes below.
            constraintSetCastAndCrew.c(binding?.layout_2)
            // Every row except cast-and-crew is blocked first. The branches below unblock episodes
            // again only when cast-and-crew is missing.
            Common.blockFocus(binding?.clWatchNow)
            Common.blockFocus(binding?.clSeasons)
            Common.blockFocus(binding?.clAddToFav)
            Common.blockFocus(binding?.rvEpisodes)
            Common.unBlockFocus(binding?.rvCastAndCrew)
            Common.blockFocus(binding?.rvRelatedSeriess)
            // A null or empty season/episode label is hidden, so it takes up no space.
            if (binding?.tvSeasonEpisode?.text == null || binding?.tvSeasonEpisode?.text?.length == 0) {
                binding?.tvSeasonEpisode?.setVisibility(View.GONE)
            } else {
                binding?.tvSeasonEpisode?.setVisibility(View.VISIBLE)
            }
            // A null adapterCastAndCrew means there is no cast row, so up skips past it.
            if (adapterCastAndCrew == null) {
                binding?.rvCastAndCrew?.setVisibility(View.GONE)
                binding?.tvCastAndCrew?.setVisibility(View.GONE)
                if (adapterEpisodes == null) {
                    // Together with the decrement above, this skips both the empty cast row and
                    // the empty episode row before moving on to screen 1.
                    screenNumber = screenNumber - 2
                    binding?.rvEpisodes?.setVisibility(View.GONE)
                    binding?.tvEpisodes?.setVisibility(View.GONE)
                    screenNo1_dpadUP()
                } else {
                    screenNumber--
                    Common.unBlockFocus(binding?.rvEpisodes)
                    binding?.tvEpisodes?.startAnimation(zoomIn)
                    binding?.tvEpisodes?.setTextColor(
                        Common.getColorAccordingToTheme(
                            this, R_2.attr.blackAndWhiteText
                        )
                    )
                    binding?.tvRelatedMovies?.startAnimation(zoomOut)
                    val animatorSet = AnimatorSet()
                    // The row losing focus fades from 1 to 0.7 alpha while the row gaining it
                    // fades from 0.7 to 1, both over 300 ms.
                    animatorSet.playTogether(
                        ObjectAnimator.ofFloat(binding?.tvRelatedMovies, "alpha", 1f, 0.7f),
                        ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 0.7f, 1f)
                    )
                    animatorSet.setDuration(300)
                    animatorSet.start()
                    binding?.rvEpisodes?.requestFocus()
                }
            } else {
                // With cast present but no episodes, the episode row is hidden so up lands on
                // cast-and-crew.
                if (adapterEpisodes == null) {
                    binding?.rvEpisodes?.setVisibility(View.GONE)
                    binding?.tvEpisodes?.startAnimation(zoomOut)
                    binding?.tvEpisodes?.setVisibility(View.GONE)
                }
                binding?.tvCastAndCrew?.startAnimation(zoomIn)
                binding?.tvCastAndCrew?.setTextColor(
                    Common.getColorAccordingToTheme(
                        this, R_2.attr.blackAndWhiteText
                    )
                )
                binding?.tvRelatedMovies?.startAnimation(zoomOut)
                binding?.tvRelatedMovies?.setTextColor(
                    Common.getColorAccordingToTheme(
                        this, R_2.attr.blackAndWhiteText
                    )
                )
                binding?.rvCastAndCrew?.requestFocus()
                val animatorSet = AnimatorSet()
                animatorSet.playTogether(
                    ObjectAnimator.ofFloat(binding?.tvRelatedMovies, "alpha", 1f, 0.7f),
                    ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 0.7f, 1f)
                )
                animatorSet.setDuration(300)
                animatorSet.start()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Adds exactly one entry per call. Each field has its own try, so a null jsonObject or bad
     * field still yields an entry with defaults instead of being skipped.
     */
    private fun seasonSetFromJson1(jsonObject: JSONObject?) {
        try {
            val seasonsDetailCallback = SeasonsDetailCallback()
            try {
                if (jsonObject!!.has("air_date")) {
                    seasonsDetailCallback.airDate = jsonObject.getString("air_date")
                } else {
                    seasonsDetailCallback.airDate = ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.airDate = ""
            }
            try {
                // A missing or zero episode_count is stored as -1, so 0 is never kept. id and
                // season_number below follow the same rule.
                seasonsDetailCallback.episodeCount = if ((jsonObject!!.has("episode_count") && jsonObject.getInt(
                        "episode_count"
                    ) != 0)
                ) jsonObject.getInt("episode_count") else -1
            } catch (e: Exception) {
                seasonsDetailCallback.episodeCount = -1
            }
            try {
                seasonsDetailCallback.id =
                    if ((jsonObject!!.has("id") && jsonObject.getInt("id") != 0)) jsonObject.getInt(
                        "id"
                    ) else -1
            } catch (e: Exception) {
                seasonsDetailCallback.id = -1
            }
            try {
                if (jsonObject!!.has("name")) {
                    seasonsDetailCallback.name = jsonObject.getString("name")
                } else {
                    seasonsDetailCallback.name = ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.name = ""
            }
            try {
                if (jsonObject!!.has("overview")) {
                    seasonsDetailCallback.overview = jsonObject.getString("overview")
                } else {
                    seasonsDetailCallback.overview = ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.overview = ""
            }
            try {
                seasonsDetailCallback.seasonNumber = if ((jsonObject!!.has(
                        "season_number"
                    ) && jsonObject.getInt(
                        "season_number"
                    ) != 0)
                ) jsonObject.getInt("season_number") else -1
            } catch (e: Exception) {
                seasonsDetailCallback.seasonNumber = -1
            }
            try {
                if (jsonObject!!.has("cover")) {
                    // episodeCover keeps the last cover string read. cover_big below overwrites
                    // it, so after a full object it holds cover_big. It is assigned only when a
                    // key is present, so it stays uninitialised if no object ever had a cover.
                    episodeCover = jsonObject.getString("cover")
                    seasonsDetailCallback.setCover(episodeCover)
                } else {
                    seasonsDetailCallback.setCover("")
                }
            } catch (e: Exception) {
                seasonsDetailCallback.setCover("")
            }
            try {
                if (jsonObject!!.has("cover_big")) {
                    episodeCover = jsonObject.getString("cover_big")
                    seasonsDetailCallback.coverBig = episodeCover
                } else {
                    seasonsDetailCallback.coverBig = ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.coverBig = ""
            }
            seasonsDetailCallbacks1.add(seasonsDetailCallback)
        } catch (e: Exception) {
        }
    }

    /**
     * Same defaults as seasonSetFromJson1, but the season object is looked up under the key
     * seasons.
     */
    private fun seasonSetFromJson2(jsonObject: JSONObject?, seasons: String?) {
        try {
            val seasonsDetailCallback = SeasonsDetailCallback()
            // A missing key, a null jsonObject, or a value that is not a JSONObject all give null
            // here. Every field then falls back to "" or -1, and the entry is still added.
            val jsonObject1: JSONObject? = try {
                jsonObject!!.get(seasons) as JSONObject
            } catch (e: Exception) {
                null
            }

            try {
                if (jsonObject1 != null && jsonObject1.has("air_date")) {
                    seasonsDetailCallback.airDate = jsonObject1.getString("air_date").toString()
                } else {
                    seasonsDetailCallback.airDate = ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.airDate = ""
            }
            try {
                // The value is read again through jsonObject.get(seasons), which returns the same
                // object as jsonObject1.
                seasonsDetailCallback.episodeCount =
                    if ((jsonObject1 != null && (jsonObject1.has("episode_count") && jsonObject1.getInt(
                            "episode_count"
                        ) != 0))
                    ) (jsonObject!!.get(seasons) as JSONObject).getInt("episode_count") else -1
            } catch (e: Exception) {
                seasonsDetailCallback.episodeCount = -1
            }
            try {
                seasonsDetailCallback.id =
                    if ((jsonObject1 != null && (jsonObject1.has("id") && jsonObject1.getInt("id") != 0))) (jsonObject!!.get(
                        seasons
                    ) as JSONObject).getInt("id") else -1
            } catch (e: Exception) {
                seasonsDetailCallback.id = -1
            }
            try {
                if (jsonObject1 != null && jsonObject1.has("name")) {
                    seasonsDetailCallback.name = jsonObject1.getString("name").toString()
                } else {
                    seasonsDetailCallback.name = ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.name = ""
            }
            try {
                if (jsonObject1 != null && jsonObject1.has("overview")) {
                    seasonsDetailCallback.overview = jsonObject1.getString("overview").toString()
                } else {
                    seasonsDetailCallback.overview = ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.overview = ""
            }
            try {
                seasonsDetailCallback.seasonNumber =
                    if ((jsonObject1 != null && (jsonObject1.has("season_number") && jsonObject1.getInt(
                            "season_number"
                        ) != 0))
                    ) (jsonObject!!.get(seasons) as JSONObject).getInt("season_number") else -1
            } catch (e: Exception) {
                seasonsDetailCallback.seasonNumber = -1
            }
            try {
                if (jsonObject1 != null && jsonObject1.has("cover")) {
                    episodeCover = jsonObject1.getString("cover").toString()
                    seasonsDetailCallback.setCover(episodeCover)
                } else {
                    seasonsDetailCallback.setCover("")
                }
            } catch (e: Exception) {
                seasonsDetailCallback.setCover("")
            }
            try {
                if (jsonObject1 != null && jsonObject1.has("cover_big")) {
                    episodeCover = jsonObject1.getString("cover_big").toString()
                    seasonsDetailCallback.coverBig = episodeCover
                } else {
                    seasonsDetailCallback.coverBig = ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.coverBig = ""
            }
            seasonsDetailCallbacks1.add(seasonsDetailCallback)
        } catch (e: Exception) {
        }
    }

    /**
     * The adapter is built before the rvEpisodes null check, so adapterEpisodes is non-null even
     * without the view. That makes screenNo3_dpadUP treat episodes as present.
     */
    private fun setEpisodesAdapter() {
        try {
            adapterEpisodes = SeriessEpisodesAdapter(
                this,
                series_cover,
                rqFlag,
                simpleDateFormat,
                date,
                dateFormat,
                elvValue,
                fmwValue,
                ukdValue,
                unadValue,
                ukValue,
                unaValue,
                "",
                Common.getCurrentSeasonEpisodeList()
            )
            if (binding?.rvEpisodes != null) {
                // Extra layout space before the start is half the list width, e.g. 960 px for a
                // 1920 px wide list, so items on that side are laid out ahead of scrolling. No
                // extra space is added at the end.
                binding?.rvEpisodes?.setExtraLayoutSpaceStrategy(object : e_2 {
                    override fun calculateStartExtraLayoutSpace(state: RecyclerView.B_2): Int {
                        return binding!!.rvEpisodes.width / 2
                    }

                    override fun calculateEndExtraLayoutSpace(state: RecyclerView.B_2): Int {
                        return 0
                    }
                })
                // Computed once when the adapter is set. A later change in screen density is not
                // reflected.
                val padding: Int = Common.convertPixeltoDp(35, this@SeriessInfoActivity)
                val episodesAlignment = a_2(
                    a_2.b_2.MIN,
                    padding,
                    0.45f,
                    true,
                    false
                )
                binding?.rvEpisodes?.b0(episodesAlignment, true)
                // A single interpolator instance is shared by every smooth scroll on this list.
                val linearInterpolator = LinearInterpolator()
                binding?.rvEpisodes?.setSmoothScrollBehavior(
                    object : DpadRecyclerView.SmoothScrollByBehavior {
                        override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                            // UNDEFINED_DURATION lets RecyclerView derive the duration from the
                            // scroll distance. Only the interpolator is fixed, to linear.
                            return RecyclerView.UNDEFINED_DURATION
                        }

                        override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                            return linearInterpolator
                        }
                    }
                )
                // Tells RecyclerView that adapter content changes never resize the list, so it can
                // skip a full relayout on updates.
                binding?.rvEpisodes?.setHasFixedSize(true)
                binding?.rvEpisodes?.Z(false, false)
                binding?.rvEpisodes?.setAdapter(adapterEpisodes)
            }
        } catch (e: Exception) {
        }
    }
}
