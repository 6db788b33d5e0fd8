/*
 * Gives a DpadRecyclerView smooth-scroll behavior where every scroll-by uses the interpolator
 * passed in and a fixed duration of 250.
 */
package com.ralvaro.smartersprotv.fragment

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class RecyclerSmoothScrollConfig(private val linearInterpolator: LinearInterpolator) :
    DpadRecyclerView.SmoothScrollByBehavior {
    override fun configSmoothScrollByDuration(deltaX: Int, totalDistanceX: Int): Int {
        // Both arguments are ignored, so short and long scrolls take the same time.
        return 250
    }

    override fun configSmoothScrollByInterpolator(
        deltaX: Int,
        totalDistanceX: Int
    ): Interpolator? {
        return linearInterpolator
    }
}
