// STAND-IN for com.rubensousa.dpadrecyclerview.DpadRecyclerView (the DpadRecyclerView library is not
// served here). A RecyclerView for D-pad use with the library's names for the calls the app makes:
// the selected position follows the focused item, the focused item is scrolled to the parent
// alignment's keyline (smoothly, with the smooth-scroll behaviour's interpolator and duration), focus
// can be kept from leaving through the list's ends, extra layout space comes from the strategy, and
// layout-completed listeners run after each layout. Like the library it lays items out with its own
// linear layout manager (orientation from android:orientation, vertical by default) and accepts no other.
package com.rubensousa.dpadrecyclerview

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.animation.Interpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class DpadRecyclerView : RecyclerView {
    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }

    private var selectedPos = 0
    private var pendingSelection = false
    private var alignImmediately = false
    private var parentAlignment = ParentAlignment()
    private var extraLayoutSpaceStrategy: ExtraLayoutSpaceStrategy? = null
    private var smoothScrollBehavior: SmoothScrollByBehavior? = null
    private var focusOutFront = true
    private var focusOutBack = true
    private val layoutCompletedListeners = ArrayList<OnLayoutCompletedListener>()

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.orientation), defStyleAttr, 0)
        val orientation = a.getInt(0, VERTICAL)
        a.recycle()
        super.setLayoutManager(DpadLayoutManager(context, orientation))
    }

    override fun setLayoutManager(layout: RecyclerView.LayoutManager?) {
        require(layout is DpadLayoutManager) { "DpadRecyclerView lays out its items with its own layout manager" }
        super.setLayoutManager(layout)
    }

    fun setExtraLayoutSpaceStrategy(strategy: ExtraLayoutSpaceStrategy?) {
        extraLayoutSpaceStrategy = strategy
        requestLayout()
    }

    /** Moves the selected item to the new keyline, animated when [smooth]. */
    @JvmOverloads
    fun setParentAlignment(alignment: ParentAlignment, smooth: Boolean = false) {
        parentAlignment = alignment
        layoutManager?.findViewByPosition(selectedPos)?.let { align(it, !smooth) }
    }

    fun setSmoothScrollBehavior(behavior: SmoothScrollByBehavior?) {
        smoothScrollBehavior = behavior
    }

    /** Whether D-pad focus may leave the list past its first item (front) or its last item (back). */
    fun setFocusOutAllowed(throughFront: Boolean, throughBack: Boolean) {
        focusOutFront = throughFront
        focusOutBack = throughBack
    }

    fun addOnLayoutCompletedListener(listener: OnLayoutCompletedListener) {
        layoutCompletedListeners.add(listener)
    }

    fun setSelectedPosition(position: Int) {
        select(position, false)
    }

    fun setSelectedPositionSmooth(position: Int) {
        select(position, true)
    }

    /** Selects [position]: focuses it when the list holds the focus, and scrolls it to the keyline. */
    private fun select(position: Int, smooth: Boolean) {
        selectedPos = position
        if (isComputingLayout) {
            post { if (selectedPos == position) select(position, smooth) }
            return
        }
        val view = layoutManager?.findViewByPosition(position)
        if (view == null) {
            pendingSelection = true
            scrollToPosition(position)
        } else if (hasFocus() && !view.hasFocus()) {
            alignImmediately = !smooth
            view.requestFocus()
            alignImmediately = false
        } else {
            align(view, !smooth)
        }
    }

    /** Scrolls so the centre of [child] sits on the parent alignment's keyline. */
    private fun align(child: View, immediate: Boolean): Boolean {
        val lm = layoutManager as? LinearLayoutManager ?: return false
        val vertical = lm.orientation == VERTICAL
        val start = if (vertical) paddingTop else paddingLeft
        val space = if (vertical) height - paddingTop - paddingBottom else width - paddingLeft - paddingRight
        val along = parentAlignment.offset +
            if (parentAlignment.isFractionEnabled) (parentAlignment.fraction * space).toInt() else 0
        val keyline = if (!vertical && layoutDirection == LAYOUT_DIRECTION_RTL) width - paddingRight - along
        else start + along
        val center = if (vertical) (lm.getDecoratedTop(child) + lm.getDecoratedBottom(child)) / 2
        else (lm.getDecoratedLeft(child) + lm.getDecoratedRight(child)) / 2
        val delta = center - keyline
        if (delta == 0) return false
        val dx = if (vertical) 0 else delta
        val dy = if (vertical) delta else 0
        if (immediate) scrollBy(dx, dy) else smoothScrollBy(dx, dy)
        return true
    }

    override fun smoothScrollBy(dx: Int, dy: Int) {
        val behavior = smoothScrollBehavior
        if (behavior == null) super.smoothScrollBy(dx, dy)
        else super.smoothScrollBy(
            dx, dy, behavior.configSmoothScrollByInterpolator(dx, dy), behavior.configSmoothScrollByDuration(dx, dy)
        )
    }

    override fun requestChildFocus(child: View?, focused: View?) {
        if (child != null) {
            val position = getChildAdapterPosition(child)
            if (position != NO_POSITION) selectedPos = position
        }
        super.requestChildFocus(child, focused)
    }

    /** Focus entering the list lands on the selected item. */
    override fun addFocusables(views: ArrayList<View>, direction: Int, focusableMode: Int) {
        val selected = if (hasFocus()) null else layoutManager?.findViewByPosition(selectedPos)
        if (selected != null && selected.visibility == VISIBLE) selected.addFocusables(views, direction, focusableMode)
        else super.addFocusables(views, direction, focusableMode)
    }

    override fun onRequestFocusInDescendants(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        val selected = layoutManager?.findViewByPosition(selectedPos)
        return selected?.requestFocus(direction, previouslyFocusedRect) == true ||
            super.onRequestFocusInDescendants(direction, previouslyFocusedRect)
    }

    override fun focusSearch(focused: View, direction: Int): View? {
        val found = super.focusSearch(focused, direction)
        var parent = found?.parent
        while (parent != null && parent !== this) parent = parent.parent
        if (parent === this) return found
        val lm = layoutManager as? LinearLayoutManager ?: return found
        val rtl = layoutDirection == LAYOUT_DIRECTION_RTL
        val front = if (lm.orientation == VERTICAL) direction == FOCUS_UP
        else direction == if (rtl) FOCUS_RIGHT else FOCUS_LEFT
        val back = if (lm.orientation == VERTICAL) direction == FOCUS_DOWN
        else direction == if (rtl) FOCUS_LEFT else FOCUS_RIGHT
        return if ((front && !focusOutFront) || (back && !focusOutBack)) focused else found
    }

    private inner class DpadLayoutManager(context: Context, orientation: Int) :
        LinearLayoutManager(context, orientation, false) {

        override fun calculateExtraLayoutSpace(state: RecyclerView.State, extraLayoutSpace: IntArray) {
            val strategy = extraLayoutSpaceStrategy
            if (strategy == null) {
                super.calculateExtraLayoutSpace(state, extraLayoutSpace)
                return
            }
            extraLayoutSpace[0] = strategy.calculateStartExtraLayoutSpace(state)
            extraLayoutSpace[1] = strategy.calculateEndExtraLayoutSpace(state)
        }

        override fun requestChildRectangleOnScreen(
            parent: RecyclerView, child: View, rect: Rect, immediate: Boolean, focusedChildVisible: Boolean
        ): Boolean = align(child, immediate || alignImmediately)

        override fun onLayoutCompleted(state: RecyclerView.State) {
            super.onLayoutCompleted(state)
            if (state.itemCount > 0 && selectedPos >= state.itemCount) selectedPos = state.itemCount - 1
            // A selection made before its item was laid out, or focus given to the list itself,
            // goes to the selected item once it exists.
            val position = selectedPos
            if (findViewByPosition(position) != null && (pendingSelection || isFocused)) {
                pendingSelection = false
                post { if (selectedPos == position) select(position, false) }
            }
            layoutCompletedListeners.toList().forEach { it.onLayoutCompleted(state) }
        }
    }

    interface OnLayoutCompletedListener {
        fun onLayoutCompleted(state: RecyclerView.State)
    }

    interface SmoothScrollByBehavior {
        fun configSmoothScrollByDuration(dx: Int, dy: Int): Int

        fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator?
    }
}
