package com.ralvaro.smartersprotv

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class DashDiagTmp {
    @Test
    fun dump() {
        val d = TestSupport.dashboardAfterImport()
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(30) }
        fun walk(v: View, depth: Int) {
            val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
            println("DIAG " + "  ".repeat(depth) + "${v.javaClass.simpleName} id=$id vis=${v.visibility} a=${v.alpha} ${v.left},${v.top} ${v.width}x${v.height} tx=${v.translationX},${v.translationY} sc=${v.scaleX} anim=${v.animation} ${if (v is TextView) v.text else ""} bg=${v.background}")
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), depth + 1)
        }
        walk(d.window.decorView, 0)
    }
}
