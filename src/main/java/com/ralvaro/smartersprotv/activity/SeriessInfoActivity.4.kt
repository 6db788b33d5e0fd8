package com.ralvaro.smartersprotv.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.Animation
import androidx.constraintlayout.widget.c_2 as ConstraintSet
import com.ralvaro.smartersprotv.R_2
import com.ralvaro.smartersprotv.adapter.CastAndCrewAdapter
import com.ralvaro.smartersprotv.adapter.SeriessEpisodesAdapter
import com.ralvaro.smartersprotv.databinding.ActivitySeriessInfoBinding
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.utils.Common

class SeriessInfoActivity : BaseActivity(), SearchTVShowsInterface, SeriessInterface {

    private var screenNumber = 0
    private var zoom_in_4: Animation? = null
    private var zoom_out_4: Animation? = null

    private var adapterEpisodes: SeriessEpisodesAdapter? = null
    private var adapterCastAndCrew: CastAndCrewAdapter? = null

    private var constraintSetEpisodes = ConstraintSet()
    private var constraintSetCastAndCrew = ConstraintSet()
    private var constraintSetRelatedMovies = ConstraintSet()

    private var binding: ActivitySeriessInfoBinding? = null

    // D-pad down from the top section: moves to episodes, else cast and crew, else related series
    private fun screenNo0_dpadDown() {
        try {
            // Incremented before the try body can fail. Any exception is swallowed below, so the
            // counter stays advanced even if the later steps did not run.
            screenNumber++
            Common.animationCompleteCallback(binding?.layout_2)
            // constraintSetEpisodes is used when the first target is episodes. The same layout_2
            // was just passed to animationCompleteCallback.
            constraintSetEpisodes.c(binding?.layout_2)

            Common.blockFocus(binding?.clWatchNow)
            Common.blockFocus(binding?.clSeasons)
            Common.blockFocus(binding?.clAddToFav)

            // Exactly one of the three lists is unblocked in each path, matching the list that
            // requestFocus targets. The top buttons are blocked so the D-pad cannot jump back to
            // them.
            Common.unBlockFocus(binding?.rvEpisodes)
            Common.blockFocus(binding?.rvCastAndCrew)
            Common.blockFocus(binding?.rvRelatedSeriess)
            // The label is shown only when it has text. Null or empty text sets it to GONE, which
            // also frees its layout space.
            if (binding?.tvSeasonEpisode?.text.isNullOrEmpty()) {
                binding?.tvSeasonEpisode?.visibility = View.GONE
            } else {
                binding?.tvSeasonEpisode?.visibility = View.VISIBLE
            }
            if (adapterEpisodes == null) {
                binding?.rvEpisodes?.visibility = View.GONE
                binding?.tvEpisodes?.visibility = View.GONE
                if (adapterCastAndCrew == null) {
                    binding?.tvCastAndCrew?.visibility = View.GONE
                    binding?.rvCastAndCrew?.visibility = View.GONE
                    Common.unBlockFocus(binding?.rvRelatedSeriess)
                    binding?.tvRelatedMovies?.startAnimation(zoom_in_4)
                    // Headers fade from 0.7 to 1 alpha when their section gets focus. At the same
                    // time the bottom shadow fades from 1 to 0 over 300 ms.
                    val animatorSet = AnimatorSet()
                    animatorSet.playTogether(
                        ObjectAnimator.ofFloat(binding?.tvRelatedMovies, "alpha", 0.7f, 1f),
                        ObjectAnimator.ofFloat(binding?.viewMainShadowBottomUp, "alpha", 1f, 0f)
                    )
                    animatorSet.duration = 300
                    animatorSet.start()
                    binding?.rvRelatedSeriess?.requestFocus()
                } else {
                    Common.unBlockFocus(binding?.rvCastAndCrew)
                    // Second increment for the skipped, empty episodes section, so screenNumber
                    // ends at 2, the same value screenNo1_dpadDown reaches when it moves into cast
                    // and crew.
                    screenNumber++
                    binding?.tvCastAndCrew?.startAnimation(zoom_in_4)
                    binding?.rvCastAndCrew?.requestFocus()
                    val animatorSet = AnimatorSet()
                    animatorSet.playTogether(
                        ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 0.7f, 1f)
                    )
                    animatorSet.duration = 300
                    animatorSet.start()
                }
            } else {
                // With no cast list, only the episodes header brightens. There is no cast header
                // to dim.
                if (adapterCastAndCrew == null) {
                    binding?.tvCastAndCrew?.visibility = View.GONE
                    binding?.rvCastAndCrew?.visibility = View.GONE
                    binding?.tvEpisodes?.startAnimation(zoom_in_4)
                    binding?.tvEpisodes?.setTextColor(
                        Common.getColorAccordingToTheme(
                            this@SeriessInfoActivity, R_2.attr.blackAndWhiteText
                        )
                    )
                    binding?.rvEpisodes?.requestFocus()
                    val animatorSet = ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 0.7f, 1f)
                    animatorSet.duration = 300
                    animatorSet.start()
                } else {
                    binding?.tvEpisodes?.startAnimation(zoom_in_4)
                    binding?.tvEpisodes?.setTextColor(
                        Common.getColorAccordingToTheme(
                            this@SeriessInfoActivity, R_2.attr.blackAndWhiteText
                        )
                    )
                    binding?.rvEpisodes?.requestFocus()
                    val animatorSet = AnimatorSet()
                    // The cast header dims from 1 to 0.7 while the episodes header rises from 0.7
                    // to 1. Both run together over 300 ms.
                    animatorSet.playTogether(
                        ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 1f, 0.7f),
                        ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 0.7f, 1f)
                    )
                    animatorSet.duration = 300
                    animatorSet.start()
                }
            }

        } catch (e: java.lang.Exception) {
        }
    }

    // D-pad down from the episodes list: moves to cast and crew, or to related series if there is no cast list
    private fun screenNo1_dpadDown() {
        try {
            // This checks the list's own adapter, whereas screenNo0_dpadDown checks the
            // adapterCastAndCrew field.
            if (binding?.rvCastAndCrew?.adapter == null) {
                // Assigned outright rather than incremented. Related series take focus here while
                // screenNumber reads 2.
                screenNumber = 2
                Common.animationCompleteCallback(binding?.layout_2)
                // The related-movies constraint set is used instead of the cast one, because focus
                // skips the empty cast section.
                constraintSetRelatedMovies.c(binding?.layout_2)
                binding?.tvCastAndCrew?.visibility = View.GONE
                binding?.rvCastAndCrew?.visibility = View.GONE
                Common.blockFocus(binding?.clWatchNow)
                Common.blockFocus(binding?.clSeasons)
                Common.blockFocus(binding?.clAddToFav)
                Common.blockFocus(binding?.rvEpisodes)
                Common.blockFocus(binding?.rvCastAndCrew)
                Common.unBlockFocus(binding?.rvRelatedSeriess)
                if (binding?.tvSeasonEpisode?.text.isNullOrEmpty()) {
                    binding?.tvSeasonEpisode?.visibility = View.GONE
                } else {
                    binding?.tvSeasonEpisode?.visibility = View.VISIBLE
                }
                binding?.tvRelatedMovies?.startAnimation(zoom_in_4)
                binding?.tvRelatedMovies?.setTextColor(
                    Common.getColorAccordingToTheme(
                        this@SeriessInfoActivity, R_2.attr.blackAndWhiteText
                    )
                )
                binding?.rvRelatedSeriess?.requestFocus()
                val animatorSet = AnimatorSet()
                animatorSet.playTogether(
                    ObjectAnimator.ofFloat(binding?.tvRelatedMovies, "alpha", 0.7f, 1f),
                    ObjectAnimator.ofFloat(binding?.viewMainShadowBottomUp, "alpha", 1f, 0f)
                )
                animatorSet.duration = 300
                animatorSet.start()
            } else {
                // Normally goes from 1 to 2, entering the cast and crew section.
                screenNumber++
                Common.animationCompleteCallback(binding?.layout_2)
                constraintSetCastAndCrew.c(binding?.layout_2)

                Common.blockFocus(binding?.clWatchNow)
                Common.blockFocus(binding?.clSeasons)
                Common.blockFocus(binding?.clAddToFav)

                Common.blockFocus(binding?.rvEpisodes)
                Common.unBlockFocus(binding?.rvCastAndCrew)
                Common.blockFocus(binding?.rvRelatedSeriess)

                binding?.tvCastAndCrew?.startAnimation(zoom_in_4)
                binding?.tvCastAndCrew?.setTextColor(
                    Common.getColorAccordingToTheme(
                        this@SeriessInfoActivity, R_2.attr.blackAndWhiteText
                    )
                )
                // The episodes header zooms out as the cast header zooms in. Its alpha drops to
                // 0.7 in the animator below.
                binding?.tvEpisodes?.startAnimation(zoom_out_4)
                binding?.tvEpisodes?.setTextColor(
                    Common.getColorAccordingToTheme(
                        this@SeriessInfoActivity, R_2.attr.blackAndWhiteText
                    )
                )
                binding?.rvCastAndCrew?.requestFocus()
                if (binding?.tvSeasonEpisode?.text.isNullOrEmpty()) {
                    binding?.tvSeasonEpisode?.visibility = View.GONE
                } else {
                    binding?.tvSeasonEpisode?.visibility = View.VISIBLE
                }
                val animatorSet = AnimatorSet()
                animatorSet.playTogether(
                    ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 1f, 0.7f),
                    ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 0.7f, 1f)
                )
                animatorSet.duration = 300
                animatorSet.start()
            }
        } catch (e: java.lang.Exception) {
        }
    }

}
