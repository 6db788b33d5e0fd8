package com.ralvaro.smartersprotv

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.os.Looper
import com.ralvaro.smartersprotv.activity.DashboardTVActivity
import com.ralvaro.smartersprotv.activity.ImportDataActivity
import com.ralvaro.smartersprotv.activity.LoginActivity
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.utils.AppConst
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Shared steps of the tests; the stand-in servers of stubs/servers must be running (scripts/test.sh). */
object TestSupport {
    const val PANEL = "http://127.0.0.1:8765"

    val app: Context get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper, letting background work (IO, the stand-in servers) go on, until [done] holds. */
    fun idleUntil(timeoutMs: Long = 30_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // The main looper's clock is paused: advance it, so that posted delays run as on a device.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (done()) return true
            Thread.sleep(20)
        }
        return false
    }

    /**
     * Points the fixed addresses the code names at the stand-ins on this machine, and applies the manifest's
     * android:enableOnBackInvokedCallback, which aapt 1 cannot carry into the resource apk Robolectric reads.
     */
    fun pointAtStubs() {
        applyBackOptIn(app)
        app.getSharedPreferences(AppConst.ADDRESSES_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(AppConst.PREF_DEMO_SERVER_URL, "http://127.0.0.1:8767")
            .putString(AppConst.PREF_TMDB_BASE_URL, "http://127.0.0.1:8766/3/")
            .putString(AppConst.PREF_TMDB_IMAGE_BASE_URL, "http://127.0.0.1:8766/t/p/w500")
            .commit()
    }

    /** What the package manager takes from the manifest's android:enableOnBackInvokedCallback="true". */
    fun applyBackOptIn(context: Context) {
        val info = context.applicationInfo
        info.javaClass.getMethod("setEnableOnBackInvokedCallback", Boolean::class.javaPrimitiveType).invoke(info, true)
    }

    /**
     * Back as the window delivers it under the back opt-in: to the top OnBackInvokedCallback of [root]'s
     * window. False when that window has none.
     */
    fun pressBack(root: android.view.View): Boolean {
        val callback = root.viewRootImpl?.onBackInvokedDispatcher?.topCallback ?: return false
        callback.onBackInvoked()
        return true
    }

    /** Logs in through LoginActivity.MacLoginRun, as the app does, and runs the import it starts. */
    fun loginAndImport(user: String = "demo", pass: String = "demo"): ImportDataActivity =
        importAfter { LoginActivity.MacLoginRun(it, PANEL, user, pass).run() }

    /** Runs [login] on the login screen and the import it starts. */
    private fun importAfter(login: (LoginActivity) -> Unit): ImportDataActivity {
        pointAtStubs()
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login(screen)
        val intent = shadowOf(screen).nextStartedActivity
        return Robolectric.buildActivity(ImportDataActivity::class.java, intent).setup().get()
    }

    /** Waits until [from] starts an activity of [type] and starts it. */
    fun <T : Activity> follow(from: Activity, type: Class<T>, timeoutMs: Long = 60_000): T {
        var next: android.content.Intent? = null
        assertTrue("${type.simpleName} was not started", idleUntil(timeoutMs) {
            next = shadowOf(from).nextStartedActivity
            next != null && next!!.component?.className == type.name
        })
        return Robolectric.buildActivity(type, next).setup().get()
    }

    /** Rows of [userID] in each table of the app's database (the users store has its own). */
    fun rowsOf(userID: Int): Map<String, Int> {
        val db = LiveStreamDBHandler(app).readableDatabase
        val tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND sql LIKE '%user_id%'", null)
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }
        return tables.associateWith { t ->
            db.rawQuery("SELECT COUNT(*) FROM $t WHERE user_id = ?", arrayOf("$userID")).use { it.moveToFirst(); it.getInt(0) }
        }
    }

    /** One row for [userID] in every table of the app's database, filed as the import files them. */
    fun seedEveryTable(userID: Int, loginType: String) {
        val db = LiveStreamDBHandler(app).writableDatabase
        for (table in rowsOf(userID).keys) {
            val values = ContentValues().apply { put("user_id", userID); put("login_type", loginType) }
            if (db.rawQuery("SELECT * FROM $table LIMIT 0", null).use { it.getColumnIndex("source") } >= 0) values.put("source", "user")
            db.insertOrThrow(table, null, values)
        }
    }

    /** Logs in with the stand-in's OneStream token through LoginActivity.oneStreamLogin and runs the import. */
    fun oneStreamImport(): ImportDataActivity = importAfter { it.oneStreamLogin(PANEL, "demo-token") }

    /** The dashboard after a whole OneStream import. */
    fun oneStreamDashboard(): DashboardTVActivity = follow(oneStreamImport(), DashboardTVActivity::class.java)

    /** The dashboard after a login and a whole import of [user]'s account. */
    fun dashboardAfterImport(user: String = "demo", pass: String = "demo"): DashboardTVActivity =
        follow(loginAndImport(user, pass), DashboardTVActivity::class.java)
}
