/*
 * Drives the dashboard's series screen under Robolectric after an import of the panel data file,
 * and checks what it shows against that JSON: the slider, the category rows and their paging, the
 * favourites and continue-watching rows fed from the in-process Firebase database, the view-all
 * screen, the categories dialog and the parental lock. Each test gets a dashboard from
 * TestSupport, finds its SeriessFragment and waits with settle until the adapters reach the
 * expected counts before it reads any view. setUp resets the shared state in Common, in AppConst
 * and in the database, so that nothing from an earlier test leaks in. The item and row helpers
 * scroll a RecyclerView until the holder exists, so assertions only read views that are laid out.
 */
package com.ralvaro.smartersprotv

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.ralvaro.smartersprotv.activity.DashboardTVActivity
import com.ralvaro.smartersprotv.activity.ImportDataActivity
import com.ralvaro.smartersprotv.activity.SeriessInfoActivity
import com.ralvaro.smartersprotv.activity.ViewAllVODActivity
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.database.MultiUserDBHandler
import com.ralvaro.smartersprotv.databinding.ItemSeriessCategoryRowBinding
import com.ralvaro.smartersprotv.fragment.HomeFragment
import com.ralvaro.smartersprotv.fragment.SeriessCategoriesAdapter
import com.ralvaro.smartersprotv.fragment.SeriessFragment
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The dashboard after an import from the stand-in panel. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class DashboardTest {
    /**
     * A getter, so each access reads TestSupport.app again instead of keeping a value from when
     * the test object was built.
     */
    private val app get() = TestSupport.app

    @Before
    fun setUp() {
        // The handlers are cached in Common; clearing them makes the dashboard open new ones
        // instead of reusing those of an earlier test.
        Common.liveStreamDBHandler = null
        Common.multiUserDBHandler = null
        // These static lists outlive a test, and the favourites test compares
        // seriessFavouritesList directly, so each list must start empty.
        AppConst.adultCategoryIDList.clear()
        AppConst.seriessFavouritesList.clear()
        AppConst.seriessRecentList.clear()
        AppConst.continueWatchingSeriessListFromFirebase.clear()
        // Screens of earlier tests in this JVM still listen to the in-process Firebase stand-in
        val db = FirebaseDatabase.getInstance()
        // Reflection reaches the database object's private store, whose listeners list is emptied
        // so that earlier screens stop reacting to the writes made here.
        val store = db.javaClass.getDeclaredField("store").also { it.isAccessible = true }.get(db)
        (store.javaClass.getDeclaredField("listeners").also { it.isAccessible = true }.get(store) as MutableList<*>).clear()
        // Deleting the root drops every favourite and continue-watching entry left by earlier
        // tests; the null listener asks for no completion callback.
        db.reference.removeValue(null)
        // Out of touch mode, so focus works as it does with a D-pad; the requestFocus calls and
        // the focus-driven paging below depend on it.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
    }

    @Test
    fun showsTheSliderAndOneRowPerCategoryPagingInTheRest() {
        val f = seriess(TestSupport.dashboardAfterImport())
        // At first the adapter holds exactly ROWS_PER_PAGE rows; further rows are only added as
        // focus moves down.
        settle { f.seriesCategoriesAdapter?.itemCount == SeriessFragment.ROWS_PER_PAGE }
        val b = f.binding!!
        // Laid out on screen, not only present in the tree
        assertTrue(b.rvSliderMovies.isShown && b.rvSliderMovies.height > 0 && b.rvSeriessRows.height > 0)
        // The slider shows the three series with the largest last_modified, newest first; for
        // example, the values 300, 200, 100 and 50 give the first three in that order.
        assertEquals(panelSeries().sortedByDescending { it.getLong("last_modified") }.take(3).map { it.getString("name") },
            f.sliderImages!!.map { it.name })
        val categories = panelCategories()
        for (i in 0 until SeriessFragment.ROWS_PER_PAGE) {
            val row = row(f, i)
            assertEquals(categories[i].first, row.tvRowTitle.text.toString())
            // Each row lists its category's series in panel order and ends with a View All card,
            // whose text name() reads from tv_title.
            assertEquals(names(categories[i].second) + "View All", (0 until row.rvPosters.adapter!!.itemCount).map { name(item(row.rvPosters, it)) })
        }
        // Focus on the last row pages in the next category
        item(row(f, SeriessFragment.ROWS_PER_PAGE - 1).rvPosters, 0).requestFocus()
        // Focusing a poster in the last row adds exactly one row, for the next category in panel
        // order.
        settle { f.seriesCategoriesAdapter?.itemCount == SeriessFragment.ROWS_PER_PAGE + 1 }
        assertEquals(categories[SeriessFragment.ROWS_PER_PAGE].first, row(f, SeriessFragment.ROWS_PER_PAGE).tvRowTitle.text.toString())
    }

    @Test
    fun centreOnAPosterOrASlideOpensItsSeries() {
        val d = TestSupport.dashboardAfterImport()
        val f = seriess(d)
        // A null adapter counts as zero, so this waits until the first rows are bound.
        settle { f.seriesCategoriesAdapter?.itemCount ?: 0 > 0 }
        // The second poster of the first row gets focus; the DPAD_CENTER down and up pair sent to
        // the activity must open that poster's series.
        assertTrue(item(row(f, 0).rvPosters, 1).requestFocus())
        d.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        d.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
        val first = panelCategories()[0].second[1]
        assertSeriesOpened(d, first.getString("id"), first.getString("name"))
        // Clicking the first slide opens the series with the largest last_modified, the same one
        // the slider shows first.
        item(f.binding!!.rvSliderMovies, 0).performClick()
        val newest = panelSeries().maxBy { it.getLong("last_modified") }
        assertSeriesOpened(d, newest.getString("id"), newest.getString("name"))
    }

    @Test
    fun favouritesStoredInFirebaseShowAsTheFirstRow() {
        val f = seriess(TestSupport.dashboardAfterImport())
        settle { f.seriesCategoriesAdapter?.itemCount ?: 0 > 0 }
        val (a, b) = panelCategories()[0].second
        // As SeriessInfoActivity writes them: series id -> seconds; an id the playlist lacks is left out, not the rest
        favourites().updateChildren(mapOf(b.getString("id") to 200L, a.getString("id") to 100L, "999999" to 50L), null)
        // The favourites row is added above the category rows, so the count grows by one.
        settle { f.seriesCategoriesAdapter?.itemCount == SeriessFragment.ROWS_PER_PAGE + 1 }
        val favs = row(f, 0)
        assertEquals(app.getString(R.string.favorites_camel_case), favs.tvRowTitle.text.toString())
        // The expected order is a then b, so b's larger stored value does not put it first, and
        // the unknown id adds no poster.
        assertEquals(names(listOf(a, b)), (0 until favs.rvPosters.adapter!!.itemCount).map { name(item(favs.rvPosters, it)) })
        // Row 1 is now the first category, and its first poster (series a, a favourite) shows the
        // iv_add_to_fav marker.
        assertEquals(View.VISIBLE, item(row(f, 1).rvPosters, 0).findViewById<View>(R.id.iv_add_to_fav).visibility)
        // Removing the node removes the favourites row again, and the count returns to
        // ROWS_PER_PAGE.
        favourites().removeValue(null)
        settle { f.seriesCategoriesAdapter?.itemCount == SeriessFragment.ROWS_PER_PAGE }
    }

    @Test
    fun longPressAddsThenRemovesAFavouriteAndTheRowFollows() {
        val d = TestSupport.dashboardAfterImport()
        val f = seriess(d)
        settle { f.seriesCategoriesAdapter?.itemCount ?: 0 > 0 }
        val series = panelCategories()[0].second[0]
        assertTrue(item(row(f, 0).rvPosters, 0).requestFocus())
        // The first pass adds the series to the favourites and the second removes it; the popup
        // label switches between add_fav and remove_fav to match.
        for (adding in listOf(true, false)) {
            // The long press goes to whatever holds focus, which on the second pass must still be
            // the same poster.
            assertTrue(d.window.decorView.findFocus().performLongClick())
            val popup = shadowOf(app as Application).latestPopupWindow.contentView
            assertEquals(app.getString(if (adding) R.string.add_fav else R.string.remove_fav),
                popup.findViewById<TextView>(R.id.tv_add_to_fav).text.toString())
            popup.findViewById<View>(R.id.cl_add_to_fav).performClick()
            // Adding inserts the favourites row (count + 1); removing takes it away again.
            settle { f.seriesCategoriesAdapter?.itemCount == SeriessFragment.ROWS_PER_PAGE + if (adding) 1 else 0 }
            // The in-memory favourites list follows the Firebase change and holds the series id
            // only while it is a favourite.
            assertEquals(if (adding) listOf(series.getString("id")) else emptyList<String>(), AppConst.seriessFavouritesList.map { it.seriessID })
            // The focus stays on the poster while its row redraws
            assertEquals(series.getString("name"), name(d.window.decorView.findFocus()))
        }
        // Once the favourite is removed, the first row is the first panel category again.
        assertEquals(panelCategories()[0].first, row(f, 0).tvRowTitle.text.toString())
    }

    @Test
    fun continueWatchingStoredInFirebaseShowsItsEpisodesAndOpensTheirSeries() {
        val d = TestSupport.dashboardAfterImport()
        // The continue-watching list lives in HomeFragment, not in the series fragment.
        val home = d.supportFragmentManager.findFragmentById(R.id.home_fragment_container) as HomeFragment
        val (a, b, c) = panelSeries()
        // As SmartersPlayerIJK writes them; a series taken out of the list is not shown. Newest first, also for
        // timestamps in milliseconds past the Int range.
        continueWatching().updateChildren(mapOf(
            "${c.getString("id")}/timestamp" to 1_767_500_000_000L, "${c.getString("id")}/showInContinueWatchingList" to "true",
            "${c.getString("id")}/9003/lastWatched" to "true", "${c.getString("id")}/9003/episodeName" to "Later",
            "${a.getString("id")}/timestamp" to 1_766_000_000_000L, "${a.getString("id")}/showInContinueWatchingList" to "true",
            "${a.getString("id")}/9001/duration" to 1200L, "${a.getString("id")}/9001/timeline" to 300L,
            "${a.getString("id")}/9001/lastWatched" to "true", "${a.getString("id")}/9001/season" to "2",
            "${a.getString("id")}/9001/episodeName" to "Pilot", "${a.getString("id")}/9001/thumbnail" to "",
            "${b.getString("id")}/timestamp" to 200L, "${b.getString("id")}/showInContinueWatchingList" to "false",
            "${b.getString("id")}/9002/lastWatched" to "true", "${b.getString("id")}/9002/episodeName" to "Other"
        ), null)
        // Only c and a are shown, because b has showInContinueWatchingList set to "false".
        val rv = home.binding!!.rvContinueWatchingSeriess
        settle { rv.adapter?.itemCount == 2 && rv.isShown }
        // c comes before a because its timestamp is larger.
        assertEquals(names(listOf(c, a)), (0..1).map { item(rv, it).findViewById<TextView>(R.id.tv_series_name).text.toString() })
        val card = item(rv, 1)
        assertEquals(a.getString("name"), card.findViewById<TextView>(R.id.tv_series_name).text.toString())
        // The subtitle is season_episode_dashboard filled with season 2 and "Pilot" from a's
        // episode 9001, the entry marked lastWatched.
        assertEquals(app.getString(R.string.season_episode_dashboard, 2, "Pilot"), card.findViewById<TextView>(R.id.tv_episode_name).text.toString())
        card.performClick()
        assertSeriesOpened(d, a.getString("id"), a.getString("name"))
        continueWatching().removeValue(null)
        // With the node removed the list has nothing to show and is hidden.
        settle { !rv.isShown }
    }

    @Test
    fun viewAllCardAndCategoriesDialogShowACategorysSeries() {
        val d = TestSupport.dashboardAfterImport()
        val f = seriess(d)
        settle { f.seriesCategoriesAdapter?.itemCount ?: 0 > 0 }
        val categories = panelCategories()
        val drama = row(f, 0).rvPosters
        // The last poster of a row is the View All card for that row's category.
        item(drama, drama.adapter!!.itemCount - 1).performClick()
        assertEquals(names(categories[0].second), viewAll(d, categories[0].first))

        f.binding!!.tvCategories.performClick()
        // Clicking tv_categories opens this dialog type; its list is read once its adapter is
        // filled.
        val dialog = ShadowDialog.getLatestDialog() as SeriessFragment.CustomDialogSeriessCategories
        val list = dialog.rvCategories!!
        settle { list.adapter?.itemCount == panel.getJSONArray("series_categories").length() + 1 } // the favourites first
        val titles = (0 until list.adapter!!.itemCount).map { item(list, it).findViewById<TextView>(R.id.tv_category_name).text.toString() }
        assertEquals(app.getString(R.string.favourites), titles[0])
        // Categories are picked by title, because the favourites entry shifts every panel index by
        // one.
        item(list, titles.indexOf(categories[1].first)).performClick()
        assertEquals(names(categories[1].second), viewAll(d, categories[1].first))
    }

    @Test
    fun aLockedCategorysPosterOpensOnlyAfterTheRightPassword() {
        val d = TestSupport.oneStreamDashboard() // only OneStream tells the adult movies, whose category locks
        val f = seriess(d)
        settle { f.seriesCategoriesAdapter?.itemCount ?: 0 > 0 }
        // The password is stored for the current user before any click, so the lock dialog has a
        // value to compare against.
        LiveStreamDBHandler(app).setParentalPassword("1234")
        // No favourites row exists yet, so the category's index in panelCategories is also its row
        // position.
        val index = panelCategories().indexOfFirst { it.first == "Adults" }
        val locked = row(f, index).rvPosters
        val poster = item(locked, 0)
        // Only the posters of the locked category show the lock overlay; the first row's do not.
        assertEquals(View.VISIBLE, poster.findViewById<View>(R.id.container_lock).visibility)
        assertEquals(View.GONE, item(row(f, 0).rvPosters, 0).findViewById<View>(R.id.container_lock).visibility)
        poster.performClick()
        // Clicking a locked poster asks for the password first and starts nothing.
        assertNull(shadowOf(d).nextStartedActivity)
        val dialog = ShadowDialog.getLatestDialog()
        fun submit(password: String) {
            dialog.findViewById<EditText>(R.id.et_password).setText(password)
            dialog.findViewById<View>(R.id.btn_password_submit).performClick()
        }
        submit("0000")
        // A wrong password shows utils_password_wrong and leaves the dialog open without opening
        // the series.
        settle { ShadowToast.getTextOfLatestToast() == app.getString(R.string.utils_password_wrong) }
        assertTrue(dialog.isShowing)
        assertNull(shadowOf(d).nextStartedActivity)
        submit("1234")
        val series = panelCategories()[index].second[0]
        assertSeriesOpened(d, series.getString("id"), series.getString("name"))
        // The View All card of the locked row passes is_adult "true" to the activity it starts.
        item(locked, locked.adapter!!.itemCount - 1).performClick()
        assertEquals("true", shadowOf(d).nextStartedActivity.getStringExtra("is_adult"))
        // A holder that showed an unlocked poster, bound again to the locked series (as RecyclerView recycles it)
        favourites().updateChildren(mapOf(panelCategories()[0].second[0].getString("id") to 100L, series.getString("id") to 200L), null)
        // Favourites at 100 and 200 give a row of two: position 0 is the unlocked series and
        // position 1 the locked one.
        settle { row(f, 0).tvRowTitle.text.toString() == app.getString(R.string.favorites_camel_case) && row(f, 0).rvPosters.adapter?.itemCount == 2 }
        val favs = row(f, 0).rvPosters
        val holder = favs.getChildViewHolder(item(favs, 0))
        settle { holder.itemView.findViewById<View>(R.id.tv_movie_name_secondary).visibility == View.GONE } // its poster loaded
        // Rebinding the holder that showed position 0 to position 1, the locked series.
        favs.adapter!!.bindViewHolder(holder, 1)
        // Two seconds of idle let any image load still pending for the old poster finish before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The lock overlay must show, and no playlist icon left over from the old poster may
        // remain.
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.container_lock).visibility)
        assertNull(holder.itemView.findViewById<ImageView>(R.id.iv_playlist_icon).drawable)
    }

    /**
     * Idles the main looper in 50 ms steps until done() holds; the test fails if
     * TestSupport.idleUntil gives up first.
     */
    private fun settle(done: () -> Boolean) = assertTrue(TestSupport.idleUntil {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        done()
    })

    /**
     * The series screen is the SeriessFragment in seriess_fragment_container.
     */
    private fun seriess(d: DashboardTVActivity) =
        d.supportFragmentManager.findFragmentById(R.id.seriess_fragment_container) as SeriessFragment

    /**
     * The binding of the row holder at position, after scrolling it into view.
     */
    private fun row(f: SeriessFragment, position: Int): ItemSeriessCategoryRowBinding =
        (item(f.binding!!.rvSeriessRows, position).let { f.binding!!.rvSeriessRows.getChildViewHolder(it) }
            as SeriessCategoriesAdapter.RowViewHolder).binding

    /** The laid-out item view at [position], scrolled into view. */
    private fun item(list: RecyclerView, position: Int): View {
        // scrollToPosition runs in every round, because the list may not be laid out yet the first
        // time.
        settle { list.scrollToPosition(position); list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Posters carry tv_movie_name; the View All card has only tv_title, so the name falls back to
     * it.
     */
    private fun name(poster: View) = (poster.findViewById<TextView>(R.id.tv_movie_name) ?: poster.findViewById(R.id.tv_title)).text.toString()

    private fun names(series: List<JSONObject>) = series.map { it.getString("name") }

    /**
     * Waits for the next started activity and checks that it is SeriessInfoActivity with this
     * seriesID and name.
     */
    private fun assertSeriesOpened(d: DashboardTVActivity, id: String, name: String) {
        var next: Intent? = null
        // nextStartedActivity hands out each intent once, so the first non-null one is kept in
        // next.
        settle { shadowOf(d).nextStartedActivity?.also { next = it } != null }
        assertEquals(SeriessInfoActivity::class.java.name, next!!.component?.className)
        assertEquals(id to name, next!!.getStringExtra("seriesID") to next!!.getStringExtra("name"))
    }

    /** Follows the ViewAllVODActivity [d] started and returns the names of its posters. */
    private fun viewAll(d: DashboardTVActivity, categoryName: String): List<String> {
        // Takes the intent the View All card or the dialog started; it is consumed here.
        val intent = shadowOf(d).nextStartedActivity
        // All categories checked this way are unlocked, so is_adult must be "false"; type is
        // "series".
        assertEquals(listOf(ViewAllVODActivity::class.java.name, categoryName, "false", "series"),
            listOf(intent.component?.className, intent.getStringExtra("category_name"), intent.getStringExtra("is_adult"), intent.getStringExtra("type")))
        // The started intent is used to build the real screen, so its grid shows what the extras
        // select.
        val grid = Robolectric.buildActivity(ViewAllVODActivity::class.java, intent).setup().get().findViewById<RecyclerView>(R.id.rv_view_all)
        settle { grid.adapter != null }
        return (0 until grid.adapter!!.itemCount).map { name(item(grid, it)) }
    }

    /**
     * The root node is the one Common derives for the logged-in app, so the test writes where the
     * screens listen.
     */
    private fun firebaseRoot(): DatabaseReference = FirebaseDatabase.getInstance().reference
        .child(Common.getFirebaseRootNodeAddress(app, AppConst.useMD5forFirebaseEncryption))

    private fun favourites() = firebaseRoot().child(AppConst.PARENT_PATH_FAV).child(AppConst.CHILD_PATH_SERIES)

    private fun continueWatching() = firebaseRoot().child(AppConst.PARENT_PATH_CONTINUE_WATCHING).child(AppConst.CHILD_PATH_SERIES)


    /**
     * Read lazily, once per test object, from a path relative to the working directory.
     */
    private val panel by lazy { JSONObject(File("stubs/servers/panel_data.json").readText()) }

    /**
     * Every series object in the panel's series array, in file order.
     */
    private fun panelSeries() = panel.getJSONArray("series").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    /** The stand-in panel's series categories that hold series, with their series, in panel order. */
    private fun panelCategories() = panel.getJSONArray("series_categories").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }
        .map { c -> c.getString("name") to panelSeries().filter { it.getString("category_id") == c.getString("id") } }
        .filter { it.second.isNotEmpty() }
}
