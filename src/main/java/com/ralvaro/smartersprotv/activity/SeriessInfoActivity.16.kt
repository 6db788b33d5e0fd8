package com.ralvaro.smartersprotv.activity

import g0.h_2
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralvaro.smartersprotv.R_2
import com.ralvaro.smartersprotv.databinding.ActivitySeriessInfoBinding
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.utils.Common

class SeriessInfoActivity : BaseActivity(), SearchTVShowsInterface, SeriessInterface {

    private var binding: ActivitySeriessInfoBinding? = null
    private var context: Context? = null

    /**
     * Scales the focused button up and tints its icons and text white; on focus loss
     * scales it back and restores the theme color.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        private fun performScaleXAnimation(progress: Float, targetView: View?) {
            // A single value makes this the end value, and the start is read from the view's
            // current scaleX. A focus change during a running animation therefore continues from
            // the current size instead of jumping.
            val animatorScaleX = ObjectAnimator.ofFloat(targetView, "scaleX", progress)
            // Matches the scaleY duration so both axes grow together.
            animatorScaleX.duration = 300
            animatorScaleX.start()
        }

        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                // 1.12f enlarges the view by 12% on each axis; 1f below restores it.
                performScaleXAnimation(1.12f, v)
                performScaleYAnimation(1.12f, v)
                // A null or unmatched tag fails every branch, so such views are only scaled, not
                // tinted.
                if (v?.tag.equals("cl_watch_now")) {
                    // The season/episode label is tinted along with the watch-now icon and text.
                    getBinding()?.tvSeasonEpisode?.setTextColor(
                        h_2.d(resources, R_2.color.white, null)
                    )
                    getBinding()?.ivWatchNow?.setColorFilter(
                        h_2.d(resources, R_2.color.white, null),
                        PorterDuff.Mode.SRC_IN
                    )
                    getBinding()?.tvWatchNow?.let {
                        // Selected state is set here and cleared on focus loss, so it always
                        // follows focus.
                        it.isSelected = true
                        it.setTextColor(h_2.d(it.resources, R_2.color.white, null))
                    }
                } else if (v?.tag.equals("cl_seasons")) {
                    getBinding()?.ivSeasons?.setColorFilter(
                        h_2.d(resources, R_2.color.white, null),
                        PorterDuff.Mode.SRC_IN
                    )
                    getBinding()?.ivSeasonsArrow?.setColorFilter(
                        h_2.d(resources, R_2.color.white, null),
                        PorterDuff.Mode.SRC_IN
                    )
                    getBinding()?.tvSeasons?.let {
                        it.isSelected = true
                        it.setTextColor(h_2.d(it.resources, R_2.color.white, null))
                    }
                } else if (v?.tag.equals("cl_add_to_fav")) {
                    getBinding()?.tvAddToFav?.let {
                        it.isSelected = true
                        it.setTextColor(h_2.d(it.resources, R_2.color.white, null))
                    }
                }
            } else {
                // Read once for whichever branch runs.
                val color = Common.getColorAccordingToTheme(context, o3.a_2.i)
                performScaleXAnimation(1f, v)
                performScaleYAnimation(1f, v)
                if (v?.tag.equals("cl_watch_now")) {
                    getBinding()?.tvSeasonEpisode?.setTextColor(color)
                    // Unlike the SRC_IN filter set on focus, this one-argument overload uses the
                    // default SRC_ATOP mode.
                    getBinding()?.ivWatchNow?.setColorFilter(color)
                    getBinding()?.tvWatchNow?.let {
                        it.isSelected = false
                        it.setTextColor(color)
                    }
                } else if (v?.tag.equals("cl_seasons")) {
                    getBinding()?.ivSeasons?.setColorFilter(color)
                    getBinding()?.ivSeasonsArrow?.setColorFilter(color)
                    getBinding()?.tvSeasons?.let {
                        it.isSelected = false
                        it.setTextColor(color)
                    }
                } else if (v?.tag.equals("cl_add_to_fav")) {
                    getBinding()?.tvAddToFav?.let {
                        it.isSelected = false
                        it.setTextColor(color)
                    }
                }
            }
        }

        private fun performScaleYAnimation(progress: Float, targetView: View?) {
            val animatorScaleY = ObjectAnimator.ofFloat(targetView, "scaleY", progress)
            animatorScaleY.duration = 300
            animatorScaleY.start()
        }
    }
}
