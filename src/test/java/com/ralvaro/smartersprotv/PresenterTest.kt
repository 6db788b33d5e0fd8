/*
 * Drives the panel and TMDB presenters against the stub servers and checks what reaches their view
 * interfaces. Each test starts several requests at once, using one Recorder as the view for every
 * presenter. It then waits with await until every expected callback key is present, and reads the
 * parsed responses back by key. setUp must run before any presenter is built: it redirects
 * requests, saves a panel login on a LoginActivity that later serves as every presenter's Context,
 * and creates a fresh Recorder. The Recorder turns each interface method into a short key, counts
 * onFinish calls and lists the keys of failure callbacks.
 */
package com.ralvaro.smartersprotv

import com.google.gson.JsonElement
import com.ralvaro.smartersprotv.activity.LoginActivity
import com.ralvaro.smartersprotv.callback.GetSeriessStreamCallback
import com.ralvaro.smartersprotv.callback.GetSeriessStreamCallbackOneStream
import com.ralvaro.smartersprotv.callback.GetSeriessStreamCategoriesCallback
import com.ralvaro.smartersprotv.callback.LiveStreamCategoriesCallback
import com.ralvaro.smartersprotv.callback.LiveStreamCategoriesCallbackOneStream
import com.ralvaro.smartersprotv.callback.LiveStreamsCallback
import com.ralvaro.smartersprotv.callback.LiveStreamsCallbackOneStreamAPI
import com.ralvaro.smartersprotv.callback.SearchTMDBMoviesCallback
import com.ralvaro.smartersprotv.callback.SearchTMDBTVShowsCallback
import com.ralvaro.smartersprotv.callback.TMDBCastsCallback
import com.ralvaro.smartersprotv.callback.TMDBGenreCallback
import com.ralvaro.smartersprotv.callback.TMDBMovieImageCallback
import com.ralvaro.smartersprotv.callback.TMDBPersonInfoCallback
import com.ralvaro.smartersprotv.callback.TMDBTVShowsInfoCallback
import com.ralvaro.smartersprotv.callback.TMDBTrailerCallback
import com.ralvaro.smartersprotv.callback.VODSingleStreamInfoCallback
import com.ralvaro.smartersprotv.callback.VodCategoriesCallback
import com.ralvaro.smartersprotv.callback.VodInfoCallback
import com.ralvaro.smartersprotv.callback.VodStreamsCallback
import com.ralvaro.smartersprotv.callback.VodStreamsCallbackOneStream
import com.ralvaro.smartersprotv.interfaces.PlayerApiInterface
import com.ralvaro.smartersprotv.interfaces.SearchMoviesInterface
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.interfaces.VodInterface
import com.ralvaro.smartersprotv.presenter.PlayerApiPresenter
import com.ralvaro.smartersprotv.presenter.SearchMoviesPresenter
import com.ralvaro.smartersprotv.presenter.SearchTVShowsPresenter
import com.ralvaro.smartersprotv.presenter.SeriessPresenter
import com.ralvaro.smartersprotv.presenter.VodPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Each presenter method the import and the series screen call, against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
class PresenterTest {
    /**
     * Passed to every OneStream call; the stub answers echo it into stream URLs, which
     * oneStreamListsReachThePanel checks as "token=demo-token".
     */
    private val token = "demo-token"
    /**
     * Built again in each setUp, so keys, failures and the finished count never carry from one
     * test to the next.
     */
    private lateinit var r: Recorder
    /**
     * The activity that holds the saved login; it is handed to each presenter as its Context.
     */
    private lateinit var login: LoginActivity

    @Before
    fun setUp() {
        // Called first, before the login activity or any presenter exists, so everything built
        // afterwards is created with the redirection already in place.
        TestSupport.pointAtStubs()
        // Saves the panel login as the app does; the presenters read the server URL from it.
        login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // run() is called directly on this thread rather than posted, so the login is stored
        // before setUp returns and any test starts.
        LoginActivity.MacLoginRun(login, TestSupport.PANEL, "demo", "demo").run()
        // Created after the login, so only the presenter calls made inside a test reach it.
        r = Recorder()
    }

    /** Waits until every callback in [names] has answered. */
    private fun await(vararg names: String) =
        assertTrue("no answer in ${names.filter { it !in r.got }}", TestSupport.idleUntil { r.got.keys.containsAll(names.toList()) })

    /**
     * The cast is unchecked because T is erased: a wrong T fails only where the value is used, and
     * a missing key yields null instead of failing here.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> got(name: String) = r.got[name] as T

    @Test
    fun xtreamListsReachThePanel() {
        // All six requests are started before any wait, so their answers can arrive in any order;
        // await checks only that all six keys are present.
        PlayerApiPresenter(login, r).apply {
            getLiveStreamCat("demo", "demo"); getLiveStreams("demo", "demo")
            getVODStreamCat("demo", "demo"); getVODStreams("demo", "demo")
            getSeriessStreamCat("demo", "demo"); getSeriessStream("demo", "demo")
        }
        // Each name is the key that the matching Recorder override passes to put.
        await("liveCats", "live", "vodCats", "vod", "seriesCats", "series")
        assertEquals(listOf("News", "Sports"), got<List<LiveStreamCategoriesCallback>>("liveCats").map { it.categoryName })
        // single throws if stream 111 is missing or appears twice, so the check also covers
        // uniqueness.
        assertEquals("stubsport1.stub", got<List<LiveStreamsCallback>>("live").single { it.streamId == "111" }.epgChannelId)
        assertEquals("32", got<List<VodCategoriesCallback>>("vodCats").last().categoryId)
        assertEquals("mkv", got<List<VodStreamsCallback>>("vod").single { it.name == "Night Courier" }.containerExtension)
        assertEquals(listOf("30", "31", "32", "33"), got<List<GetSeriessStreamCategoriesCallback>>("seriesCats").map { it.categoryId })
        val series = got<List<GetSeriessStreamCallback>>("series")
        // Category 30 holds five series; SeriesInfoTest relies on the same count when it expects
        // four related series.
        assertEquals(5, series.count { it.categoryId == "30" })
        // backdropPath is a list; !! fails the test if the panel sent none.
        series.single { it.seriessID == "301" }.let { assertEquals("9001", it.tmdb); assertEquals(2, it.backdropPath!!.size) }
        // Expects one onFinish per request: six requests give six calls.
        assertEquals(6, r.finished)
        // Any key ending in "ailed" or containing "rror" would be listed here, so an empty list
        // means that no failure callback fired.
        assertTrue(r.failures.isEmpty())
    }

    @Test
    fun oneStreamListsReachThePanel() {
        PlayerApiPresenter(login, r).apply {
            // The OneStream forms take only the token and no username or password.
            getLiveStreamCatOneStream(token); getLiveStreamsOneStreamAPI(token)
            getVODStreamCatOneStream(token); getVODStreamsOneStream(token)
            getSeriessStreamCatOneStreamAPI(token); getSeriessStreamOneStream(token)
        }
        await("liveCats1", "live1", "vodCats1", "vod1", "seriesCats1", "series1")
        // OneStream answers arrive as one object wrapping a list, while the Xtream forms arrive as
        // plain lists.
        assertEquals("Sports", got<LiveStreamCategoriesCallbackOneStream>("liveCats1").categoryList!![1].name)
        assertTrue(got<LiveStreamsCallbackOneStreamAPI>("live1").liveStreamsList!![0].url!!.contains("token=$token"))
        // VOD and series categories in OneStream form reuse the live category type,
        // LiveStreamCategoriesCallbackOneStream.
        assertEquals(3, got<LiveStreamCategoriesCallbackOneStream>("vodCats1").categoryList!!.size)
        got<VodStreamsCallbackOneStream>("vod1").vodStreamsList!!.single { it.streamId == "221" }.let {
            assertEquals("1", it.isAdult); assertEquals("32", it.categoryId); assertTrue(it.links!!.mp4!!.endsWith("221.mp4?token=$token"))
        }
        assertEquals(4, got<LiveStreamCategoriesCallbackOneStream>("seriesCats1").categoryList!!.size)
        val series = got<GetSeriessStreamCallbackOneStream>("series1").seriessStreamsList!!
        assertEquals("9008", series.single { it.seriessID == "321" }.tmdbID)
        // Series 311 carries no TMDB id, and the parsed field is expected to be null rather than
        // an empty string.
        assertNull(series.single { it.seriessID == "311" }.tmdbID)
    }

    @Test
    fun movieAndSeriesInfoInBothForms() {
        // The Xtream form takes an Int stream id, while the OneStream form takes a String id and
        // the token.
        VodPresenter(login, r).apply { vodInfo("demo", "demo", 201); vodInfoOneStream("221", token) }
        SeriessPresenter(login, r).apply { getSeriessEpisode("demo", "demo", "301"); getSeriessEpisodeInfoOneStream("301", token) }
        await("vodInfo", "vodInfo1", "seriesInfo", "seriesInfo1")
        got<VodInfoCallback>("vodInfo").info!!.let {
            // durationSec is in seconds: 6120 s is 102 minutes.
            assertEquals("8001", it.tmdb_id); assertEquals(6120, it.durationSec); assertEquals("5.1", it.audio!!.channelLayout)
        }
        got<VODSingleStreamInfoCallback>("vodInfo1").let { assertEquals("1", it.info!!.isAdult); assertEquals("Midnight Lounge", it.vod!!.name) }
        // Series info is not mapped to a class; it arrives as a raw JsonElement, so it is read
        // through Gson's tree API.
        val xtream = got<JsonElement>("seriesInfo").asJsonObject
        assertEquals(2, xtream.getAsJsonArray("seasons").size())
        // Episodes are grouped under the season number as a string key; index 2 is the third
        // episode of season 2.
        assertEquals("Thaw", xtream.getAsJsonObject("episodes").getAsJsonArray("2")[2].asJsonObject["title"].asString)
        val oneStream = got<JsonElement>("seriesInfo1").asJsonObject
        assertEquals("Harbour Lights", oneStream.getAsJsonObject("info")["name"].asString)
        assertTrue(oneStream.getAsJsonObject("episodes").getAsJsonArray("1")[0].asJsonObject["links"].toString().contains("30101.mp4"))
    }

    @Test
    fun tmdbSearchCreditsAndLogos() {
        SearchTVShowsPresenter(login, r).apply {
            // The second id is expected to have no images: the test awaits both the success key
            // and the Failed key for each kind.
            getTVShowsInfo("Deep Currents"); getTVShowsCast(9001); getSeriessImages("9001"); getSeriessImages("424242")
        }
        SearchMoviesPresenter(login, r).apply { getMovieImages("8001"); getMovieImages("424242") }
        // The Failed callbacks record null, so only the presence of their keys is checked.
        await("search", "casts", "seriesImages", "seriesImagesFailed", "movieImages", "movieImagesFailed")
        // results holds nullable items, hence the !! inside the map.
        assertEquals(listOf(9003, 9004), got<SearchTMDBTVShowsCallback>("search").results!!.map { it!!.id })
        got<TMDBCastsCallback>("casts").cast!![0].let { assertEquals("Jo Kerr", it.name); assertEquals("Keeper Anna", it.character) }
        assertEquals("/logo9001.png", got<TMDBMovieImageCallback>("seriesImages").logos!![0]!!.filePath)
        assertEquals("/logo8001.png", got<TMDBMovieImageCallback>("movieImages").logos!![0]!!.filePath)
    }

    @Test
    fun refusedLoginsReachTheFailureCallbacks() {
        // A wrong password on the Xtream call and a bad token on the OneStream call; both are
        // expected to be refused.
        PlayerApiPresenter(login, r).apply { getLiveStreamCat("demo", "wrong"); getSeriessStreamOneStream("bad-token") }
        VodPresenter(login, r).vodInfo("demo", "wrong", 201)
        SeriessPresenter(login, r).apply { getSeriessEpisode("demo", "wrong", "301"); getSeriessEpisodeInfoOneStream("301", "bad-token") }
        // Each refused call is expected to reach its own failure callback, not the generic
        // onFailed.
        await("liveCatsFailed", "seriesFailed", "vodInfoError", "seriesError", "seriesError1")
        // None of the matching success keys may appear.
        assertTrue(r.got.keys.none { it in setOf("liveCats", "series1", "vodInfo", "seriesInfo", "seriesInfo1") })
        // onFinish is still expected once per request on refusal: five requests give five calls.
        assertEquals(5, r.finished)
    }

    /** Records what each callback received, under a short name. */
    private class Recorder : PlayerApiInterface, VodInterface, SeriessInterface, SearchMoviesInterface, SearchTVShowsInterface {
        /**
         * Keeps the last value per key, so a repeated callback overwrites the earlier value. A
         * null value still adds the key, which is what await looks for.
         */
        val got = HashMap<String, Any?>()
        /**
         * A list, not a set: a failure that fires twice appears twice.
         */
        val failures = ArrayList<String?>()
        /**
         * Incremented by onFinish from any of the five interfaces.
         */
        var finished = 0
        /**
         * The failure rule works by name: "liveCatsFailed" and the generic "failed" end in
         * "ailed", and "vodInfoError1" contains "rror", so all of them are listed; "vodInfo" is
         * not.
         */
        private fun put(name: String, value: Any?) { got[name] = value; if (name.endsWith("ailed") || name.contains("rror")) failures.add(name) }

        /**
         * Start and progress signals are ignored; only the results and onFinish are checked.
         */
        override fun atStart() {}
        override fun atProcess() {}
        override fun onFinish() { finished++ }
        /**
         * The generic failure key; no test awaits it, but it still counts as a failure in
         * xtreamListsReachThePanel.
         */
        override fun onFailed(error: String?) = put("failed", error)
        override fun getLiveStreamCategories(response: List<LiveStreamCategoriesCallback>?) = put("liveCats", response)
        override fun getLiveStreamCategoriesOneStream(response: LiveStreamCategoriesCallbackOneStream?) = put("liveCats1", response)
        override fun getLiveStreamCatFailed(error: String?) = put("liveCatsFailed", error)
        override fun getLiveStreams(response: List<LiveStreamsCallback>?) = put("live", response)
        override fun getLiveStreamsOneStreamAPI(response: LiveStreamsCallbackOneStreamAPI?) = put("live1", response)
        override fun getLiveStreamFailed(error: String?) = put("liveFailed", error)
        override fun getVODStreamCategories(response: List<VodCategoriesCallback>?) = put("vodCats", response)
        override fun getVODStreamCategoriesOneStream(response: LiveStreamCategoriesCallbackOneStream?) = put("vodCats1", response)
        override fun getVODStreamCatFailed(error: String?) = put("vodCatsFailed", error)
        override fun getVODStreams(response: List<VodStreamsCallback>?) = put("vod", response)
        override fun getVODStreamsOneStreamAPI(response: VodStreamsCallbackOneStream?) = put("vod1", response)
        override fun getVODStreamsFailed(error: String?) = put("vodFailed", error)
        override fun getSeriessCategories(response: List<GetSeriessStreamCategoriesCallback>?) = put("seriesCats", response)
        override fun getSeriessCategoriesOneStream(response: LiveStreamCategoriesCallbackOneStream?) = put("seriesCats1", response)
        override fun getSeriessStreamCatFailed(error: String?) = put("seriesCatsFailed", error)
        override fun getSeriessStreams(response: MutableList<GetSeriessStreamCallback>?) = put("series", response)
        override fun getSeriessStreamsOneStreamAPI(response: GetSeriessStreamCallbackOneStream?) = put("series1", response)
        override fun getSeriessStreamsFailed(error: String?) = put("seriesFailed", error)
        override fun vodInfo(callback: VodInfoCallback?) = put("vodInfo", callback)
        override fun vodInfoOneStream(callback: VODSingleStreamInfoCallback?) = put("vodInfo1", callback)
        override fun vodInfoError(error: String?) = put("vodInfoError", error)
        override fun vodInfoErrorOneStream(error: String?) = put("vodInfoError1", error)
        override fun getSeriessEpisodeInfo(response: JsonElement?) = put("seriesInfo", response)
        override fun getSeriessEpisodeInfoOneStream(response: JsonElement?) = put("seriesInfo1", response)
        override fun seriesError(error: String?) = put("seriesError", error)
        override fun seriesErrorOneStream(error: String?) = put("seriesError1", error)
        override fun getPerson(response: TMDBPersonInfoCallback?) = put("person", response)
        override fun getCasts(response: TMDBCastsCallback?) = put("movieCasts", response)
        override fun getCastImages(response: TMDBCastsCallback?) = put("castImages", response)
        override fun getGenre(response: TMDBGenreCallback?) = put("genre", response)
        override fun getMovieInfo(response: SearchTMDBMoviesCallback?) = put("movieInfo", response)
        override fun getMovieImages(response: TMDBMovieImageCallback?) = put("movieImages", response)
        /**
         * Takes no argument, so it records null under its key.
         */
        override fun getMovieImagesFailed() = put("movieImagesFailed", null)
        override fun getTrailer(response: TMDBTrailerCallback?) = put("trailer", response)
        override fun getTVShowsInfo(response: SearchTMDBTVShowsCallback?) = put("search", response)
        override fun getTVShowsGenreAndDirector(response: TMDBTVShowsInfoCallback?) = put("tvInfo", response)
        /**
         * The "casts" key awaited in tmdbSearchCreditsAndLogos comes from here; getCasts records
         * under "movieCasts" instead.
         */
        override fun getTVShowCasts(response: TMDBCastsCallback?) = put("casts", response)
        override fun getTrailerTVShows(response: TMDBTrailerCallback?) = put("tvTrailer", response)
        override fun getSeriessImages(response: TMDBMovieImageCallback?) = put("seriesImages", response)
        override fun getSeriessImagesFailed() = put("seriesImagesFailed", null)
    }
}
