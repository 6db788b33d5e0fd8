package com.ralvaro.smartersprotv

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.ralvaro.smartersprotv.activity.SeriessInfoActivity
import com.ralvaro.smartersprotv.utils.Common
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class SeriesInfoTest {

    private fun open(seriesId: String = "301"): SeriessInfoActivity {
        val m = Common.liveStreamDBHandler!!.getSeriessStreamsWithSeriessId(seriesId)
        val intent = Intent(TestSupport.app, SeriessInfoActivity::class.java)
            .putExtra("num", m.num).putExtra("name", m.name).putExtra("streamType", m.streamType)
            .putExtra("seriesID", m.seriessID).putExtra("cover", m.cover).putExtra("plot", m.plot)
            .putExtra("cast", m.cast).putExtra("director", m.director).putExtra("genre", m.genre)
            .putExtra("releaseDate", m.releaseDate).putExtra("lastModified", m.last_modified)
            .putExtra("rating", m.rating).putExtra("categoryID", m.categoryId)
            .putExtra("youtubeTrailer", m.youTubeTrailer).putExtra("backdrop", m.backdrop).putExtra("tmdbID", m.tmdbID)
        return Robolectric.buildActivity(SeriessInfoActivity::class.java, intent).setup().get()
    }

    private fun dump(v: View, depth: Int = 0) {
        val id = if (v.id != View.NO_ID) runCatching { v.resources.getResourceEntryName(v.id) }.getOrNull() else null
        val t = (v as? TextView)?.text
        println("  ".repeat(depth) + v.javaClass.simpleName + " " + id + " vis=" + v.visibility + " a=" + v.alpha + " " + v.width + "x" + v.height + (if (t != null) " '$t'" else "") + (if (v.hasFocus()) " FOCUS" else "") +
            (if (v is androidx.recyclerview.widget.RecyclerView) " items=" + v.adapter?.itemCount else ""))
        if (v is android.view.ViewGroup && v !is androidx.recyclerview.widget.RecyclerView) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
    private var n = 0
    private fun shot(a: android.app.Activity, name: String) {
        val root = a.window.decorView
        val b = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(b))
        val f = File("target/si-shots/%02d-%s.png".format(++n, name)); f.parentFile.mkdirs()
        f.outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val focus = root.findFocus()
        println("SHOT $f focus=" + focus?.let { if (it.id != View.NO_ID) it.resources.getResourceEntryName(it.id) else it.javaClass.simpleName })
    }
    private fun key(a: android.app.Activity, code: Int) {
        val t = SystemClock.uptimeMillis()
        a.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0))
        a.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0))
        TestSupport.idleUntil(1500) { false }
    }

    @Test
    fun explore() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        TestSupport.dashboardAfterImport()
        val a = open()
        TestSupport.idleUntil(8000) { false }
        dump(a.window.decorView)
        shot(a, "loaded")
        for (k in listOf(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK)) {
            key(a, k); shot(a, "key$k"); println("finishing=" + a.isFinishing)
        }
    }
}
