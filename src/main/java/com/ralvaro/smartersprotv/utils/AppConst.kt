package com.ralvaro.smartersprotv.utils

import com.ralvaro.smartersprotv.model.AdultModel
import com.ralvaro.smartersprotv.model.ContinueWatchingMoviesSeriessClass
import com.ralvaro.smartersprotv.model.SeriessDBModel
import com.ralvaro.smartersprotv.pojo.FirebaseRecentSeriessEpisodesModel

/**
 * The app's constants (login types, statuses, preference names and keys, Firebase paths) and the
 * lists and flags the screens share while the app runs.
 */
object AppConst {
    // ---- login types
    /** Xtream codes account (`player_api.php`). */
    const val TYPE_API = "api"
    /** Token-based OneStream account. */
    const val TYPE_ONESTREAM_API = "onestream_api"

    // ---- import statuses
    const val DOWNLOADED_STATUS = "downloaded"
    const val FAILED_STATUS = "failed"
    const val NOT_DOWNLOADED_STATUS = "not_downloaded"

    // ---- preference files
    const val LOGIN_SHARED_PREFERENCE = "loginPrefs"
    const val SETTINGS_SHARED_PREFERENCE = "settingsPrefs"
    /** The server addresses below; kept apart from the settings, so that no logout clears them. */
    const val ADDRESSES_SHARED_PREFERENCE = "addressPrefs"
    /** Used both as the billing preference file's name and as its key (see Common.getBillingP). */
    const val LOGIN_PREF_BILLING_P = "billing_p"

    // ---- keys of the login preferences
    const val LOGIN_PREF_PLAYLIST_NAME = "playlist_name"
    const val LOGIN_PREF_USERNAME = "username"
    const val LOGIN_PREF_PASSWORD = "password"
    const val LOGIN_PREF_SERVER_URL = "server_url"
    const val LOGIN_PREF_SERVER_URL_MAG = "server_url_mag"
    const val LOGIN_PREF_CURRENT_APP_TYPE = "current_app_type"
    const val LOGIN_PREF_USER_ID = "user_id"
    const val LOGIN_PREF_VIEWED_CONTENT_URL = "viewed_content_url"
    const val LOGIN_PREF_ONESTREAM_TOKEN = "onestream_token"
    const val LOGIN_PREF_CURRENTLY_PLAYING_VIDEO = "currently_playing_video"
    const val LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_SEASON = "currently_playing_video_season"

    // ---- keys of the address preferences
    /** Base URL of the demo-activation server (default https://api.example). */
    const val PREF_DEMO_SERVER_URL = "demo_server_url"
    /** Base URL of the TMDB API (default https://api.themoviedb.org/3/). */
    const val PREF_TMDB_BASE_URL = "tmdb_base_url"
    /** Base URL of TMDB's images (default TMDB_IMAGE_BASE_URL_SMALL). */
    const val PREF_TMDB_IMAGE_BASE_URL = "tmdb_image_base_url"
    /** Each is stored under its own name as its value once that content is imported. */
    const val MOVIES_IS_DOWNLOADED_COMPLETELY = "movies_is_downloaded_completely"
    const val SERIES_IS_DOWNLOADED_COMPLETELY = "series_is_downloaded_completely"

    // ---- EPG
    const val EPG_SOURCE_TYPE_PANEL = "panel"

    /** JobScheduler id of the background playlist update (Common's scheduled-playlist check and cancel). */
    const val PLAYLIST_UPDATE_JOB_ID = 1001

    // ---- Firebase Realtime Database paths, under the account's root node
    const val PARENT_PATH_FAV = "favourites"
    const val PARENT_PATH_CONTINUE_WATCHING = "continue_watching"
    const val CHILD_PATH_SERIES = "series"
    /** The account's root node is an MD5 hash of its identity (Common.getFirebaseRootNodeAddress). */
    const val useMD5forFirebaseEncryption = true

    /** Local broadcast sent when the player stored a new position of an episode. */
    const val ACTION_UPDATE_RECENTLY_PLAYED_EPISODE_INFO =
        "com.ralvaro.smartersprotv.ACTION_UPDATE_RECENTLY_PLAYED_EPISODE_INFO"

    /** TMDB's image server; TMDB file paths start with "/". */
    const val TMDB_IMAGE_BASE_URL_SMALL = "https://image.tmdb.org/t/p/w500"

    /** Stream type of the "view all" card that ends a poster row. */
    const val POSTER_TYPE_VIEW_ALL = "view_all"

    /** Row index of the continue-watching row (the series rows count from 0). */
    const val rowIndexContinueWatching = -1

    /** Billing gate: when on, playback needs the paid billing state (Common.getBillingP). */
    const val k12ee43cdsaceew32ljhlk1312c3c2DQff = true

    // ---- shared lists
    /** Categories locked behind the parental password. */
    val adultCategoryIDList = ArrayList<AdultModel?>()
    val seriessFavouritesList = ArrayList<SeriessDBModel>()
    val seriessRecentList = ArrayList<FirebaseRecentSeriessEpisodesModel>()
    val continueWatchingSeriessListFromFirebase = ArrayList<ContinueWatchingMoviesSeriessClass>()
    /** Series whose favourite state changed on the series screen; the series rows redraw them. */
    val seriessStreamIDsToNotify = ArrayList<String>()

    // ---- shared flags and positions
    @JvmField var seriessFragmentResumedFrom = ""
    @JvmField var seriessCategoryIDToNotify = ""
    @JvmField var seriessCalledFrom = ""
    var seriessClickedIndex = -1
    var CURRENT_ITEM_INDEX = 0
    var seriessFavoritesRowShowing = false
    var shouldRefreshHomeSectionAdapters = false
    var shouldAnimateFragmentOnResume = true
    var shouldCheckFavoriteStatusInSeriess = false
    var shouldCheckFavoriteStatusOfSeriessInVODAllActPopUp = ""
    var isBackPressedFromPlayerScreen = false
    var isSeriessWatchedCompletely = false
    var shouldSaveStreamInFirebaseAsPlayedMoreThan10Seconds = false

    // The related-series row sets these flags through Java-style setters.
    fun setSeriessFragmentResumedFrom(value: String) { seriessFragmentResumedFrom = value }
    fun setSeriessCategoryIDToNotify(value: String) { seriessCategoryIDToNotify = value }
    fun setSeriessCalledFrom(value: String) { seriessCalledFrom = value }
}
