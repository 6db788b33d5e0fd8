package com.ralvaro.smartersprotv

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManagerGlobal
import android.widget.TextView
import android.widget.Toast
import androidx.test.platform.app.InstrumentationRegistry
import com.ralvaro.smartersprotv.activity.LoginActivity
import com.ralvaro.smartersprotv.activity.RoutingActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The app's start host (not a test; surefire runs it only when named):
 * `mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dkeys="DOWN,CENTER,BACK"
 * -Dlogin="http://127.0.0.1:8765,demo,demo"` with the stand-in servers running.
 * It launches the launcher activity under Robolectric on a 1920x1080 TV screen and plays the host's part
 * only: it follows each activity the app starts or finishes, idles the main looper while background work
 * runs, delivers the remote's keys (-Dkeys: UP, DOWN, LEFT, RIGHT, CENTER, LONG_CENTER, BACK), and for each screen
 * prints the visible texts and saves target/screens/NN-<Activity>.png. With -Dlogin="server,user,pass"
 * it hands the account to LoginActivity.MacLoginRun once the login screen (and the demo answer) shows;
 * with -Dlogin="server,token" it hands the OneStream token to LoginActivity.oneStreamLogin.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class AppStart {
    private val app get() = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<out Activity>>()
    private var screen = 0
    private var reported = ""
    private var toastSeen: Toast? = null

    @Test
    fun start() {
        TestSupport.pointAtStubs()
        // A TV has no touch screen: focus follows the D-pad from the start.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
        launch(app.packageManager.getLaunchIntentForPackage(app.packageName) ?: Intent(app, RoutingActivity::class.java))
        settle()
        var login = System.getProperty("login")?.takeIf { it.isNotBlank() }?.split(",")?.map { it.trim() }
        val keys = System.getProperty("keys").orEmpty().split(",").map { it.trim().uppercase() }.filter { it.isNotEmpty() }
        var next = 0
        while (stack.isNotEmpty()) {
            val top = stack.last().get()
            if (login != null && login.size in 2..3 && top is LoginActivity) {
                println(">> login ${login[0]} as ${login[1]}")
                if (login.size == 3) LoginActivity.MacLoginRun(top, login[0], login[1], login[2]).run()
                else top.oneStreamLogin(login[0], login[1])
                login = null
            } else if (next < keys.size) {
                press(keys[next++])
            } else break
            settle()
        }
        println(if (stack.isEmpty()) "== the app has no activity left" else "== done")
    }

    /** Idles the main looper while the app works, until the screen stayed the same for 2 s. */
    private fun settle() {
        val deadline = System.currentTimeMillis() + 120_000
        var last = ""
        var since = System.currentTimeMillis()
        while (System.currentTimeMillis() < deadline && stack.isNotEmpty()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            follow()
            Thread.sleep(50)
            val now = describe()
            if (now != last) {
                last = now
                since = System.currentTimeMillis()
            } else if (System.currentTimeMillis() - since >= 2000) break
        }
        report()
    }

    /** Starts the activities the app asked for and ends the ones it finished, as the system would. */
    private fun follow() {
        while (true) launch(shadowOf(app).nextStartedActivity ?: break)
        while (stack.isNotEmpty() && stack.last().get().isFinishing) {
            stack.removeAt(stack.size - 1).pause().stop().destroy()
            stack.lastOrNull()?.restart()?.resume()
        }
        stack.filter { it.get().isFinishing }.forEach { stack.remove(it.destroy()) }
    }

    private fun launch(intent: Intent) {
        val name = intent.component?.className ?: return println("-- not followed (no component): $intent")
        report()
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.forEach { it.get().finish() }
        val previous = stack.lastOrNull()
        previous?.pause()
        @Suppress("UNCHECKED_CAST")
        val type = app.classLoader.loadClass(name) as Class<Activity>
        println("-- start ${type.simpleName}")
        stack += Robolectric.buildActivity(type, intent).setup()
        previous?.stop()
        stack.filter { it !== stack.last() && it.get().isFinishing }.forEach { stack.remove(it.destroy()) }
    }

    /** The windows of the top activity: its decor view, then the dialogs and popups shown above it. */
    private fun roots(): List<View> {
        val decor = stack.lastOrNull()?.get()?.window?.decorView ?: return emptyList()
        return WindowManagerGlobal.getInstance().windowViews.dropWhile { it !== decor }.filter { it.isShown }
    }

    private fun texts(view: View, out: MutableList<String>) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString().replace('\n', ' ')
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
    }

    private fun describe(): String {
        val top = stack.lastOrNull()?.get() ?: return ""
        val sb = StringBuilder("${top.javaClass.simpleName}\n")
        roots().forEachIndexed { i, root ->
            val out = ArrayList<String>()
            texts(root, out)
            sb.append(if (i == 0) "  screen: " else "  window: ").append(out.joinToString(" | ")).append('\n')
        }
        val focus = roots().lastOrNull()?.findFocus()
        val id = focus?.id?.takeIf { it != View.NO_ID }?.let { runCatching { top.resources.getResourceEntryName(it) }.getOrNull() }
        if (focus != null) sb.append("  focus: ${id ?: focus.javaClass.simpleName}\n")
        if (ShadowToast.getLatestToast() !== toastSeen) sb.append("  toast: ${ShadowToast.getTextOfLatestToast()}\n")
        return sb.toString()
    }

    /** Prints the screen and saves its picture, once per distinct screen (an activity without content is none). */
    private fun report() {
        val top = stack.lastOrNull()?.get() ?: return
        val text = describe()
        if (text == reported || top.findViewById<ViewGroup>(android.R.id.content)?.childCount == 0) return
        reported = text
        toastSeen = ShadowToast.getLatestToast()
        val file = File("target/screens/%02d-%s.png".format(++screen, top.javaClass.simpleName))
        println("== [$screen] $text".trimEnd() + "\n   picture: $file")
        val bitmap = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val windows = roots()
        for (root in windows) {
            val lp = root.layoutParams as? WindowManager.LayoutParams
            if (lp != null && lp.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                canvas.drawColor(Color.argb((lp.dimAmount * 255).toInt(), 0, 0, 0))
            }
            val frame = Rect()
            Gravity.apply(lp?.gravity ?: 0, root.width, root.height, Rect(0, 0, 1920, 1080), lp?.x ?: 0, lp?.y ?: 0, frame)
            if (root === windows.first()) frame.offsetTo(0, 0)
            canvas.save()
            canvas.translate(frame.left.toFloat(), frame.top.toFloat())
            root.draw(canvas)
            canvas.restore()
        }
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Delivers one remote key to the top focusable window; unhandled D-pad keys move the focus. */
    private fun press(name: String) {
        val code = KEYS[name] ?: return println("-- unknown key $name (use ${KEYS.keys.joinToString()})")
        println(">> key $name")
        val root = roots().lastOrNull {
            ((it.layoutParams as? WindowManager.LayoutParams)?.flags ?: 0) and WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE == 0
        } ?: return
        if (code == KeyEvent.KEYCODE_BACK && (closedWithoutOwnBack(root) || TestSupport.pressBack(root))) return
        val time = SystemClock.uptimeMillis()
        val handled = root.dispatchKeyEvent(KeyEvent(time, time, KeyEvent.ACTION_DOWN, code, 0))
        // A long press: the key stays down past the long-press timeout.
        if (name == "LONG_CENTER") shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
        root.dispatchKeyEvent(KeyEvent(time, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0))
        val direction = DIRECTIONS[code]
        if (handled || direction == null) return
        // What the window does with an unhandled arrow key: move the focus to the next view that way.
        val focused = root.findFocus() ?: run {
            root.restoreDefaultFocus()
            return
        }
        val target = focused.focusSearch(direction)
        val rect = Rect().also { focused.getFocusedRect(it) }
        if (target != null && target !== focused && root is ViewGroup) {
            root.offsetDescendantRectToMyCoords(focused, rect)
            root.offsetRectIntoDescendantCoords(target, rect)
            if (target.requestFocus(direction, rect)) return
        }
        root.dispatchUnhandledMove(focused, direction)
    }

    /**
     * The system's part of Back: an activity with no Back handling of its own (its window's top back callback is
     * the activity's default one) is closed when it is not the task's root, as on a device. Robolectric takes each
     * activity for a task root, so the host does this. Dialogs and popups keep their own Back.
     */
    private fun closedWithoutOwnBack(root: View): Boolean {
        val top = stack.last().get()
        if (stack.size < 2 || root !== top.window.decorView) return false
        val default = Activity::class.java.getDeclaredField("mDefaultBackCallback").apply { isAccessible = true }.get(top)
        if (root.viewRootImpl?.onBackInvokedDispatcher?.topCallback !== default) return false
        top.finish()
        return true
    }

    private companion object {
        val KEYS = mapOf(
            "UP" to KeyEvent.KEYCODE_DPAD_UP, "DOWN" to KeyEvent.KEYCODE_DPAD_DOWN,
            "LEFT" to KeyEvent.KEYCODE_DPAD_LEFT, "RIGHT" to KeyEvent.KEYCODE_DPAD_RIGHT,
            "CENTER" to KeyEvent.KEYCODE_DPAD_CENTER, "LONG_CENTER" to KeyEvent.KEYCODE_DPAD_CENTER,
            "BACK" to KeyEvent.KEYCODE_BACK
        )
        val DIRECTIONS = mapOf(
            KeyEvent.KEYCODE_DPAD_UP to View.FOCUS_UP, KeyEvent.KEYCODE_DPAD_DOWN to View.FOCUS_DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT to View.FOCUS_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT to View.FOCUS_RIGHT
        )
    }
}
