/*
 * Slider smooth-scroll behavior: every scroll-by takes a fixed duration of 300 and uses the
 * interpolator passed in, whatever deltaX and totalDistanceX are.
 */
package com.ralvaro.smartersprotv.fragment

import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class SliderSmoothScrollConfig(val linearInterpolator: LinearInterpolator) : DpadRecyclerView.SmoothScrollByBehavior{
   override fun configSmoothScrollByDuration(deltaX: Int, totalDistanceX: Int): Int {
       return 300
   }

   override fun configSmoothScrollByInterpolator(
       deltaX: Int,
       totalDistanceX: Int
   ): Interpolator? {
       return linearInterpolator
   }
}
