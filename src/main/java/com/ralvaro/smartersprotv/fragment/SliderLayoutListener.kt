/*
 * After each completed layout pass, stores rvSliderMovies' layout manager in the fragment, or null
 * when the binding is absent.
 */
package com.ralvaro.smartersprotv.fragment

import androidx.recyclerview.widget.RecyclerView

import com.rubensousa.dpadrecyclerview.DpadRecyclerView

class SliderLayoutListener(private val fragment: SeriessFragment) : DpadRecyclerView.OnLayoutCompletedListener {
    override fun onLayoutCompleted(state: RecyclerView.State) {
        fragment.layoutManagerMoviesSlider = fragment.binding?.rvSliderMovies?.layoutManager
    }
}
