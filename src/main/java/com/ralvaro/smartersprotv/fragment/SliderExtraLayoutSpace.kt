/*
 * Gives the slider DpadRecyclerView extra layout space only at its start edge, equal to half the
 * width of rvSliderMovies, and none at the end.
 */
package com.ralvaro.smartersprotv.fragment

import androidx.recyclerview.widget.RecyclerView

import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy

class SliderExtraLayoutSpace(private val fragment: SeriessFragment) : ExtraLayoutSpaceStrategy {

    override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int = 0

    override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
        // Extra start layout space of half the slider width
        return fragment.binding?.rvSliderMovies?.width!! / 2
    }
}
