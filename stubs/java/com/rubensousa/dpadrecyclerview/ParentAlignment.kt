// STAND-IN for com.rubensousa.dpadrecyclerview.ParentAlignment (the DpadRecyclerView library is not
// served here). Where the stand-in DpadRecyclerView puts the centre of the selected item: at
// offset + fraction * (size without padding) from the list's start; the list never scrolls past its
// ends, so near them the items rest against the edge.
package com.rubensousa.dpadrecyclerview

data class ParentAlignment @JvmOverloads constructor(
    val edge: Edge = Edge.MIN_MAX,
    val offset: Int = 0,
    val fraction: Float = 0.5f,
    val isFractionEnabled: Boolean = true,
    val preferKeylineOverEdge: Boolean = false
) {
    enum class Edge { NONE, MIN, MAX, MIN_MAX }
}
