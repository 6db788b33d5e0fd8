// STAND-IN for com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy (the DpadRecyclerView library
// is not served here). Same interface as the library's: extra pixels laid out before/after the
// visible items, asked at each layout by the stand-in DpadRecyclerView.
package com.rubensousa.dpadrecyclerview

import androidx.recyclerview.widget.RecyclerView

interface ExtraLayoutSpaceStrategy {
    fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int = 0

    fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int = 0
}
