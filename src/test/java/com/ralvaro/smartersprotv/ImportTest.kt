package com.ralvaro.smartersprotv

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.ralvaro.smartersprotv.activity.DashboardTVActivity
import com.ralvaro.smartersprotv.activity.ImportDataActivity
import com.ralvaro.smartersprotv.activity.LoginActivity
import com.ralvaro.smartersprotv.activity.RoutingActivity
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler.Companion.TABLE_LIVE_CATEGORIES
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler.Companion.TABLE_MOVIE_CATEGORIES
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler.Companion.TABLE_RECENT_INFO
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler.Companion.TABLE_RECENT_INFO_ONESTREAM
import com.ralvaro.smartersprotv.database.MultiUserDBHandler
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Start, login and the import, as a user meets them, with the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
class ImportTest {
    private val app get() = TestSupport.app

    @Before
    fun setUp() {
        // The handlers of an earlier test point at that test's (gone) database files.
        Common.liveStreamDBHandler = null
        Common.multiUserDBHandler = null
        TestSupport.pointAtStubs()
    }

    @Test
    fun launcherOpensTheLoginScreenWhichShowsTheDemoRefusal() {
        val routing = Robolectric.buildActivity(RoutingActivity::class.java).setup().get()
        TestSupport.follow(routing, LoginActivity::class.java)
        assertTrue(TestSupport.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true })
        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Demo Expirado", dialog.title.toString())
        assertTrue(dialog.message.toString(), dialog.message.startsWith("La demo no esta disponible"))
    }

    @Test
    fun panelAccountImportsEveryRowAndOpensTheDashboardAtFullBar() {
        val db = importsToTheDashboard(TestSupport.loginAndImport(), TABLE_RECENT_INFO,
            mapOf("movies" to details("vod_streams", "movies", false), "series" to details("series", "tv", true)))
        assertTrue(db.getEPGCount() > 0) // the panel's guide, installed after the live streams
        // Started again, the app goes straight to the dashboard of the saved login.
        val routing = Robolectric.buildActivity(RoutingActivity::class.java).setup().get()
        assertEquals(DashboardTVActivity::class.java.name, shadowOf(routing).nextStartedActivity.component?.className)
    }

    @Test
    fun oneStreamTokenImportsToTheDashboard() {
        // OneStream series are looked up at TMDB by id only.
        importsToTheDashboard(TestSupport.oneStreamImport(), TABLE_RECENT_INFO_ONESTREAM,
            mapOf("movie" to details("vod_streams", "movies", false), "series" to details("series", "tv", false)))
    }

    @Test
    fun oneStreamLoginSavesTheTokenLoginAndEachTokenIsItsOwnUser() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.oneStreamLogin(TestSupport.PANEL, "demo-token")
        assertEquals(ImportDataActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        assertEquals(listOf(AppConst.TYPE_ONESTREAM_API, "demo-token"), listOf(Common.getCurrentAPPType(app), Common.getOneStreamToken(app)))
        val first = Common.getUserID(app)
        login.oneStreamLogin(TestSupport.PANEL, "other-token") // another account on the same server
        assertNotEquals(first, Common.getUserID(app))
        login.oneStreamLogin(TestSupport.PANEL, "demo-token")
        assertEquals(first, Common.getUserID(app))
    }

    /**
     * Follows [import] to the dashboard and checks the bars and the rows, as the app reads them, against the stand-in's
     * demo account; [recent] is what the recent-info [table] should hold by type (see [details]).
     */
    private fun importsToTheDashboard(import: ImportDataActivity, table: String, recent: Map<String, Pair<Int, Int>>): LiveStreamDBHandler {
        TestSupport.follow(import, DashboardTVActivity::class.java)
        assertBarsFull(import)
        val userID = Common.getUserID(app)
        val db = LiveStreamDBHandler(app)
        assertEquals(listOf(panel("live_streams"), panel("vod_streams"), panel("series")),
            listOf("live", "movies", "series").map { db.getSeriessStreamsCount(it) })
        assertEquals(panel("series"), db.allSeriessCategoriesMain.sumOf { it.liveStreamCounter })
        val rows = TestSupport.rowsOf(userID)
        assertEquals(listOf(panel("live_categories"), panel("vod_categories"), panel("series_categories")),
            listOf(rows[TABLE_LIVE_CATEGORIES], rows[TABLE_MOVIE_CATEGORIES], db.allSeriessCategoriesMain.size))
        assertEquals(recent, recentInfo(db, table, userID))
        return db
    }

    @Test
    fun emptyPlaylistOffersRetryAndLogoutWhichWipesTheUser() {
        TestSupport.seedEveryTable(999, AppConst.TYPE_API) // someone else's rows stay
        val import = TestSupport.loginAndImport("empty", "empty")
        val userID = Common.getUserID(app)
        val toasts = ShadowToast.shownToastCount()
        pressBack(import)
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        assertEquals("Please wait...", ShadowToast.getTextOfLatestToast())
        assertFalse(import.isFinishing)

        val dialog = awaitDialog(null)
        assertEquals("Playlist is empty", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        assertNull(shadowOf(import).nextStartedActivity) // no dashboard
        dialog.findViewById<View>(R.id.btn_retry).performClick()
        assertEquals(0, import.findViewById<ProgressBar>(R.id.pb_import).progress)
        val again = awaitDialog(dialog)

        assertTrue(TestSupport.rowsOf(userID)[TABLE_LIVE_CATEGORIES]!! > 0)
        again.findViewById<View>(R.id.btn_logout).performClick()
        val routing = TestSupport.follow(import, RoutingActivity::class.java)
        assertEquals(LoginActivity::class.java.name, shadowOf(routing).nextStartedActivity.component?.className)
        assertEquals(emptyList<String>(), TestSupport.rowsOf(userID).filterValues { it > 0 }.keys.toList())
        assertTrue(TestSupport.rowsOf(999).values.all { it == 1 })
        val users = MultiUserDBHandler(app).readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM ${MultiUserDBHandler.TABLE_USERS} WHERE id = ?", arrayOf("$userID")
        ).use { it.moveToFirst(); it.getInt(0) }
        assertEquals(0, users)
        // The addresses outlive the logout: the login screen gets the stand-in demo server's refusal again.
        val refusal = ShadowAlertDialog.getLatestAlertDialog()
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        assertTrue(TestSupport.idleUntil { ShadowAlertDialog.getLatestAlertDialog().let { it !== refusal && it?.isShowing == true } })
        assertEquals("Demo Expirado", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
    }

    /**
     * The remote's Back key as Android 13+ hands it to an app that takes it (android:enableOnBackInvokedCallback):
     * the window's topmost back callback gets it, not the key listeners.
     */
    private fun pressBack(activity: Activity) {
        TestSupport.pressBack(activity.window.decorView)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The import's no-content dialog, once a new one shows. */
    private fun awaitDialog(previous: Dialog?): Dialog {
        assertTrue(TestSupport.idleUntil(60_000) {
            ShadowDialog.getLatestDialog().let { it is ImportDataActivity.CustomDialogNoContentAvailable && it !== previous && it.isShowing }
        })
        return ShadowDialog.getLatestDialog()
    }

    private fun assertBarsFull(import: ImportDataActivity) {
        assertEquals(1000, import.findViewById<ProgressBar>(R.id.pb_import).progress)
        assertEquals("100%", import.findViewById<TextView>(R.id.tv_progress_percent).text.toString())
        val levels = listOf(R.id.v_live_done, R.id.v_movies_done, R.id.v_seriess_done).map {
            (import.findViewById<View>(it).background as LayerDrawable).findDrawableByLayerId(R.id.clip_drawable).level
        }
        assertEquals(listOf(10000, 10000, 10000), levels)
    }

    /** Rows of a recent movies/series info table by type: how many, and how many with a TMDB title logo. */
    private fun recentInfo(db: LiveStreamDBHandler, table: String, userID: Int): Map<String, Pair<Int, Int>> =
        db.readableDatabase.rawQuery(
            "SELECT type, COUNT(*), SUM(tmdb_name_file_path <> '') FROM $table WHERE user_id = ? GROUP BY type", arrayOf("$userID")
        ).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) to (c.getInt(1) to c.getInt(2)) else null }.toMap() }

    private fun stub(file: String) = JSONObject(File("stubs/servers/$file").readText())

    private fun JSONObject.list(key: String) = getJSONArray(key).let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    /** How many [key] items the stand-in panel's demo account has (stubs/servers/panel_data.json). */
    private fun panel(key: String) = stub("panel_data.json").getJSONArray(key).length()

    /**
     * The newest [key] items the import details (all of them: the stand-in has fewer than LAST_ADDED_LIMIT), and
     * how many of them have a title logo at the stand-in TMDB, found by TMDB id, else by name when [byName].
     */
    private fun details(key: String, tmdbKey: String, byName: Boolean): Pair<Int, Int> {
        val tmdb = stub("tmdb_data.json").list(tmdbKey)
        val items = stub("panel_data.json").list(key)
        return items.size to items.count { item ->
            tmdb.any { t ->
                t.getJSONArray("logos").length() > 0 && if (item.isNull("tmdb_id")) byName && t.optString("name") == item.getString("name")
                else t.getInt("id") == item.getInt("tmdb_id")
            }
        }
    }
}
