package com.ralvaro.smartersprotv.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.Animation
import com.ralvaro.smartersprotv.R_2
import com.ralvaro.smartersprotv.adapter.CastAndCrewAdapter
import com.ralvaro.smartersprotv.adapter.SeriessEpisodesAdapter
import com.ralvaro.smartersprotv.databinding.ActivitySeriessInfoBinding
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.utils.Common

/**
 * Vertical D-pad navigation moves between three sections. Each handler changes which views can
 * take focus, applies a constraint set to layout_2 and swaps heading emphasis.
 */
class SeriessInfoActivity : BaseActivity(),
    SearchTVShowsInterface, SeriessInterface {

    private var binding: ActivitySeriessInfoBinding? = null
    /**
     * Section index. Up handlers decrement it and the down handler increments it. The exceptions
     * are that screenNo2_dpadUP may set it to 1 or chain into screenNo1_dpadUP.
     */
    private var screenNumber = 0
    private var zoom_out_4: Animation? = null
    private var zoom_in_4: Animation? = null
    private var constraintSetMain = androidx.constraintlayout.widget.c_2()
    private var constraintSetEpisodes = androidx.constraintlayout.widget.c_2()
    private var constraintSetRelatedMovies = androidx.constraintlayout.widget.c_2()
    private var adapterEpisodes: SeriessEpisodesAdapter? = null
    private var adapterCastAndCrew: CastAndCrewAdapter? = null

    /**
     * Returns to the top section. Only the three main buttons stay focusable and all three rows
     * are blocked, so the D-pad cannot land on a row that is off screen.
     */
    private fun screenNo1_dpadUP() {
        try {
            // This changes before anything that can throw. The empty catch swallows any failure
            // below, leaving the index moved even if the layout did not change.
            screenNumber--
            Common.animationCompleteCallback(binding?.layout_2)
            constraintSetMain.c(binding?.layout_2)
            Common.unBlockFocus(binding?.clWatchNow)
            Common.unBlockFocus(binding?.clSeasons)
            Common.unBlockFocus(binding?.clAddToFav)
            Common.blockFocus(binding?.rvEpisodes)
            Common.blockFocus(binding?.rvCastAndCrew)
            Common.blockFocus(binding?.rvRelatedSeriess)
            // The label is hidden when empty so a blank line takes no space. Every handler repeats
            // this check.
            if (binding?.tvSeasonEpisode?.text.isNullOrEmpty()) {
                binding?.tvSeasonEpisode?.visibility = View.GONE
            } else {
                binding?.tvSeasonEpisode?.visibility = View.VISIBLE
            }
            // With no episodes adapter, the episodes row and its heading are removed. Cast and
            // Crew is then the heading that dims from 1 to 0.7.
            if (adapterEpisodes == null) {
                binding?.rvEpisodes?.visibility = View.GONE
                binding?.tvEpisodes?.visibility = View.GONE
                binding?.tvCastAndCrew?.startAnimation(zoom_out_4)
                val animator =
                    ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 1f, 0.7f)
                animator.duration = 300 // Set the duration (in milliseconds)
                // Start the animation
                animator.start()

                binding?.clWatchNow?.requestFocus()
            } else {
                // Episodes exist but cast does not, so the cast views go and the Episodes heading
                // dims instead.
                if (adapterCastAndCrew == null) {
                    binding?.tvCastAndCrew?.visibility = View.GONE
                    binding?.rvCastAndCrew?.visibility = View.GONE
                    binding?.tvEpisodes?.startAnimation(zoom_out_4)
                    val animator =
                        ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 1f, 0.7f)
                    animator.duration = 300 // Set the duration (in milliseconds)
                    // Start the animation
                    animator.start()

                    binding?.clWatchNow?.requestFocus()
                } else {
                    binding?.tvCastAndCrew?.clearAnimation()
                    binding?.tvEpisodes?.startAnimation(zoom_out_4)
                    binding?.tvEpisodes?.setTextColor(
                        Common.getColorAccordingToTheme(
                            this@SeriessInfoActivity,
                            R_2.attr.blackAndWhiteText
                        )
                    )

                    binding?.clWatchNow?.requestFocus()

                    val animator =
                        ObjectAnimator.ofFloat(
                            binding?.tvEpisodes,
                            "alpha",
                            1f,
                            0.7f
                        )
                    animator.duration = 300 // Set the duration (in milliseconds)

                    // Start the animation
                    animator.start()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Moves to the related-series section. Only rvRelatedSeriess is unblocked, and it is unblocked
     * before focus is requested.
     */
    private fun screenNo2_dpadDown() {
        try {
            screenNumber++
            Common.animationCompleteCallback(binding?.layout_2)
            constraintSetRelatedMovies.c(binding?.layout_2)
            Common.blockFocus(binding?.clWatchNow)
            Common.blockFocus(binding?.clSeasons)
            Common.blockFocus(binding?.clAddToFav)
            Common.blockFocus(binding?.rvEpisodes)
            Common.blockFocus(binding?.rvCastAndCrew)
            Common.unBlockFocus(binding?.rvRelatedSeriess)
            binding?.tvRelatedMovies?.startAnimation(zoom_in_4)
            binding?.tvRelatedMovies?.setTextColor(
                Common.getColorAccordingToTheme(
                    this@SeriessInfoActivity,
                    R_2.attr.blackAndWhiteText
                )
            )

            binding?.tvCastAndCrew?.startAnimation(zoom_out_4)
            binding?.tvCastAndCrew?.setTextColor(
                Common.getColorAccordingToTheme(
                    this@SeriessInfoActivity,
                    R_2.attr.blackAndWhiteText
                )
            )
            binding?.rvRelatedSeriess?.requestFocus()

            if (binding?.tvSeasonEpisode?.text.isNullOrEmpty()) {
                binding?.tvSeasonEpisode?.visibility = View.GONE
            } else {
                binding?.tvSeasonEpisode?.visibility = View.VISIBLE
            }

            // Create an AnimatorSet
            val animatorSet = AnimatorSet()

            // Create ObjectAnimators for the alpha property
            val alphaAnimator1 =
                ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 1f, 0.7f)
            // Over 300 ms, Cast and Crew dims from 1 to 0.7, Related brightens from 0.7 to 1 and
            // the bottom shadow fades out.
            val alphaAnimator2 =
                ObjectAnimator.ofFloat(binding?.tvRelatedMovies, "alpha", 0.7f, 1f)
            val alphaAnimator3 =
                ObjectAnimator.ofFloat(binding?.viewMainShadowBottomUp, "alpha", 1f, 0f)

            // Set up the AnimatorSet to play all animations together
            animatorSet.playTogether(alphaAnimator1, alphaAnimator2, alphaAnimator3)

            // Set the duration of the animation (in milliseconds)
            animatorSet.duration = 300

            // Start the animation
            animatorSet.start()
        } catch (e: Exception) {
        }
    }

    /**
     * Moves up from related series back to the episodes and cast section.
     */
    private fun screenNo2_dpadUP() {
        try {
            screenNumber--
            Common.animationCompleteCallback(binding?.layout_2)
            constraintSetEpisodes.c(binding?.layout_2)
            Common.blockFocus(binding?.clWatchNow)
            Common.blockFocus(binding?.clSeasons)
            Common.blockFocus(binding?.clAddToFav)
            Common.unBlockFocus(binding?.rvEpisodes)
            Common.blockFocus(binding?.rvCastAndCrew)
            Common.blockFocus(binding?.rvRelatedSeriess)

            if (binding?.tvSeasonEpisode?.text.isNullOrEmpty()) {
                binding?.tvSeasonEpisode?.visibility = View.GONE
            } else {
                binding?.tvSeasonEpisode?.visibility = View.VISIBLE
            }

            binding?.tvRelatedMovies?.clearAnimation()
            binding?.tvEpisodes?.startAnimation(zoom_in_4)
            binding?.tvEpisodes?.setTextColor(
                Common.getColorAccordingToTheme(
                    this@SeriessInfoActivity,
                    R_2.attr.blackAndWhiteText
                )
            )

            // This checks the adapter set on the view, not the adapterCastAndCrew field. With no
            // cast row the index is pinned to 1, so the next up press takes the screen 1 path.
            if (binding?.rvCastAndCrew?.adapter == null) {
                screenNumber = 1
                binding?.tvCastAndCrew?.visibility = View.GONE
                binding?.rvCastAndCrew?.visibility = View.GONE
                binding?.rvEpisodes?.requestFocus()
                val animator =
                    ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 0.7f, 1f)
                animator.duration = 300 // Set the duration (in milliseconds)
                // Start the animation
                animator.start()
            } else {
                // With no episodes row either, this chains into screenNo1_dpadUP, which decrements
                // screenNumber again. One key press therefore drops two sections and ends on the
                // main buttons.
                if (adapterEpisodes == null) {
                    binding?.tvCastAndCrew?.startAnimation(zoom_out_4)
                    screenNo1_dpadUP()
                } else {
                    binding?.tvCastAndCrew?.startAnimation(zoom_out_4)
                    binding?.tvCastAndCrew?.setTextColor(
                        Common.getColorAccordingToTheme(
                            this@SeriessInfoActivity,
                            R_2.attr.blackAndWhiteText
                        )
                    )
                    // Focus goes to episodes only after rvEpisodes was unblocked above. Requesting
                    // it on a blocked view would leave focus elsewhere.
                    binding?.rvEpisodes?.requestFocus()
                    // Create an AnimatorSet
                    val animatorSet = AnimatorSet()

                    // Create ObjectAnimators for the alpha property
                    val alphaAnimator1 =
                        ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 1f, 0.7f)
                    val alphaAnimator2 =
                        ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 0.7f, 1f)

                    // Set up the AnimatorSet to play both animations together
                    animatorSet.playTogether(alphaAnimator1, alphaAnimator2)

                    // Set the duration of the animation (in milliseconds)
                    animatorSet.duration = 300
                    // Start the animation
                    animatorSet.start()
                }
            }
        } catch (e: Exception) {
        }
    }

}
