/*
 * Tests LiveStreamDBHandler and MultiUserDBHandler directly under Robolectric: storing series and
 * categories and reading them back with the category ids the screens ask for, keeping import
 * status, recent info, EPG and the parental password per user, and the wipe done by
 * deletePlaylistData. Handler methods without a user argument take the user from Common's login
 * state, so setUp logs in as user 1 with the API type and tests switch to user 2 with useAs to
 * show that rows stay with their owner.
 */
package com.ralvaro.smartersprotv

import com.google.gson.Gson
import com.ralvaro.smartersprotv.adapter.deletePlaylistData
import com.ralvaro.smartersprotv.callback.GetSeriessStreamCallback
import com.ralvaro.smartersprotv.callback.GetSeriessStreamCategoriesCallback
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.database.MultiUserDBHandler
import com.ralvaro.smartersprotv.model.ImportStatusModel
import com.ralvaro.smartersprotv.model.RecentMoviesInfoModel
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules of the database the import, the screens and the wipe rest on. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * A getter, so each access reads TestSupport.app again.
     */
    private val app get() = TestSupport.app
    /**
     * A new handler per test, made in setUp after the cached handlers in Common are cleared.
     */
    private lateinit var db: LiveStreamDBHandler

    @Before
    fun setUp() {
        Common.liveStreamDBHandler = null
        Common.multiUserDBHandler = null
        db = LiveStreamDBHandler(app)
        // User 1 with the API type, the state most handler queries here depend on.
        useAs(1)
    }

    /** The login state of user [id] (the handler's methods without a user argument read it). */
    private fun useAs(id: Int, type: String = AppConst.TYPE_API) {
        // Sets the app type and then the user id, the login state that handler methods without a
        // user argument read.
        Common.setCurrentAPPType(app, type)
        Common.setUserID(app, id)
    }

    /**
     * Gson turns a JSON array into the category objects that addSeriessCategories takes.
     */
    private fun categories(json: String) = Gson().fromJson(json, Array<GetSeriessStreamCategoriesCallback>::class.java).toList()

    /**
     * Each triple is series id, category id and last_modified; the series gets the name S+id, one
     * backdrop b+id and tmdb 9+id, so "3" reads back as S3, b3 and 93.
     */
    private fun series(user: Int, vararg rows: Triple<String, String, String>) {
        db.addAllSeriessStreams(Gson().fromJson(rows.joinToString(",", "[", "]") { (id, cat, modified) ->
            """{"series_id":"$id","name":"S$id","category_id":"$cat","last_modified":"$modified","backdrop_path":["b$id"],"tmdb":"9$id"}"""
        }, Array<GetSeriessStreamCallback>::class.java).toList(), "user", user)
    }

    @Test
    fun seriesRowsReadBackAsTheScreensAskForThem() {
        assertTrue(db.addSeriessCategories(categories(
            """[{"category_id":"30","category_name":"Drama"},{"category_id":"31","category_name":"Crime"}]"""), "user", 1))
        // Series 4 is in category 99, which is not stored for user 1.
        series(1, Triple("1", "30", "100"), Triple("2", "31", "300"), Triple("3", "30", "200"), Triple("4", "99", "50"))
        // User 2's category and series reuse id 30 to show that the reads below stay with user 1.
        db.addSeriessCategories(categories("""[{"category_id":"30","category_name":"Other's"}]"""), "user", 2)
        series(2, Triple("5", "30", "999"))

        // Drama has two series (1 and 3) and Crime one (2), at positions 0 and 1; series 4 counts
        // in neither.
        assertEquals(listOf(Triple("Drama", 2, 0), Triple("Crime", 1, 1)),
            db.allSeriessCategoriesMain.map { Triple(it.liveStreamCategoryName, it.liveStreamCounter, it.currentIndexPosition) })
        fun ids(category: String) = db.getAllSeriessStreamsWithCategoryId(category, false).map { it.seriessID }
        assertEquals(listOf("1", "3"), ids("30"))
        // Category "0" gives every series of the user, in insertion order.
        assertEquals(listOf("1", "2", "3", "4"), ids("0"))
        assertEquals(listOf("4"), ids("-3")) // no stored category: the "Uncategories" row
        // Ordered by last_modified 300, 200, 100, 50, which gives ids 2, 3, 1, 4.
        assertEquals(listOf("2", "3", "1", "4"), ids("-5")) // newest first: the slider
        assertEquals(4, db.getSeriessStreamsCount("series"))
        assertEquals(listOf("2", "3", "1", "4"), db.getLastAddedSeriess("user", 1).map { it.seriessID })
        db.getSeriessStreamsWithSeriessId("3").let { assertEquals(listOf("S3", "30", "b3", "93"), listOf(it.name, it.categoryId, it.backdrop, it.tmdbID)) }
        // Series 5 belongs to user 2, so the read gives an empty model with a null id.
        assertNull(db.getSeriessStreamsWithSeriessId("5").seriessID) // another user's series

        // Emptying before a new import clears this user's series only.
        db.makeEmptySeriessStreams(1, AppConst.TYPE_API, "user")
        db.makeEmptySeriessCategories(1, AppConst.TYPE_API, "user")
        // Both makeEmpty calls take user 1, so only user 1's rows go.
        assertEquals(0, db.getSeriessStreamsCount("series"))
        useAs(2)
        // User 2 still has its own series and its one category.
        assertEquals(listOf("5"), ids("0"))
        assertEquals(1, db.allSeriessCategoriesMain.size)
    }

    @Test
    fun statusRecentInfoEpgAndPasswordBelongToTheCurrentUser() {
        // One status row per content type, all NOT_DOWNLOADED_STATUS.
        val status = listOf("live", "movies", "series", "all_content").map { t ->
            ImportStatusModel().apply { type = t; status = AppConst.NOT_DOWNLOADED_STATUS }
        }
        assertTrue(db.importDataStatusArrayList(ArrayList(status), AppConst.TYPE_API, "user", 1))
        // The four rows count only for user 1 with the API type; another type or another user has
        // none.
        assertEquals(listOf(4, 0, 0), listOf(db.getImportTableCount(AppConst.TYPE_API, "user", 1),
            db.getImportTableCount(AppConst.TYPE_ONESTREAM_API, "user", 1), db.getImportTableCount(AppConst.TYPE_API, "user", 2)))
        // No user argument, so the update goes to user 1's series row, as the raw query confirms.
        assertTrue(db.updateImportStatus("series", AppConst.DOWNLOADED_STATUS))
        assertEquals(AppConst.DOWNLOADED_STATUS, db.readableDatabase.rawQuery(
            "SELECT status FROM ${LiveStreamDBHandler.TABLE_IMPORT_STATUS} WHERE user_id = 1 AND type = 'series'", null
        ).use { it.moveToFirst(); it.getString(0) })

        fun recent(t: String) = RecentMoviesInfoModel().apply { type = t; name = "$t 1"; tmdbMovieNameFilePath = "/logo.png" }
        assertTrue(db.addToRecentMoviesSeriessInfoTable(recent("movies"), "user", 1))
        assertTrue(db.addToRecentMoviesSeriessInfoTable(recent("series"), "user", 1))
        // The second recent table, filled through the method without user arguments, so the row
        // belongs to user 1.
        assertTrue(db.addToRecentMoviesSeriessInfoTableOneStream(recent("movie")))
        assertTrue(db.addToRecentMoviesSeriessInfoTable(recent("movies"), "user", 2))
        // Clearing "movies" removes only user 1's movies row: user 1 goes from 3 rows to 2 and
        // user 2 keeps its row.
        db.clearRecentMoviesInfoTable("movies")
        assertEquals(mapOf(1 to 2, 2 to 1), (1..2).associateWith { recentRows(it) })
        // "all" clears user 1's rows in both tables; user 2's movies row stays.
        db.clearRecentMoviesInfoTable("all")
        assertEquals(mapOf(1 to 0, 2 to 1), (1..2).associateWith { recentRows(it) })

        assertEquals(0, db.getPanelEPGSource(1))
        assertTrue(db.addEPGSource("demo", AppConst.EPG_SOURCE_TYPE_PANEL, "http://panel/xmltv.php", "1"))
        // The panel EPG source added under user id "1" is counted for user 1 only.
        assertEquals(listOf(1, 0), listOf(db.getPanelEPGSource(1), db.getPanelEPGSource(2)))
        assertTrue(db.addEPGList(listOf(arrayOf("ch1", "20240101000000 +0000", "20240101010000 +0000", "News", ""))))
        assertEquals(1, db.getEPGCount())

        assertFalse(db.hasParentalPassword())
        // Setting the password again replaces the first; only the latest is accepted.
        assertTrue(db.setParentalPassword("1111"))
        assertTrue(db.setParentalPassword("1234")) // replaces the first
        assertEquals(listOf(true, false), listOf(db.checkParentalPassword("1234"), db.checkParentalPassword("1111")))
        useAs(2)
        // User 2 has neither a password nor guide entries, so both are per user.
        assertEquals(listOf(false, 0), listOf(db.hasParentalPassword(), db.getEPGCount()))
    }

    /**
     * The sum of the user's rows in both recent info tables.
     */
    private fun recentRows(user: Int) = listOf(LiveStreamDBHandler.TABLE_RECENT_INFO, LiveStreamDBHandler.TABLE_RECENT_INFO_ONESTREAM)
        .sumOf { TestSupport.rowsOf(user)[it]!! }

    @Test
    fun deletePlaylistDataWipesEveryRowOfThatUserAndThenTheUser() {
        val users = MultiUserDBHandler(app)
        val wiped = users.addMultiUserAPI("demo", "demo", "demo", TestSupport.PANEL, AppConst.TYPE_API)
        val kept = users.addMultiUserAPI("other", "other", "pw", TestSupport.PANEL, AppConst.TYPE_API)
        // The same username, password and server return the existing id, even under another name.
        assertEquals(wiped, users.addMultiUserAPI("demo again", "demo", "demo", TestSupport.PANEL, AppConst.TYPE_API))
        // Seeds every table for both users; the assertion below expects exactly one row per table
        // for the kept user.
        TestSupport.seedEveryTable(wiped, AppConst.TYPE_API)
        TestSupport.seedEveryTable(kept, AppConst.TYPE_API)

        // The handlers the app keeps in Common: BaseActivity opens the users store, Common the database.
        Common.multiUserDBHandler = users
        Common.liveStreamDBHandler = db
        // Wipes only the first user's rows and then its users entry.
        deletePlaylistData(wiped, AppConst.TYPE_API)

        // No table keeps a row of the wiped user.
        assertEquals(emptyMap<String, Int>(), TestSupport.rowsOf(wiped).filterValues { it > 0 })
        assertTrue(TestSupport.rowsOf(kept).values.all { it == 1 })
        fun stored(id: Int) = users.readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM ${MultiUserDBHandler.TABLE_USERS} WHERE id = ?", arrayOf("$id")
        ).use { it.moveToFirst(); it.getInt(0) }
        // The wiped user's entry is gone, while the other user's stays.
        assertEquals(listOf(0, 1), listOf(stored(wiped), stored(kept)))
    }
}
