/*
 * Builds the series detail screen in Robolectric at a landscape TV size after an import from the
 * stub panel, then checks its content, seasons popup, favourites, D-pad focus, purchase gate and
 * stored playback position. setUp resets the static state in Common and AppConst and clears the
 * in-process FirebaseDatabase's listeners and data through reflection, because these live across
 * tests in the same JVM. It also wipes the billing preference. Each test imports through
 * TestSupport, opens a screen with open(), which builds the same extras as the poster adapter, and
 * waits in loaded() before touching any view. Firebase values are read back through valueOf, which
 * waits for a first snapshot.
 */
package com.ralvaro.smartersprotv

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.view.WindowManagerGlobal
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import coil.result
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.ralvaro.smartersprotv.activity.APPInPurchaseActivity
import com.ralvaro.smartersprotv.activity.DashboardTVActivity
import com.ralvaro.smartersprotv.activity.ImportDataActivity
import com.ralvaro.smartersprotv.activity.SeriessInfoActivity
import com.ralvaro.smartersprotv.callback.GetEpisdoeDetailsCallback
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.database.MultiUserDBHandler
import com.ralvaro.smartersprotv.databinding.ActivitySeriessInfoBinding
import com.ralvaro.smartersprotv.player.SmartersPlayerIJK
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The series screen opened from a poster after an import from the stand-in panel. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
class SeriesInfoTest {
    /**
     * A getter, so TestSupport.app is read on each use rather than captured when the class is
     * built.
     */
    private val app get() = TestSupport.app

    @Before
    fun setUp() {
        // With the cached handlers null, open() and the screen build fresh ones; open() falls back
        // to a new LiveStreamDBHandler(app) when this one is null.
        Common.liveStreamDBHandler = null
        Common.multiUserDBHandler = null
        // The episode lists are static and would otherwise still hold an earlier test's season.
        Common.episodeList = null
        Common.currentSeasonEpisodeList = null
        // The favourites and recent lists are static too, so checks such as
        // seriessFavouritesList.none would otherwise see an earlier test's entries.
        AppConst.seriessFavouritesList.clear()
        AppConst.seriessRecentList.clear()
        AppConst.isBackPressedFromPlayerScreen = false
        // Both flags are static and are set during playback, so they are reset before each test.
        AppConst.shouldSaveStreamInFirebaseAsPlayedMoreThan10Seconds = false
        // Screens of earlier tests in this JVM still listen to the in-process Firebase stand-in
        val db = FirebaseDatabase.getInstance()
        // Screens from earlier tests keep listening to the store, and removing a listener normally
        // needs the listener object itself. Instead, the store's private listener list is emptied
        // by reflection.
        val store = db.javaClass.getDeclaredField("store").also { it.isAccessible = true }.get(db)
        (store.javaClass.getDeclaredField("listeners").also { it.isAccessible = true }.get(store) as MutableList<*>).clear()
        // Removing the root deletes every path, including the favourites and continue-watching
        // nodes written by earlier tests.
        db.reference.removeValue(null)
        // commit writes synchronously, so the app reads as unpaid before any screen opens; the
        // purchase test depends on that.
        app.getSharedPreferences(AppConst.LOGIN_PREF_BILLING_P, Context.MODE_PRIVATE).edit().clear().commit()
        // Leaves touch mode so views take focus as they do with a remote; the D-pad test expects
        // Watch Now to be focused at start.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
    }

    @Test
    fun aPosterOpensTheSeriesWithItsDetailsSeasonsEpisodesCastLogoAndRelated() {
        TestSupport.dashboardAfterImport()
        // Series 301 is stored with TMDB id 9001, which drives the cast and logo lookups.
        val b = loaded(open("301"))
        // "2 Seasons" counts the seasons the panel sent, and "Episodes (2)" counts the episodes of
        // the first season shown.
        assertEquals(listOf("Harbour Lights", "7.6", "2021-03-04", "Drama", "Mia Nash", "2 Seasons", "Season 1", "S1:E1", "Episodes (2)"),
            listOf(b.tvMovieName, b.tvMovieRating, b.tvMovieReleaseDate, b.tvMovieGenre, b.tvMovieDirector, b.tvMovieDuration,
                b.tvSeasons, b.tvSeasonEpisode, b.tvEpisodes).map { it.text.toString() })
        // Titles come from Common.currentSeasonEpisodeList, limited to what the adapter shows.
        assertEquals(listOf("First Light", "Fog Bank"), episodes(b))
        assertEquals(listOf("Jo Kerr", "Kit Lowe", "Lin Moss"), texts(b.rvCastAndCrew, R.id.tv_cast_name))
        // The other series of the category, without this one
        assertEquals(listOf("The Quiet Ward", "Salt Road", "Glass Orchard", "Bridge Street"), texts(b.rvRelatedSeriess, R.id.tv_movie_name))
        // TMDB's logo of the series is asked for the title
        assertEquals("http://127.0.0.1:8766/t/p/w500/logo9001.png", titleLogoRequested(b))
    }

    @Test
    fun aOneStreamLoginFillsTheScreenToo() {
        // The same screen is built from a OneStream login, whose data reaches it through the
        // OneStream API forms.
        TestSupport.oneStreamDashboard()
        val b = loaded(open("302"))
        assertEquals("The Quiet Ward", b.tvMovieName.text.toString())
        assertEquals("2 Seasons", b.tvMovieDuration.text.toString())
        assertEquals(2, b.rvEpisodes.adapter!!.itemCount)
        assertTrue(b.rvCastAndCrew.adapter!!.itemCount > 0)
        // Category 30 has five series; leaving out the one shown gives four related cards.
        assertEquals(4, b.rvRelatedSeriess.adapter!!.itemCount)
    }

    @Test
    fun theSeasonsPopupSwitchesTheEpisodes() {
        TestSupport.dashboardAfterImport()
        val a = open("301")
        val b = loaded(a)
        // Opens the seasons popup as its own window.
        b.clSeasons.performClick()
        // The popup is taken as the most recently added window.
        val popup = WindowManagerGlobal.getInstance().windowViews.last()
        val seasons = popup.findViewById<RecyclerView>(R.id.rv_seasons)
        // Waits until the second season row is bound, so it can be clicked.
        TestSupport.idleUntil { seasons.findViewHolderForAdapterPosition(1) != null }
        assertEquals(listOf("Season 1", "Season 2"), texts(seasons, R.id.tv_season_name))
        // Choosing Season 2 is expected to close the popup and load its three episodes.
        seasons.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Waits for both at once, because the popup closes and the list refreshes asynchronously.
        TestSupport.idleUntil { !popup.isShown && episodes(b).size == 3 }
        assertFalse(popup.isShown)
        assertEquals(listOf("Ice", "Signal", "Thaw"), episodes(b))
        assertEquals("Season 2", b.tvSeasons.text.toString())
    }

    @Test
    fun theFavouriteButtonAddsThenRemovesTheSeries() {
        TestSupport.dashboardAfterImport()
        val b = loaded(open("301"))
        // Read under root, then favourites, then series, then the series id.
        val node = favourites().child("301")
        assertEquals(app.getString(R.string.add_fav), b.tvAddToFav.text.toString())
        b.clAddToFav.performClick()
        assertTrue(TestSupport.idleUntil { b.tvAddToFav.text.toString() == app.getString(R.string.remove_fav) })
        // Only the type of the stored value is checked, not its content.
        assertTrue(valueOf(node) is Long)
        assertTrue(AppConst.seriessFavouritesList.any { it.seriessID == "301" })
        b.clAddToFav.performClick()
        assertTrue(TestSupport.idleUntil { b.tvAddToFav.text.toString() == app.getString(R.string.add_fav) })
        // Removing the favourite deletes the node, so the read gives null.
        assertNull(valueOf(node))
        assertTrue(AppConst.seriessFavouritesList.none { it.seriessID == "301" })
    }

    @Test
    fun aRelatedSeriesOpensItsOwnScreenAndItsPopupTogglesItsFavourite() {
        TestSupport.dashboardAfterImport()
        val a = open("301")
        val b = loaded(a)
        // With 301 left out, position 1 of the related row is series 303, as the extras below
        // confirm.
        val card = b.rvRelatedSeriess.findViewHolderForAdapterPosition(1)!!.itemView
        card.performClick()
        // nextStartedActivity also consumes the recorded intent, so a later read sees only newer
        // starts.
        val next = shadowOf(a).nextStartedActivity
        assertEquals(listOf(SeriessInfoActivity::class.java.name, "303", "Salt Road", "30"),
            listOf(next.component?.className, next.getStringExtra("seriesID"), next.getStringExtra("name"), next.getStringExtra("categoryID")))
        // performLongClick returns true only if a listener handled it; here it opens the favourite
        // popup.
        assertTrue(card.performLongClick())
        val popup = WindowManagerGlobal.getInstance().windowViews.last()
        assertEquals(app.getString(R.string.add_fav), popup.findViewById<android.widget.TextView>(R.id.tv_add_to_fav).text.toString())
        popup.findViewById<View>(R.id.cl_add_to_fav).performClick()
        assertTrue(TestSupport.idleUntil { valueOf(favourites().child("303")) is Long && !popup.isShown })
        // The card is rebound after the change, so the lookup is made null-safe and retried until
        // the icon shows.
        assertTrue(TestSupport.idleUntil {
            b.rvRelatedSeriess.findViewHolderForAdapterPosition(1)?.itemView?.findViewById<View>(R.id.iv_add_to_fav)?.visibility == View.VISIBLE
        })
        // This series' own button is left as it was
        assertEquals(app.getString(R.string.add_fav), b.tvAddToFav.text.toString())
        // A fresh long click opens a fresh popup, which now offers removal.
        b.rvRelatedSeriess.findViewHolderForAdapterPosition(1)!!.itemView.performLongClick()
        val again = WindowManagerGlobal.getInstance().windowViews.last()
        assertEquals(app.getString(R.string.remove_fav), again.findViewById<android.widget.TextView>(R.id.tv_add_to_fav).text.toString())
        again.findViewById<View>(R.id.cl_add_to_fav).performClick()
        assertTrue(TestSupport.idleUntil { valueOf(favourites().child("303")) == null })
    }

    @Test
    fun theDpadReachesEachSectionAndBackReturnsToTheTopThenCloses() {
        TestSupport.dashboardAfterImport()
        val a = open("301")
        val b = loaded(a)
        // Watch Now holds the focus when the screen opens.
        assertTrue(b.clWatchNow.hasFocus())
        // Moving right goes from Watch Now to the Seasons button.
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertTrue(b.clSeasons.hasFocus())
        // Each DOWN moves one section lower: episodes, then cast, then related.
        for (row in listOf(b.rvEpisodes, b.rvCastAndCrew, b.rvRelatedSeriess)) {
            key(a, KeyEvent.KEYCODE_DPAD_DOWN)
            assertTrue(row.hasFocus())
        }
        key(a, KeyEvent.KEYCODE_DPAD_UP)
        assertTrue(b.rvCastAndCrew.hasFocus())
        // The first back, pressed away from the top, only returns focus to Watch Now and keeps the
        // screen open.
        back(a)
        assertTrue(b.clWatchNow.hasFocus() && !a.isFinishing)
        // A second back, pressed at the top, finishes the screen.
        back(a)
        assertTrue(a.isFinishing)
    }

    @Test
    fun watchNowAndEpisodesOpenThePurchaseScreenWhileUnpaidAndNothingPlaysPastTheVerification() {
        TestSupport.dashboardAfterImport()
        val a = open("301")
        val b = loaded(a)
        // While unpaid, Watch Now starts the purchase screen instead of a player.
        b.clWatchNow.performClick()
        assertEquals(APPInPurchaseActivity::class.java.name, shadowOf(a).nextStartedActivity?.component?.className)
        // An episode card goes through the same gate.
        b.rvEpisodes.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(APPInPurchaseActivity::class.java.name, shadowOf(a).nextStartedActivity?.component?.className)
        // Paid (only a test may say so): the verification refuses, since the hidden strings hold no text
        app.getSharedPreferences(AppConst.LOGIN_PREF_BILLING_P, Context.MODE_PRIVATE).edit()
            .putBoolean(AppConst.LOGIN_PREF_BILLING_P, true).commit()
        b.clWatchNow.performClick()
        b.rvEpisodes.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The earlier starts were consumed at each read, so null means neither click after the
        // flag started anything.
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun playbackBehindTheGatesStoresThePositionOnBackAndTheScreenShowsResume() {
        TestSupport.dashboardAfterImport()
        val a = open("301")
        val b = loaded(a)
        // Index 1 is the second episode of season 1, which shows later as "S1:E2".
        val episode = Common.currentSeasonEpisodeList!![1]!!
        // Starts the player through Common directly instead of through the screen's buttons.
        Common.playWithPlayerSeriess(a, "", episode.id!!, "series", episode.containerExtension!!, "0", episode.title!!, null, episode.links)
        val player = TestSupport.follow(a, SmartersPlayerIJK::class.java)
        val video = shadowOf(player.findViewById<VideoView>(R.id.video_view))
        // The URL is built from the panel, the saved login demo/demo, the episode id and its
        // container extension.
        assertEquals(TestSupport.PANEL + "/series/demo/demo/30102.mp4", video.videoURIString)
        // The renderer's part: the stream is prepared and has played 11 of its 44 minutes
        video.setDuration(2_640_000)
        video.onPreparedListener.onPrepared(null)
        player.findViewById<VideoView>(R.id.video_view).seekTo(660_000)
        back(player)
        // Back on the player is expected to finish it and store the position.
        assertTrue(player.isFinishing)
        // Read under root, then continue watching, then series, then the series id, then the
        // episode id.
        val stored = valueOf(FirebaseDatabase.getInstance().reference
            .child(Common.getFirebaseRootNodeAddress(app, AppConst.useMD5forFirebaseEncryption))
            .child(AppConst.PARENT_PATH_CONTINUE_WATCHING).child(AppConst.CHILD_PATH_SERIES).child("301").child("30102"))
        // Stored in seconds: 2640 and 660, with lastWatched kept as the string "true".
        assertEquals(mapOf("duration" to 2640L, "timeline" to 660L, "lastWatched" to "true"),
            (stored as Map<*, *>).filterKeys { it in setOf("duration", "timeline", "lastWatched") })
        // The dashboard's continue-watching listener refreshes the recent list and tells the series screen
        assertTrue(TestSupport.idleUntil { b.tvWatchNow.text.toString() == app.getString(R.string.small_resume) })
        // The button names the episode just watched.
        assertEquals("S1:E2", b.tvSeasonEpisode.text.toString())
        assertEquals(View.VISIBLE, b.pbButtonRecentWatch.visibility)
        // 660 / 2640 gives 25 percent.
        assertEquals(25, b.pbButtonRecentWatch.progress)
    }

    /** The extras SeriessPosterAdapter.proceedToSeriessInfoActivity gives for the stored series. */
    private fun open(seriesId: String): SeriessInfoActivity {
        // Reads the series row stored by the import, reusing Common's handler if a screen already
        // created one.
        val m = (Common.liveStreamDBHandler ?: LiveStreamDBHandler(app)).getSeriessStreamsWithSeriessId(seriesId)
        val intent = Intent(app, SeriessInfoActivity::class.java)
            .putExtra("num", m.num).putExtra("name", m.name).putExtra("streamType", m.streamType)
            .putExtra("seriesID", m.seriessID).putExtra("cover", m.cover).putExtra("plot", m.plot)
            .putExtra("cast", m.cast).putExtra("director", m.director).putExtra("genre", m.genre)
            .putExtra("releaseDate", m.releaseDate).putExtra("lastModified", m.last_modified)
            .putExtra("rating", m.rating).putExtra("categoryID", m.categoryId)
            .putExtra("youtubeTrailer", m.youTubeTrailer).putExtra("backdrop", m.backdrop).putExtra("tmdbID", m.tmdbID)
        // setup() runs the activity through create, start and resume before it is returned.
        val a = Robolectric.buildActivity(SeriessInfoActivity::class.java, intent).setup().get()
        // Robolectric's getCurrentFocus answers only what a test set; on a device it is the focused view
        shadowOf(a).setCurrentFocus(a.window.decorView.findFocus())
        // Keeps the recorded focus in step with every later change, so getCurrentFocus follows
        // D-pad moves.
        a.window.decorView.viewTreeObserver.addOnGlobalFocusChangeListener { _, now -> shadowOf(a).setCurrentFocus(now) }
        return a
    }

    /** Waits until the shimmer is gone and the related row is filled. */
    private fun loaded(a: SeriessInfoActivity): ActivitySeriessInfoBinding {
        // The binding exists once setup() has run, so !! holds here.
        val b = a.getBinding()!!
        // All three conditions must hold together: shimmer hidden, related row filled and first
        // episode bound.
        assertTrue("series screen not loaded", TestSupport.idleUntil {
            b.shimmerLayout.visibility == View.GONE && (b.rvRelatedSeriess.adapter?.itemCount ?: 0) > 0 &&
                b.rvEpisodes.findViewHolderForAdapterPosition(0) != null
        })
        return b
    }


    /**
     * Reads the titles from the shared episode list rather than from views, taking as many as the
     * adapter shows: 2 for season 1 and 3 after switching to season 2.
     */
    private fun episodes(b: ActivitySeriessInfoBinding) =
        Common.currentSeasonEpisodeList!!.take(b.rvEpisodes.adapter!!.itemCount).map { (it as GetEpisdoeDetailsCallback).title }

    private fun texts(rv: RecyclerView, id: Int): List<String> {
        // Waits until the last row is bound; any row not laid out still gives null, and the !!
        // below then fails.
        TestSupport.idleUntil { rv.findViewHolderForAdapterPosition(rv.adapter!!.itemCount - 1) != null }
        return (0 until rv.adapter!!.itemCount).map {
            rv.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<android.widget.TextView>(id).text.toString()
        }
    }

    private fun titleLogoRequested(b: ActivitySeriessInfoBinding): Any? {
        // Coil sets the result only once the request completes; its request data is the model
        // passed to load, here the logo URL.
        TestSupport.idleUntil { b.sliderMovieTitleImage.result != null }
        return b.sliderMovieTitleImage.result?.request?.data
    }

    /**
     * The series favourites node under this login's root.
     */
    private fun favourites(): DatabaseReference = FirebaseDatabase.getInstance().reference
        .child(Common.getFirebaseRootNodeAddress(app, AppConst.useMD5forFirebaseEncryption))
        .child(AppConst.PARENT_PATH_FAV).child(AppConst.CHILD_PATH_SERIES)

    private fun valueOf(ref: DatabaseReference): Any? {
        // "unread" differs from null, so a missing node, which reads as null, still ends the wait.
        var value: Any? = "unread"
        val listener = ref.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: DatabaseError) {}
        })
        // The result of the wait is not checked; with no snapshot the method returns "unread".
        TestSupport.idleUntil { value != "unread" }
        // The listener is removed so it does not keep reacting to later writes.
        ref.removeEventListener(listener)
        return value
    }

    /** A remote key; the screen ignores a second press within 300 ms, as a held key would repeat. */
    private fun key(a: Activity, code: Int) {
        // Down and up share one timestamp, as a single quick press.
        val t = SystemClock.uptimeMillis()
        a.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0))
        a.dispatchKeyEvent(KeyEvent(t, t, KeyEvent.ACTION_UP, code, 0))
        // The condition never holds, so this waits out the full timeout passed to idleUntil,
        // longer than the 300 ms window in which a second press is ignored.
        TestSupport.idleUntil(400) { false }
    }

    /** Back as Android 13+ delivers it with enableOnBackInvokedCallback: to the window's top back callback. */
    private fun back(a: Activity) {
        // topCallback!! fails the test if no back callback is registered.
        a.window.decorView.viewRootImpl.onBackInvokedDispatcher.topCallback!!.onBackInvoked()
        // Waits out the full timeout so the effects of back settle before the next assertion.
        TestSupport.idleUntil(400) { false }
    }
}
