package com.ralvaro.smartersprotv.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.transition.Fade
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.PopupWindow
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.ParentAlignment
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.adapter.CastAndCrewAdapter
import com.ralvaro.smartersprotv.adapter.RelatedSeriessAdapter
import com.ralvaro.smartersprotv.adapter.SeriessEpisodesAdapter
import com.ralvaro.smartersprotv.adapter.SeriessSeasonsAdapter
import com.ralvaro.smartersprotv.callback.GetEpisdoeDetailsCallback
import com.ralvaro.smartersprotv.callback.SearchTMDBTVShowsCallback
import com.ralvaro.smartersprotv.callback.SeasonsDetailCallback
import com.ralvaro.smartersprotv.callback.TMDBCastsCallback
import com.ralvaro.smartersprotv.callback.TMDBMovieImageCallback
import com.ralvaro.smartersprotv.callback.TMDBTVShowsInfoCallback
import com.ralvaro.smartersprotv.callback.TMDBTrailerCallback
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.databinding.ActivitySeriessInfoBinding
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.model.ContinueWatchingMoviesSeriessClass
import com.ralvaro.smartersprotv.model.SeriessDBModel
import com.ralvaro.smartersprotv.preference.IjkListPreference
import com.ralvaro.smartersprotv.presenter.SearchTVShowsPresenter
import com.ralvaro.smartersprotv.presenter.SeriessPresenter
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import com.ralvaro.smartersprotv.utils.FileMediaDataSource
import com.ralvaro.smartersprotv.utils.MeasureHelper
import com.ralvaro.smartersprotv.utils.SurfaceRenderView
import coil.Coil
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.size.Scale
import com.google.gson.JsonElement
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.Random
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

class SeriessInfoActivity : BaseActivity(), SearchTVShowsInterface, SeriessInterface {
    /**
     * Inflated in onCreate and read with ?. almost everywhere. The few !! uses, such as
     * ivMovieBackdrop in the delayed zoom, the episodes row width and the cast row width, throw if
     * binding is null when they run.
     */
    private var binding: ActivitySeriessInfoBinding? = null
    private var layoutManagerEpisodes: RecyclerView.LayoutManager? = null
    private var layoutManagerSeasons: RecyclerView.LayoutManager? = null
    private var layoutManagerCastAndCrew: RecyclerView.LayoutManager? = null
    private var layoutManagerRelatedMovies: RecyclerView.LayoutManager? = null
    /**
     * A null adapter means that section has no data. set_episode_data builds adapterEpisodes only
     * when episodes were parsed, and getTVShowCasts builds adapterCastAndCrew only for a non-empty
     * cast list. The screenNo*_dpad* handlers branch on these two fields to skip empty sections,
     * so they must stay null rather than hold an empty adapter.
     */
    private var adapterEpisodes: SeriessEpisodesAdapter? = null
    private var adapterSeasons: SeriessSeasonsAdapter? = null
    private var adapterCastAndCrew: CastAndCrewAdapter? = null
    private var adapterRelatedSeriess: RelatedSeriessAdapter? = null
    /**
     * Loaded in onCreate from the _rtl or plain anim resources, depending on
     * Common.isSelectedLocaleRTL. zoom_in_4 is started on the heading of the section that gains
     * focus and zoom_out_4 on the one that loses it. zoomIn and zoomOut end up referring to the
     * same two Animation objects.
     */
    private var zoom_in_4: Animation? = null
    private var zoom_out_4: Animation? = null
    private var zoomOut: Animation? = null
    private var zoomIn: Animation? = null
    /**
     * Vertical D-pad navigation moves between three sections. Each handler changes which views can
     * take focus, applies a constraint set to layout and swaps heading emphasis.
     */
    private var constraintSetMain = ConstraintSet()
    /**
     * Cloned in onCreate from R.layout.activity_series_info_2, _3 and _4. The D-pad handlers apply
     * the episodes, cast-and-crew or related-series set to binding.layout, while constraintSetMain
     * holds the inflated layout's own constraints for returning to the top section.
     */
    private var constraintSetEpisodes = ConstraintSet()
    private var constraintSetCastAndCrew = ConstraintSet()
    private var constraintSetRelatedMovies = ConstraintSet()
    private var streamType: String? = null
    /**
     * Set from the "categoryID" extra. fetchRelatedSeriess hides the related section when it is
     * empty, loadRelatedSeriess queries the database with it, episodeSetFromJson copies it onto
     * each episode, and addRemoveFavoriteButtonClicked reads it with !!.
     */
    @JvmField
    var categoryID: String? = ""
    private var num: String? = null
    private var title: String? = null
    private var cover: String? = null
    private var plot: String? = null
    private var genre: String? = null
    private var director: String? = null
    private var releaseDate: String? = null
    private var backdrop: String? = null
    /**
     * These six strings are filled in initVerificationParams. The Watch Now click handler compares
     * uk with ukd and una with unad, and getElv, getFmw, getUkd and getUnad hand some of them to
     * other classes.
     */
    private var elv: String? = null
    private var fmw: String? = null
    private var uk: String? = null
    private var ukd: String? = null
    private var una: String? = null
    private var unad: String? = null
    /**
     * fr and df both use the pattern yyyy/MM/dd HH:mm:ss in Locale.US, and dt is the Date taken
     * when initVerificationParams runs. The Watch Now handler formats the install time with fr and
     * dt with df, then parses both strings back with fr inside df(...).
     */
    private var fr: SimpleDateFormat? = null
    private var df: DateFormat? = null
    private var dt: Date? = null
    /**
     * Copy of rq taken in initVerificationParams and handed to SeriessEpisodesAdapter by value.
     * The Watch Now handler sets rq and rqFlag to false together.
     */
    private var rqFlag = false
    private var fmwValue: String? = null
    private var ukdValue: String? = null
    private var unadValue: String? = null
    private var elvValue: String? = null
    private var ukValue: String? = null
    private var unaValue: String? = null
    private var simpleDateFormat: SimpleDateFormat? = null
    private var date: Date? = null
    private var dateFormat: DateFormat? = null
    /**
     * Kept as a field: when a later response has no backdrop_path array, the array from an earlier
     * response is still used for the random backdrop pick.
     */
    private var jsonArrayBackdrop: JSONArray? = null
    private var jsonElementResponse: JsonElement? = null
    /**
     * Assigned this in onCreate. Several methods use context!!, including fetchRelatedSeriess,
     * initializeSeriessSeasonsRequest and the Watch Now handler, so they must not run before
     * onCreate sets it.
     */
    private var context: Context? = null
    private var loginPreferencesSharedPref: SharedPreferences? = null
    /**
     * Registered in onCreate for AppConst.ACTION_UPDATE_RECENTLY_PLAYED_EPISODE_INFO and
     * unregistered in onDestroy. Each broadcast calls updateRecentlyPlayedSeriessEpisodeInfo,
     * which rebuilds the season list and the Watch Now target 250 ms later.
     */
    private val localBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateRecentlyPlayedSeriessEpisodeInfo()
        }
    }


    /**
     * Root reference of the default Firebase database, or null when FirebaseDatabase.getInstance()
     * throws in onCreate. With null, addFavoriteIntoFirebaseRealtimeDatabase throws at its !! and
     * catches it, and deleteFavoriteFromFirebaseRealtimeDatabase's ?. chain makes no call, so the
     * heart icon and the cached favorites list stay as they were.
     */
    private var ref: DatabaseReference? = null


    /**
     * Milliseconds. Up and down presses closer than 300 ms, and left and right presses closer than
     * 150 ms, to the previous accepted press are consumed. All four keys share
     * DPADLastPressTimeVOD, so a DOWN 200 ms after an accepted RIGHT is consumed, while a RIGHT
     * 200 ms after an accepted DOWN goes through.
     */
    private val DpadPauseTime = 300
    private val DpadPauseTimeLeftRight = 150
    private var DPADLastPressTimeVOD: Long = 0


    private var lastModified: String? = null
    /**
     * Recreated on each showSeasonsPopup call and dismissed by dismissPopupWindow once a season is
     * picked.
     */
    private var popupWindow: PopupWindow? = null
    // 0 -> All Four Buttons, 1 -> Episodes --- Seasons List
    // 2 -> Cast/Crew --- Seasons List
    // 3 -> Related Movies --- Seasons List
    private var screenNumber = 0
    /**
     * Created in initializeSeriessSeasonsRequest before the episode request goes out, so the
     * response handlers can call getTVShowsCast or getTVShowsInfo on it. While it is null,
     * startMovieTitleMarquee finishes loading without a logo lookup.
     */
    private var searchTVShowsPresenter: SearchTVShowsPresenter? = null
    private var videoQualityList = ArrayList<String>()
    private var audioChannelList = ArrayList<String>()
    /**
     * Episodes of FirstSeasonNumber only, in parse order. set_episode_data,
     * updateRecentWatchedProgressBar and updateSeason clear and refill this same instance, and the
     * last two assign it to Common.currentSeasonEpisodeList, so Common holds this list object
     * rather than a snapshot.
     */
    private val singleSeasonEpisodes = ArrayList<GetEpisdoeDetailsCallback>()
    /**
     * Every parsed episode across all seasons, appended by episodeSetFromJson and cleared before
     * each episodes section is parsed.
     */
    private val episdoeDetailsCallbacksList = ArrayList<GetEpisdoeDetailsCallback>()
    /**
     * Season models from the response's seasons section. Cleared before each parse and passed to
     * Common.setSeasonsList only when it holds entries.
     */
    private val seasonsDetailCallbacks = ArrayList<SeasonsDetailCallback>()
    /**
     * set_episode_data assigns episdoeDetailsCallbacksList itself here, not a copy, so after that
     * call both names refer to one list.
     */
    private var episdoeDetailsCallbacksListRefined = ArrayList<GetEpisdoeDetailsCallback>()
    /**
     * Distinct season numbers in the order they first appear among parsed episodes: episodes in
     * seasons 1, 1, 2, 1, 3 give [1, 2, 3]. The seasons popup lists these, and the header shows
     * their count as "N Seasons".
     */
    private val seasonsArray = ArrayList<Int>()
    @JvmField
    var relatedSeriessList = ArrayList<SeriessDBModel>()
    private var seriesPresenter: SeriessPresenter? = null

    /**
     * Comes from the "tmdbID" extra, the response's info.tmdb or info.tmdb_id, or a TMDB title
     * search in getTVShowsInfo. While it is null or empty, the cast is looked up by title and
     * startMovieTitleMarquee finishes without requesting a logo.
     */
    private var tmdbID: String? = null
    private var seriesRating: String? = null
    /**
     * Playback URL of the Watch Now episode, copied from that episode's links (mp4 preferred over
     * mkv) and passed as the last argument of Common.playWithPlayerSeriess.
     */
    private var episodeURLToPlay: String? = null
    private var episodeCover = ""
    private var userName = ""

    /**
     * Index into seasonsArray of the season to preselect in the popup. setSeasonsAdapter
     * recomputes it from FirstSeasonNumber, and dismissPopupWindow stores the picked index.
     */
    private var currentlySelectedSeasonIndex = 0
    /**
     * Season number whose episodes are listed. It starts as the first parsed episode's season and
     * moves to the last-watched episode's season, the saved currently playing season, or the
     * season picked in the popup.
     */
    private var FirstSeasonNumber = 0

    /**
     * True only until the first onResume, so onResume refreshes the related row only on later
     * resumes.
     */
    private var isOnCreateCalled = true
    /**
     * Starts true and is set to false only by the Watch Now handler. Nothing in this class sets it
     * back, so once it is cleared Watch Now no longer starts playback in this activity instance.
     */
    private var rq = true
    /**
     * Set in onCreate from Common.getCurrentAPPType, defaulting to AppConst.TYPE_API. It selects
     * the episode request in initializeSeriessSeasonsRequest and how episodeSetFromJson reads the
     * "added" field.
     */
    private var currentAppType:String = ""
    private var oneStreamToken = ""
    /**
     * Set at the end of allSeriessInfoFetchedSuccessfully. Until then onKeyDown consumes every key
     * and the Watch Now click does nothing.
     */
    private var isAllInfoLoaded = false

    /**
     * These fields describe the episode the Watch Now button plays. set_episode_data,
     * updateRecentWatchedProgressBar and updateSeason fill them from the last-watched episode or
     * the first episode of the shown season; before that the strings are empty and the numbers 0.
     */
    private var play_resume_button_episodeID = ""
    private var play_resume_button_containerExtension = ""
    private var play_resume_button_episodeName = ""
    private var play_resume_button_streamIcon = ""
    private var play_resume_button_seasonNumber = 0
    private var play_resume_button_seek_time = 0

    private var hideCastsSection = false

    /**
     * Preferences file read by Common.getBillingP in the Watch Now handler.
     */
    private var loginPreferencesSharedPref_billing_p: SharedPreferences? = null
    /**
     * Read with userName from the login preferences in onCreate; both go into the TYPE_API episode
     * request together with seriesID.
     */
    private var password = ""


    /**
     * Final step of the loading chain, reached from startMovieTitleMarquee when there is no tmdbID
     * or presenter, and from getSeriessImages or getSeriessImagesFailed. It chooses logo or text
     * title, reveals the info block, unlocks input, hides an empty episodes section and then loads
     * related series.
     */
    private fun allSeriessInfoFetchedSuccessfully() {

        // Holds the first logo's file path from getSeriessImages; it is appended to
        // Common.getTMDBImageBaseURL to form the logo URL. While it is empty the text title is
        // shown instead.
        if (tmdbMovieNameFilePathFinal.isNotEmpty()) {
            val seriesMovieNameURl = Common.getTMDBImageBaseURL(this) + tmdbMovieNameFilePathFinal
            binding?.sliderMovieTitleImage?.let { imageView ->
                val imageLoader = Coil.imageLoader(imageView.context)
                // The listener decides which title view ends up visible: a loaded logo shows
                // sliderMovieTitleImage, and a failed load hides it and shows the tvMovieName
                // text.
                val request = ImageRequest.Builder(imageView.context)
                    .data(seriesMovieNameURl)
                    .target(imageView)
                    .scale(Scale.FILL)
                    .crossfade(750)
                    .allowHardware(false)
                    .crossfade(true)
                    .listener(object : ImageRequest.Listener {
                        override fun onStart(request: ImageRequest) {
                            super.onStart(request)
                        }

                        override fun onCancel(request: ImageRequest) {
                            super.onCancel(request)
                        }

                        override fun onSuccess(
                            request: ImageRequest,
                            result: SuccessResult
                        ) {
                            super.onSuccess(request, result)
                            try{
                                // A loaded logo replaces the text title, which stays GONE as set
                                // in onCreate.
                                binding?.sliderMovieTitleImage?.visibility = View.VISIBLE
                            }catch (_:Exception){

                            }
                        }

                        // Same fallback as the no-path branch below: the image view is hidden, the
                        // text name shown, and one second later isSelected is set, which lets a
                        // TextView with marquee ellipsizing start scrolling.
                        override fun onError(
                            request: ImageRequest,
                            result: ErrorResult
                        ) {
                            super.onError(request, result)
                            try{
                                binding?.sliderMovieTitleImage?.visibility = View.GONE

                                binding?.tvMovieName?.visibility = View.VISIBLE
                                Handler(Looper.getMainLooper()).postDelayed({
                                    binding?.tvMovieName?.isSelected = true

                                }, 1000)
                            }catch (_:Exception){

                            }
                        }
                    })
                    .build()

                imageLoader.enqueue(request)
            }
        } else {
            // No logo path at all, so the text title is used directly.
            binding?.sliderMovieTitleImage?.visibility = View.GONE
            binding?.tvMovieName?.visibility = View.VISIBLE
            Handler(Looper.getMainLooper()).postDelayed({
                binding?.tvMovieName?.isSelected = true

            }, 1000)
        }

        // The shimmer started in onCreate runs until this point; showMovieInfoWithAnimation then
        // fades in clMovieInfo and rvCastAndCrew from the alpha 0 they were given in onCreate.
        binding?.shimmerLayout?.stopShimmer()
        binding?.shimmerLayout?.visibility = View.GONE
        showMovieInfoWithAnimation()
        // From here onKeyDown handles D-pad keys and the Watch Now click can start playback.
        isAllInfoLoaded = true
        // Slightly zoom the backdrop once the info is shown
        Handler(Looper.getMainLooper()).postDelayed({
            performScaleXAnimation(1.1f, binding?.ivMovieBackdrop!!)
            performScaleYAnimation(1.1f, binding?.ivMovieBackdrop!!)

        }, 350)

        // adapterEpisodes stays null when set_episode_data returned before setEpisodesAdapter, for
        // example with no parsed episodes. The episodes row is then hidden and Common's shared
        // episode and season lists are cleared, and the screenNo*_dpad* handlers skip this section
        // while the adapter is null.
        if (adapterEpisodes == null) {
            binding?.rvEpisodes?.visibility = View.GONE
            binding?.tvEpisodes?.visibility = View.GONE
            try {
                Common.currentSeasonEpisodeList = null
                Common.episodeList = null
                Common.seasonsList?.clear()

            } catch (_: Exception) {
            }
        }

        // tvSeasonEpisode is filled by set_episode_data, so it is still empty when no episodes
        // were parsed; the label and its progress bar are hidden in that case.
        if (binding?.tvSeasonEpisode?.text?.isEmpty()!!) {
            binding?.tvSeasonEpisode?.visibility = View.GONE
            binding?.pbButtonRecentWatch?.visibility = View.GONE
        }

        // Related series load only after the rest of the screen is shown, since this is the sole
        // caller of fetchRelatedSeriess.
        fetchRelatedSeriess()
    }


    /**
     * Compares seriesID with each cached favorite's seriessID and sets the heart icon and label to
     * match. It runs in onCreate after loadIntentsData, because seriesID comes from the Intent. An
     * empty cache shows the add state; an exception leaves the views as they were.
     */
    private fun checkFavoriteStatus() {

        try {
            var isInFav = "false"
            if (AppConst.seriessFavouritesList.isNotEmpty()) {
                for (item in AppConst.seriessFavouritesList) {
                    if (item.seriessID == seriesID) {
                        isInFav = "true"
                        break
                    }
                }

                if (isInFav == "true") {
                    binding?.ivAddToFav?.setImageResource(R.drawable.add_to_fav_heart)
                    binding?.tvAddToFav?.text = getString(R.string.remove_fav)
                } else {
                    binding?.ivAddToFav?.setImageResource(R.drawable.icon_add_to_fav)
                    binding?.tvAddToFav?.text = getString(R.string.add_fav)
                }
            } else {
                binding?.ivAddToFav?.setImageResource(R.drawable.icon_add_to_fav)
                binding?.tvAddToFav?.text = getString(R.string.add_fav)
            }
        } catch (_: Exception) {
        }
    }



    /**
     * Back is tied to screenNumber: at 0 the top buttons have focus and the activity finishes;
     * from any lower section it returns to the top in one step instead of walking up section by
     * section.
     */
    private fun backPressed() {

        try {
            if (screenNumber == 0) {
                finish()

            } else if (screenNumber > 0) {
                // screenNo1_dpadUP restores the main constraints and focuses Watch Now, then
                // screenNumber is forced to 0. From screen 3 the decrement inside screenNo1_dpadUP
                // gives 2, which the next line overwrites.
                screenNo1_dpadUP()

                screenNumber = 0

            }

        } catch (_: Exception) {
        }

    }
    /**
     * Set by getSeriessImages to the first logo's file path; empty until then.
     */
    private var tmdbMovieNameFilePathFinal = ""
    private val series_cover = ""
    /**
     * Set from the "seriesID" extra. It keys the episode request, the favorites checks and
     * Firebase paths, the related-series filter and the recently watched lookups.
     */
    private var seriesID: String? = null

    /**
     * Launched on Main in lifecycleScope, so it is cancelled with the activity. The database read
     * runs on Dispatchers.IO and the coroutine resumes on Main to build the adapter and configure
     * rvRelatedSeriess.
     */
    private fun fetchRelatedSeriess() {
        lifecycleScope.let { it ->
            it.launch(Dispatchers.Main) {
                // Carries the has-category decision into loadRelatedSeriess. With no category the
                // section is hidden and the list is left empty, but the adapter below is still
                // attached.
                val isRelated = AtomicBoolean()
                val isValid = categoryID?.isNotEmpty()!!
                if (isValid) {
                    isRelated.set(true)
                } else {
                    binding?.tvRelatedMovies?.visibility = View.GONE
                    binding?.rvRelatedSeriess?.visibility = View.GONE
                }
                // Blocks this coroutine, not the main thread, until relatedSeriessList has been
                // filled on the IO dispatcher.
                withContext(Dispatchers.IO) { loadRelatedSeriess(isRelated, this@SeriessInfoActivity) }
                try {
                    // Built from relatedSeriessList after the IO step has filled it.
                    adapterRelatedSeriess = RelatedSeriessAdapter(
                        context!!,
                        relatedSeriessList,
                        loginPreferencesSharedPref,
                        lifecycleScope
                    )
                    if (binding?.rvRelatedSeriess != null) {
                        binding?.rvRelatedSeriess
                            ?.setExtraLayoutSpaceStrategy(
                                extraLayoutSpaceStrategy(this@SeriessInfoActivity)
                            )
                        // ParentAlignment with the MIN edge, a 35 dp offset and a 0.45 fraction,
                        // the same values setEpisodesAdapter and getTVShowCasts use for their
                        // rows.
                        val space: Int = Common.convertDpToPixel(35, this@SeriessInfoActivity)
                        val config = ParentAlignment(
                            ParentAlignment.Edge.MIN,
                            space,
                            0.45f,
                            true,
                            false
                        )
                        binding?.rvRelatedSeriess?.setParentAlignment(config, true)
                        val smoothScrollInterpolator: Interpolator = LinearInterpolator()
                        binding?.rvRelatedSeriess
                            ?.setSmoothScrollBehavior(
                                smoothScrollBehavior(smoothScrollInterpolator)
                            )
                        binding?.rvRelatedSeriess?.setHasFixedSize(true)
                        // Focus cannot leave the row through its start or end, so left and right
                        // presses at either end stay in the row; moving to another section goes
                        // through onKeyDown.
                        binding?.rvRelatedSeriess?.setFocusOutAllowed(
                            false,
                            false
                        )
                        binding?.rvRelatedSeriess?.adapter = adapterRelatedSeriess

                        // Each completed layout stores the row's layout manager in
                        // layoutManagerRelatedMovies, read through getLayoutManagerRelatedMovies.
                        binding?.rvRelatedSeriess
                            ?.addOnLayoutCompletedListener(layoutCompletedListener(this@SeriessInfoActivity))
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Fills relatedSeriessList with the other stored series of this series' category. Without a
     * category the list stays empty.
     */
    private fun loadRelatedSeriess(isRelated: AtomicBoolean, activity: SeriessInfoActivity) {
        // Cleared first so a repeated call does not append duplicates.
        activity.relatedSeriessList.clear()
        // With no category nothing is queried and the list stays empty.
        if (!isRelated.get()) return
        // Reuses the shared Common.liveStreamDBHandler, creating and storing one with the
        // application context when it is null.
        val dbHandler = Common.liveStreamDBHandler
            ?: LiveStreamDBHandler(activity.applicationContext).also { Common.liveStreamDBHandler = it }
        // Loads every stored series of the category and copies all but the one whose seriessID
        // equals seriesID, so the series being viewed is excluded from its own related row.
        dbHandler.getAllSeriessStreamsWithCategoryId(activity.categoryID ?: "", false)
            .filterTo(activity.relatedSeriessList) { it.seriessID != activity.seriesID }
    }

    // Lays out half the related row's width before its start, so the items before the focused one
    // stay laid out.
    private fun extraLayoutSpaceStrategy(activity: SeriessInfoActivity): ExtraLayoutSpaceStrategy =
        object : ExtraLayoutSpaceStrategy {
            // With rvRelatedSeriess 1600 px wide, 800 px are laid out before the start. Before the
            // first layout, or without a binding, the width is 0 and so is the extra space.
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int =
                (activity.binding?.rvRelatedSeriess?.width ?: 0) / 2
        }

    // RecyclerView derives the duration from the distance; only the interpolator is given.
    private fun smoothScrollBehavior(interpolator: Interpolator): DpadRecyclerView.SmoothScrollByBehavior =
        object : DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int = RecyclerView.UNDEFINED_DURATION

            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator = interpolator
        }

    // Keeps the related row's layout manager after every completed layout.
    private fun layoutCompletedListener(activity: SeriessInfoActivity): DpadRecyclerView.OnLayoutCompletedListener =
        object : DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {
                activity.layoutManagerRelatedMovies = activity.binding?.rvRelatedSeriess?.layoutManager
            }
        }

    private fun handleBackPress() {
        // Both paths call backPressed, so section handling behaves the same on every API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ uses the back invoked dispatcher
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                OnBackInvokedCallback { backPressed() })
        } else {
            // Fallback for Android < 13
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    backPressed()
                }
            })
        }
    }

    /**
     * Sets the two date formats, the Date used as the current time and six strings, then copies
     * them into the *Value fields that setEpisodesAdapter passes on. It runs in onCreate after
     * context is set, because uk and una are read from it.
     */
    private fun initVerificationParams() {
        fr = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        df = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        unad = Common.ukde(
            MeasureHelper.pnm()
        )
        // Captured once here, so the Watch Now check compares the install time with the moment
        // this screen was created, not with the time of the click.
        dt = Date()
        fmw =
            Common.ukde(SurfaceRenderView.bCBhdXR() + IjkListPreference.mw())
        ukd =
            Common.ukde(FileMediaDataSource.apn())
        uk = Common.getApplicationName(context)
        una = context?.packageName
        elv =
            Common.ukde(IjkListPreference.pZGV() + IjkListPreference.mv())
        // setEpisodesAdapter hands the episode adapter these copies of the values above.
        rqFlag = rq
        simpleDateFormat = fr
        date = dt
        dateFormat = df
        elvValue = elv
        fmwValue = fmw
        ukdValue = ukd
        unadValue = unad
        ukValue = uk
        unaValue = una
    }

    /**
     * Both presenters are created here, before the request, because the episode response handlers
     * call searchTVShowsPresenter. For an app type other than TYPE_API or TYPE_ONESTREAM_API no
     * episode request is sent from here.
     */
    private fun initializeSeriessSeasonsRequest() {
        searchTVShowsPresenter = SearchTVShowsPresenter(this, this)
        seriesPresenter = SeriessPresenter(context!!, this)
        // TYPE_API sends the stored login name and password with seriesID; TYPE_ONESTREAM_API
        // sends seriesID with the token read in onCreate.
        if (currentAppType == AppConst.TYPE_API) {
            seriesPresenter?.getSeriessEpisode(userName, password, seriesID)
        } else if (currentAppType == AppConst.TYPE_ONESTREAM_API) {
            seriesPresenter?.getSeriessEpisodeInfoOneStream(seriesID, oneStreamToken)
        }
    }

    /**
     * Reads each known extra in its own try block, so a bad value for one key leaves the others
     * unaffected. Most extras also fill views, so binding must exist; onCreate calls this right
     * after inflation and before anything uses seriesID, categoryID or tmdbID.
     */
    private fun loadIntentsData() {
        if (intent != null) {
            if (intent.hasExtra("cover")) {
                try {
                    cover = intent.getStringExtra("cover")
                    // The poster request starts as soon as the cover extra is read; cover is also
                    // copied onto every parsed episode later.
                    loadPoster(cover)
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("num")) {
                try {
                    num = intent.getStringExtra("num")
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("name")) {
                try {
                    title = intent.getStringExtra("name")
                    if (binding != null && binding!!.tvMovieName != null) binding!!.tvMovieName!!.text =
                        intent.getStringExtra("name")
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("streamType")) {
                try {
                    streamType = intent.getStringExtra("streamType")
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("seriesID")) {
                try {
                    seriesID = intent.getStringExtra("seriesID")
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("plot")) {
                try {
                    plot = intent.getStringExtra("plot")
                    // A missing or empty plot becomes "", so the description shows nothing rather
                    // than a null.
                    if (plot == null || plot!!.length == 0) plot = ""
                    if (binding != null && binding!!.tvMovieDesc != null) binding!!.tvMovieDesc!!.text =
                        plot
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("director")) {
                try {
                    director = intent.getStringExtra("director")
                    // An empty director hides the value and its title while keeping their space
                    // (INVISIBLE). A null extra makes !! throw, and the catch leaves both views as
                    // inflated.
                    if (director!!.length == 0) {
                        if (binding != null && binding!!.tvMovieDirector != null) binding!!.tvMovieDirector!!.visibility =
                            View.INVISIBLE
                        if (binding != null && binding!!.tvMovieDirectorTitle != null) binding!!.tvMovieDirectorTitle!!.visibility =
                            View.INVISIBLE
                    } else {
                        if (binding != null && binding!!.tvMovieDirector != null) binding!!.tvMovieDirector!!.text =
                            director
                        if (binding != null && binding!!.tvMovieDirectorTitle != null) binding!!.tvMovieDirectorTitle!!.visibility =
                            View.VISIBLE
                    }
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("genre")) {
                try {
                    genre = intent.getStringExtra("genre")
                    // Same rule as director, but a null genre is treated like an empty one instead
                    // of throwing.
                    if (genre == null || genre!!.length == 0) {
                        if (binding != null && binding!!.tvMovieGenre != null) binding!!.tvMovieGenre!!.visibility =
                            View.INVISIBLE
                        if (binding != null && binding!!.tvMovieGenreTitle != null) binding!!.tvMovieGenreTitle!!.visibility =
                            View.INVISIBLE
                    } else {
                        if (binding != null && binding!!.tvMovieGenre != null) binding!!.tvMovieGenre!!.text =
                            genre
                        if (binding != null && binding!!.tvMovieGenreTitle != null) binding!!.tvMovieGenreTitle!!.visibility =
                            View.VISIBLE
                    }
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("releaseDate")) {
                try {
                    releaseDate = intent.getStringExtra("releaseDate")
                    // An empty release date removes the view with GONE rather than INVISIBLE;
                    // getSeriessEpisodeInfo can later fill it from the response and make it
                    // visible again.
                    if (releaseDate!!.length == 0) {
                        if (binding != null && binding!!.tvMovieReleaseDate != null) binding!!.tvMovieReleaseDate!!.visibility =
                            View.GONE
                    } else {
                        if (binding != null && binding!!.tvMovieReleaseDate != null) binding!!.tvMovieReleaseDate!!.text =
                            releaseDate
                    }
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("lastModified")) {
                try {
                    lastModified = intent.getStringExtra("lastModified")
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("rating")) {
                try {
                    seriesRating = intent.getStringExtra("rating")
                    // An empty rating or "0" hides the rating text and the star icon, although the
                    // text is still set below. Otherwise a one-character rating gets ".0"
                    // appended: "8" shows as "8.0", while "7.5" and "10" are shown unchanged.
                    if (seriesRating!!.length == 0 || seriesRating == "0") {
                        if (binding != null && binding!!.tvMovieRating != null) binding!!.tvMovieRating!!.visibility =
                            View.INVISIBLE
                        if (binding != null && binding!!.ivFavourite != null) binding!!.ivFavourite!!.visibility =
                            View.INVISIBLE
                    } else {
                        // Single-digit ratings are shown with one decimal place
                        if (seriesRating!!.length > 0) {
                            if (seriesRating != null && seriesRating!!.length == 1) {
                                seriesRating = "$seriesRating.0"
                            }
                        }
                    }
                    if (binding != null && binding!!.tvMovieRating != null) binding!!.tvMovieRating!!.setText(
                        seriesRating.toString()
                    )
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("categoryID")) {
                try {
                    categoryID = intent.getStringExtra("categoryID")
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("tmdbID")) {
                try {
                    tmdbID = intent.getStringExtra("tmdbID")
                } catch (ignored: java.lang.Exception) {
                }
            }
            if (intent.hasExtra("backdrop")) {
                try {
                    backdrop = intent.getStringExtra("backdrop")
                    // The backdrop from the Intent shows first; getSeriessEpisodeInfo and
                    // getSeriessEpisodeInfoOneStream can replace it with a random entry of the
                    // response's backdrop_path.
                    if (binding != null && binding!!.ivMovieBackdrop != null) {
                        val imageLoader = Coil.imageLoader(binding!!.ivMovieBackdrop!!.context)
                        val request: ImageRequest =
                            ImageRequest.Builder(binding!!.ivMovieBackdrop!!.context)
                                .data(backdrop)
                                .target(binding!!.ivMovieBackdrop!!)
                                .placeholder(R.drawable.shape_default_theme_color_bg)
                                .error(R.drawable.shape_default_theme_color_bg)
                                .fallback(R.drawable.shape_default_theme_color_bg)
                                .scale(Scale.FILL)
                                .crossfade(750)
                                .allowHardware(false)
                                .allowRgb565(true)
                                .listener(BackdropListener())
                                .build()
                        imageLoader.enqueue(request)
                    }
                } catch (ignored: java.lang.Exception) {
                }
            }
        }
    }

    /**
     * Poster load with the loading-failed drawable as placeholder, error and fallback, so a null
     * or failing cover still shows that drawable.
     */
    private fun loadPoster(cover: String?) {
        try {
            if (binding != null && binding!!.ivMoviePoster != null) {
                val imageLoader = Coil.imageLoader(binding!!.ivMoviePoster!!.context)
                val request: ImageRequest =
                    ImageRequest.Builder(binding!!.ivMoviePoster!!.context)
                        .data(cover)
                        .target(binding!!.ivMoviePoster!!)
                        .placeholder(R.drawable.bg_poster_loading_failed)
                        .error(R.drawable.bg_poster_loading_failed)
                        .fallback(R.drawable.bg_poster_loading_failed)
                        .scale(Scale.FILL)
                        .crossfade(750)
                        .allowHardware(false)
                        .allowRgb565(true)
                        .listener(PosterListener())
                        .build()
                imageLoader.enqueue(request)
            }
        } catch (ignored: java.lang.Exception) {
        }
    }

    /**
     * Implements no callbacks, so ImageRequest.Listener's default empty methods apply;
     * PosterListener, SeriessInfoActivityGetSeriessEpisodeInfoListener and
     * SeriessInfoOneStreamListener are the same.
     */
    class BackdropListener : ImageRequest.Listener

    class PosterListener : ImageRequest.Listener

    private fun focusRelatedSeriess(activity: SeriessInfoActivity) {
        if (activity.binding != null && activity.binding!!.rvRelatedSeriess != null) {
            activity.binding!!.rvRelatedSeriess!!.requestFocus()
        }
    }

    /**
     * Given a single value, ObjectAnimator animates scaleX from the view's current scale to [scale]
     * over 300 ms.
     */
    private fun performScaleXAnimation(scale: Float, view: View?) {
        val animator = ObjectAnimator.ofFloat(view, "scaleX", scale)
        animator.duration = 300
        animator.start()
    }

    private fun performScaleYAnimation(scale: Float, view: View?) {
        val animator = ObjectAnimator.ofFloat(view, "scaleY", scale)
        animator.duration = 300
        animator.start()
    }


    // D-pad down from the top section: moves to episodes, else cast and crew, else related series
    private fun screenNo0_dpadDown() {
        try {
            // Moves to screen 1 first; the no-episodes-with-cast branch below adds one more and
            // lands on 2.
            screenNumber++
            Common.beginLayoutTransition(binding?.layout)
            // constraintSetEpisodes is used when the first target is episodes. The same layout
            // was just passed to beginLayoutTransition.
            constraintSetEpisodes.applyTo(binding?.layout)

            // Only the episodes row is made focusable at first; the branches below unblock the
            // cast or related row instead when episodes are missing.
            Common.blockFocus(binding?.clWatchNow)
            Common.blockFocus(binding?.clSeasons)
            Common.blockFocus(binding?.clAddToFav)

            Common.unBlockFocus(binding?.rvEpisodes)
            Common.blockFocus(binding?.rvCastAndCrew)
            Common.blockFocus(binding?.rvRelatedSeriess)
            // The season-and-episode label stays hidden while it has no text, as when no episode
            // was parsed.
            if (binding?.tvSeasonEpisode?.text.isNullOrEmpty()) {
                binding?.tvSeasonEpisode?.visibility = View.GONE
            } else {
                binding?.tvSeasonEpisode?.visibility = View.VISIBLE
            }
            // Four outcomes. Episodes and cast both present focus episodes at screen 1 and dim the
            // cast heading; episodes without cast hide the cast views and focus episodes at screen
            // 1; cast without episodes focuses cast at screen 2; with neither, related series are
            // focused while screenNumber stays 1, and the next DOWN goes through
            // screenNo1_dpadDown's no-cast branch to screen 2.
            if (adapterEpisodes == null) {
                binding?.rvEpisodes?.visibility = View.GONE
                binding?.tvEpisodes?.visibility = View.GONE
                if (adapterCastAndCrew == null) {
                    binding?.tvCastAndCrew?.visibility = View.GONE
                    binding?.rvCastAndCrew?.visibility = View.GONE
                    Common.unBlockFocus(binding?.rvRelatedSeriess)
                    binding?.tvRelatedMovies?.startAnimation(zoom_in_4)
                    val animatorSet = AnimatorSet()
                    // Brings the related heading to full opacity while fading out
                    // viewMainShadowBottomUp, the same pair of animations screenNo1_dpadDown and
                    // screenNo2_dpadDown use when they focus related series.
                    animatorSet.playTogether(
                        ObjectAnimator.ofFloat(binding?.tvRelatedMovies, "alpha", 0.7f, 1f),
                        ObjectAnimator.ofFloat(binding?.viewMainShadowBottomUp, "alpha", 1f, 0f)
                    )
                    animatorSet.duration = 300
                    animatorSet.start()
                    binding?.rvRelatedSeriess?.requestFocus()
                } else {
                    Common.unBlockFocus(binding?.rvCastAndCrew)
                    screenNumber++
                    binding?.tvCastAndCrew?.startAnimation(zoom_in_4)
                    binding?.rvCastAndCrew?.requestFocus()
                    val animatorSet = AnimatorSet()
                    animatorSet.playTogether(
                        ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 0.7f, 1f)
                    )
                    animatorSet.duration = 300
                    animatorSet.start()
                }
            } else {
                if (adapterCastAndCrew == null) {
                    binding?.tvCastAndCrew?.visibility = View.GONE
                    binding?.rvCastAndCrew?.visibility = View.GONE
                    binding?.tvEpisodes?.startAnimation(zoom_in_4)
                    binding?.tvEpisodes?.setTextColor(
                        Common.getColorAccordingToTheme(
                            this@SeriessInfoActivity, R.attr.blackAndWhiteText
                        )
                    )
                    binding?.rvEpisodes?.requestFocus()
                    val animatorSet = ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 0.7f, 1f)
                    animatorSet.duration = 300
                    animatorSet.start()
                } else {
                    binding?.tvEpisodes?.startAnimation(zoom_in_4)
                    binding?.tvEpisodes?.setTextColor(
                        Common.getColorAccordingToTheme(
                            this@SeriessInfoActivity, R.attr.blackAndWhiteText
                        )
                    )
                    binding?.rvEpisodes?.requestFocus()
                    val animatorSet = AnimatorSet()
                    animatorSet.playTogether(
                        ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 1f, 0.7f),
                        ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 0.7f, 1f)
                    )
                    animatorSet.duration = 300
                    animatorSet.start()
                }
            }

        } catch (e: java.lang.Exception) {
        }
    }

    // D-pad down from the episodes list: moves to cast and crew, or to related series if there is no cast list
    private fun screenNo1_dpadDown() {
        try {
            // Checks the RecyclerView's adapter rather than adapterCastAndCrew; getTVShowCasts
            // sets both. With no cast list screenNumber jumps to 2 while the related-series
            // constraints are applied, so at screen 2 an absent cast adapter means the related
            // section is active: onKeyDown then consumes DOWN, and screenNo2_dpadUP returns to
            // episodes at screen 1.
            if (binding?.rvCastAndCrew?.adapter == null) {
                screenNumber = 2
                Common.beginLayoutTransition(binding?.layout)
                constraintSetRelatedMovies.applyTo(binding?.layout)
                binding?.tvCastAndCrew?.visibility = View.GONE
                binding?.rvCastAndCrew?.visibility = View.GONE
                Common.blockFocus(binding?.clWatchNow)
                Common.blockFocus(binding?.clSeasons)
                Common.blockFocus(binding?.clAddToFav)
                Common.blockFocus(binding?.rvEpisodes)
                Common.blockFocus(binding?.rvCastAndCrew)
                Common.unBlockFocus(binding?.rvRelatedSeriess)
                if (binding?.tvSeasonEpisode?.text.isNullOrEmpty()) {
                    binding?.tvSeasonEpisode?.visibility = View.GONE
                } else {
                    binding?.tvSeasonEpisode?.visibility = View.VISIBLE
                }
                binding?.tvRelatedMovies?.startAnimation(zoom_in_4)
                binding?.tvRelatedMovies?.setTextColor(
                    Common.getColorAccordingToTheme(
                        this@SeriessInfoActivity, R.attr.blackAndWhiteText
                    )
                )
                binding?.rvRelatedSeriess?.requestFocus()
                val animatorSet = AnimatorSet()
                animatorSet.playTogether(
                    ObjectAnimator.ofFloat(binding?.tvRelatedMovies, "alpha", 0.7f, 1f),
                    ObjectAnimator.ofFloat(binding?.viewMainShadowBottomUp, "alpha", 1f, 0f)
                )
                animatorSet.duration = 300
                animatorSet.start()
            } else {
                // Episodes to cast: screenNumber becomes 2 and the cast-and-crew constraints are
                // applied, with the episodes heading dimmed and zoomed out.
                screenNumber++
                Common.beginLayoutTransition(binding?.layout)
                constraintSetCastAndCrew.applyTo(binding?.layout)

                Common.blockFocus(binding?.clWatchNow)
                Common.blockFocus(binding?.clSeasons)
                Common.blockFocus(binding?.clAddToFav)

                Common.blockFocus(binding?.rvEpisodes)
                Common.unBlockFocus(binding?.rvCastAndCrew)
                Common.blockFocus(binding?.rvRelatedSeriess)

                binding?.tvCastAndCrew?.startAnimation(zoom_in_4)
                binding?.tvCastAndCrew?.setTextColor(
                    Common.getColorAccordingToTheme(
                        this@SeriessInfoActivity, R.attr.blackAndWhiteText
                    )
                )
                binding?.tvEpisodes?.startAnimation(zoom_out_4)
                binding?.tvEpisodes?.setTextColor(
                    Common.getColorAccordingToTheme(
                        this@SeriessInfoActivity, R.attr.blackAndWhiteText
                    )
                )
                binding?.rvCastAndCrew?.requestFocus()
                if (binding?.tvSeasonEpisode?.text.isNullOrEmpty()) {
                    binding?.tvSeasonEpisode?.visibility = View.GONE
                } else {
                    binding?.tvSeasonEpisode?.visibility = View.VISIBLE
                }
                val animatorSet = AnimatorSet()
                animatorSet.playTogether(
                    ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 1f, 0.7f),
                    ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 0.7f, 1f)
                )
                animatorSet.duration = 300
                animatorSet.start()
            }
        } catch (e: java.lang.Exception) {
        }
    }



    /**
     * Returns to the top buttons from a lower section. It decrements screenNumber by one;
     * backPressed resets it to 0 afterwards, and screenNo2_dpadUP calls it after its own
     * decrement, so 2 becomes 0.
     */
    private fun screenNo1_dpadUP() {
        try {
            screenNumber--
            Common.beginLayoutTransition(binding?.layout)
            constraintSetMain.applyTo(binding?.layout)
            Common.unBlockFocus(binding?.clWatchNow)
            Common.unBlockFocus(binding?.clSeasons)
            Common.unBlockFocus(binding?.clAddToFav)
            Common.blockFocus(binding?.rvEpisodes)
            Common.blockFocus(binding?.rvCastAndCrew)
            Common.blockFocus(binding?.rvRelatedSeriess)
            if (binding?.tvSeasonEpisode?.text.isNullOrEmpty()) {
                binding?.tvSeasonEpisode?.visibility = View.GONE
            } else {
                binding?.tvSeasonEpisode?.visibility = View.VISIBLE
            }
            // Without episodes the cast heading is the one dimmed, since cast was the section
            // shown. Focus returns to Watch Now in all three branches.
            if (adapterEpisodes == null) {
                binding?.rvEpisodes?.visibility = View.GONE
                binding?.tvEpisodes?.visibility = View.GONE
                binding?.tvCastAndCrew?.startAnimation(zoom_out_4)
                val animator =
                    ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 1f, 0.7f)
                animator.duration = 300 // Set the duration (in milliseconds)
                // Start the animation
                animator.start()

                binding?.clWatchNow?.requestFocus()
            } else {
                if (adapterCastAndCrew == null) {
                    binding?.tvCastAndCrew?.visibility = View.GONE
                    binding?.rvCastAndCrew?.visibility = View.GONE
                    binding?.tvEpisodes?.startAnimation(zoom_out_4)
                    val animator =
                        ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 1f, 0.7f)
                    animator.duration = 300 // Set the duration (in milliseconds)
                    // Start the animation
                    animator.start()

                    binding?.clWatchNow?.requestFocus()
                } else {
                    // Stops any zoom still running on the cast heading before the episodes heading
                    // zooms out.
                    binding?.tvCastAndCrew?.clearAnimation()
                    binding?.tvEpisodes?.startAnimation(zoom_out_4)
                    binding?.tvEpisodes?.setTextColor(
                        Common.getColorAccordingToTheme(
                            this@SeriessInfoActivity,
                            R.attr.blackAndWhiteText
                        )
                    )

                    binding?.clWatchNow?.requestFocus()

                    val animator =
                        ObjectAnimator.ofFloat(
                            binding?.tvEpisodes,
                            "alpha",
                            1f,
                            0.7f
                        )
                    animator.duration = 300 // Set the duration (in milliseconds)

                    // Start the animation
                    animator.start()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Cast to related series. onKeyDown calls this only when rvCastAndCrew has an adapter, and it
     * sets screenNumber to 3.
     */
    private fun screenNo2_dpadDown() {
        try {
            screenNumber++
            Common.beginLayoutTransition(binding?.layout)
            constraintSetRelatedMovies.applyTo(binding?.layout)
            Common.blockFocus(binding?.clWatchNow)
            Common.blockFocus(binding?.clSeasons)
            Common.blockFocus(binding?.clAddToFav)
            Common.blockFocus(binding?.rvEpisodes)
            Common.blockFocus(binding?.rvCastAndCrew)
            Common.unBlockFocus(binding?.rvRelatedSeriess)
            binding?.tvRelatedMovies?.startAnimation(zoom_in_4)
            binding?.tvRelatedMovies?.setTextColor(
                Common.getColorAccordingToTheme(
                    this@SeriessInfoActivity,
                    R.attr.blackAndWhiteText
                )
            )

            binding?.tvCastAndCrew?.startAnimation(zoom_out_4)
            binding?.tvCastAndCrew?.setTextColor(
                Common.getColorAccordingToTheme(
                    this@SeriessInfoActivity,
                    R.attr.blackAndWhiteText
                )
            )
            binding?.rvRelatedSeriess?.requestFocus()

            if (binding?.tvSeasonEpisode?.text.isNullOrEmpty()) {
                binding?.tvSeasonEpisode?.visibility = View.GONE
            } else {
                binding?.tvSeasonEpisode?.visibility = View.VISIBLE
            }

            // Create an AnimatorSet
            val animatorSet = AnimatorSet()

            // Create ObjectAnimators for the alpha property
            val alphaAnimator1 =
                ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 1f, 0.7f)
            val alphaAnimator2 =
                ObjectAnimator.ofFloat(binding?.tvRelatedMovies, "alpha", 0.7f, 1f)
            val alphaAnimator3 =
                ObjectAnimator.ofFloat(binding?.viewMainShadowBottomUp, "alpha", 1f, 0f)

            // Set up the AnimatorSet to play all animations together
            animatorSet.playTogether(alphaAnimator1, alphaAnimator2, alphaAnimator3)

            // Set the duration of the animation (in milliseconds)
            animatorSet.duration = 300

            // Start the animation
            animatorSet.start()
        } catch (e: Exception) {
        }
    }

    private fun screenNo2_dpadUP() {
        try {
            // Goes from 2 to 1; the branches below may set it again.
            screenNumber--
            Common.beginLayoutTransition(binding?.layout)
            constraintSetEpisodes.applyTo(binding?.layout)
            Common.blockFocus(binding?.clWatchNow)
            Common.blockFocus(binding?.clSeasons)
            Common.blockFocus(binding?.clAddToFav)
            Common.unBlockFocus(binding?.rvEpisodes)
            Common.blockFocus(binding?.rvCastAndCrew)
            Common.blockFocus(binding?.rvRelatedSeriess)

            if (binding?.tvSeasonEpisode?.text.isNullOrEmpty()) {
                binding?.tvSeasonEpisode?.visibility = View.GONE
            } else {
                binding?.tvSeasonEpisode?.visibility = View.VISIBLE
            }

            binding?.tvRelatedMovies?.clearAnimation()
            binding?.tvEpisodes?.startAnimation(zoom_in_4)
            binding?.tvEpisodes?.setTextColor(
                Common.getColorAccordingToTheme(
                    this@SeriessInfoActivity,
                    R.attr.blackAndWhiteText
                )
            )

            // No cast adapter means screen 2 was the related section (see screenNo1_dpadDown), so
            // this returns to episodes and pins screenNumber at 1.
            if (binding?.rvCastAndCrew?.adapter == null) {
                screenNumber = 1
                binding?.tvCastAndCrew?.visibility = View.GONE
                binding?.rvCastAndCrew?.visibility = View.GONE
                binding?.rvEpisodes?.requestFocus()
                val animator =
                    ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 0.7f, 1f)
                animator.duration = 300 // Set the duration (in milliseconds)
                // Start the animation
                animator.start()
            } else {
                // Cast present but no episodes: screenNo1_dpadUP decrements again, so screenNumber
                // goes from 2 to 1 here and to 0 there, and focus ends on Watch Now.
                if (adapterEpisodes == null) {
                    binding?.tvCastAndCrew?.startAnimation(zoom_out_4)
                    screenNo1_dpadUP()
                } else {
                    binding?.tvCastAndCrew?.startAnimation(zoom_out_4)
                    binding?.tvCastAndCrew?.setTextColor(
                        Common.getColorAccordingToTheme(
                            this@SeriessInfoActivity,
                            R.attr.blackAndWhiteText
                        )
                    )
                    binding?.rvEpisodes?.requestFocus()
                    // Create an AnimatorSet
                    val animatorSet = AnimatorSet()

                    // Create ObjectAnimators for the alpha property
                    val alphaAnimator1 =
                        ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 1f, 0.7f)
                    val alphaAnimator2 =
                        ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 0.7f, 1f)

                    // Set up the AnimatorSet to play both animations together
                    animatorSet.playTogether(alphaAnimator1, alphaAnimator2)

                    // Set the duration of the animation (in milliseconds)
                    animatorSet.duration = 300
                    // Start the animation
                    animatorSet.start()
                }
            }
        } catch (e: Exception) {
        }
    }



    private fun screenNo3_dpadUP() {
        try {
            // Goes from 3 to 2, the cast section, before the branches below adjust it.
            screenNumber--
            Common.beginLayoutTransition(binding?.layout)
            // Restores the cast-and-crew constraints on layout before any focus or visibility
            // changes below.
            constraintSetCastAndCrew.applyTo(binding?.layout)
            Common.blockFocus(binding?.clWatchNow)
            Common.blockFocus(binding?.clSeasons)
            Common.blockFocus(binding?.clAddToFav)
            Common.blockFocus(binding?.rvEpisodes)
            Common.unBlockFocus(binding?.rvCastAndCrew)
            Common.blockFocus(binding?.rvRelatedSeriess)
            if (binding?.tvSeasonEpisode?.text == null || binding?.tvSeasonEpisode?.text?.length == 0) {
                binding?.tvSeasonEpisode?.setVisibility(View.GONE)
            } else {
                binding?.tvSeasonEpisode?.setVisibility(View.VISIBLE)
            }
            if (adapterCastAndCrew == null) {
                binding?.rvCastAndCrew?.setVisibility(View.GONE)
                binding?.tvCastAndCrew?.setVisibility(View.GONE)
                if (adapterEpisodes == null) {
                    screenNumber = screenNumber - 2
                    binding?.rvEpisodes?.setVisibility(View.GONE)
                    binding?.tvEpisodes?.setVisibility(View.GONE)
                    screenNo1_dpadUP()
                } else {
                    // Cast missing but episodes present: one more decrement gives screen 1 and
                    // focus moves to the episodes row.
                    screenNumber--
                    Common.unBlockFocus(binding?.rvEpisodes)
                    binding?.tvEpisodes?.startAnimation(zoomIn)
                    binding?.tvEpisodes?.setTextColor(
                        Common.getColorAccordingToTheme(
                            this, R.attr.blackAndWhiteText
                        )
                    )
                    binding?.tvRelatedMovies?.startAnimation(zoomOut)
                    val animatorSet = AnimatorSet()
                    animatorSet.playTogether(
                        ObjectAnimator.ofFloat(binding?.tvRelatedMovies, "alpha", 1f, 0.7f),
                        ObjectAnimator.ofFloat(binding?.tvEpisodes, "alpha", 0.7f, 1f)
                    )
                    animatorSet.setDuration(300)
                    animatorSet.start()
                    binding?.rvEpisodes?.requestFocus()
                }
            } else {
                // Cast present but episodes missing: the episodes views are hidden, screenNumber
                // stays 2 and the cast row gets focus.
                if (adapterEpisodes == null) {
                    binding?.rvEpisodes?.setVisibility(View.GONE)
                    binding?.tvEpisodes?.startAnimation(zoomOut)
                    binding?.tvEpisodes?.setVisibility(View.GONE)
                }
                binding?.tvCastAndCrew?.startAnimation(zoomIn)
                binding?.tvCastAndCrew?.setTextColor(
                    Common.getColorAccordingToTheme(
                        this, R.attr.blackAndWhiteText
                    )
                )
                binding?.tvRelatedMovies?.startAnimation(zoomOut)
                binding?.tvRelatedMovies?.setTextColor(
                    Common.getColorAccordingToTheme(
                        this, R.attr.blackAndWhiteText
                    )
                )
                binding?.rvCastAndCrew?.requestFocus()
                val animatorSet = AnimatorSet()
                animatorSet.playTogether(
                    ObjectAnimator.ofFloat(binding?.tvRelatedMovies, "alpha", 1f, 0.7f),
                    ObjectAnimator.ofFloat(binding?.tvCastAndCrew, "alpha", 0.7f, 1f)
                )
                animatorSet.setDuration(300)
                animatorSet.start()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Turns one season object into a SeasonsDetailCallback and appends it to
     * seasonsDetailCallbacks; the caller clears that list first. Each field has its own try, so a
     * bad field gets its default ("" for text, -1 for numbers) without losing the others, and a
     * null object still appends a model made only of defaults.
     */
    private fun seasonSetFromJsonObject(jsonObject: JSONObject?) {
        try {
            val seasonsDetailCallback = SeasonsDetailCallback()
            try {
                if (jsonObject!!.has("air_date")) {
                    seasonsDetailCallback.airDate = jsonObject.getString("air_date")
                } else {
                    seasonsDetailCallback.airDate = ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.airDate = ""
            }
            try {
                // A zero count is stored as -1 like a missing one: episode_count 10 gives 10, 0 or
                // a missing key gives -1, and a value getInt cannot convert reaches the catch and
                // also gives -1.
                seasonsDetailCallback.episodeCount = if ((jsonObject!!.has("episode_count") && jsonObject.getInt(
                        "episode_count"
                    ) != 0)
                ) jsonObject.getInt("episode_count") else -1
            } catch (e: Exception) {
                seasonsDetailCallback.episodeCount = -1
            }
            try {
                seasonsDetailCallback.id =
                    if ((jsonObject!!.has("id") && jsonObject.getInt("id") != 0)) jsonObject.getInt(
                        "id"
                    ) else -1
            } catch (e: Exception) {
                seasonsDetailCallback.id = -1
            }
            try {
                if (jsonObject!!.has("name")) {
                    seasonsDetailCallback.name = jsonObject.getString("name")
                } else {
                    seasonsDetailCallback.name = ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.name = ""
            }
            try {
                if (jsonObject!!.has("overview")) {
                    seasonsDetailCallback.overview = jsonObject.getString("overview")
                } else {
                    seasonsDetailCallback.overview = ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.overview = ""
            }
            try {
                // A season numbered 0 is stored as -1, the same as a missing number, and id
                // follows the same rule above.
                seasonsDetailCallback.seasonNumber = if ((jsonObject!!.has(
                        "season_number"
                    ) && jsonObject.getInt(
                        "season_number"
                    ) != 0)
                ) jsonObject.getInt("season_number") else -1
            } catch (e: Exception) {
                seasonsDetailCallback.seasonNumber = -1
            }
            try {
                if (jsonObject!!.has("cover")) {
                    // episodeCover keeps the last cover string read. cover_big below overwrites
                    // it, so after a full object it holds cover_big. It is assigned only when a
                    // key is present, so it stays "" if no object ever had a cover.
                    episodeCover = jsonObject.getString("cover")
                    seasonsDetailCallback.setCover(episodeCover)
                } else {
                    seasonsDetailCallback.setCover("")
                }
            } catch (e: Exception) {
                seasonsDetailCallback.setCover("")
            }
            try {
                if (jsonObject!!.has("cover_big")) {
                    episodeCover = jsonObject.getString("cover_big")
                    seasonsDetailCallback.coverBig = episodeCover
                } else {
                    seasonsDetailCallback.coverBig = ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.coverBig = ""
            }
            // The model is appended even when every field fell back to its default.
            seasonsDetailCallbacks.add(seasonsDetailCallback)
        } catch (e: Exception) {
        }
    }

    /**
     * Same defaults as seasonSetFromJsonObject, but the season object is looked up under
     * seasonKey.
     */
    private fun seasonSetFromJsonKey(jsonObject: JSONObject?, seasonKey: String?) {
        try {
            val seasonsDetailCallback = SeasonsDetailCallback()
            // A missing key or a value that is not a JSONObject leaves jsonObjectSeason null, and
            // every field below falls back to its default; the model is still appended. Both
            // callers pass only keys whose value is a JSONObject.
            val jsonObjectSeason: JSONObject? = try {
                jsonObject!!.get(seasonKey) as JSONObject
            } catch (e: Exception) {
                null
            }

            try {
                if (jsonObjectSeason != null && jsonObjectSeason.has("air_date")) {
                    seasonsDetailCallback.airDate = jsonObjectSeason.getString("air_date").toString()
                } else {
                    seasonsDetailCallback.airDate = ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.airDate = ""
            }
            try {
                // The value is read again through jsonObject.get(seasonKey), which returns the same
                // object as jsonObjectSeason.
                seasonsDetailCallback.episodeCount =
                    if ((jsonObjectSeason != null && (jsonObjectSeason.has("episode_count") && jsonObjectSeason.getInt(
                            "episode_count"
                        ) != 0))
                    ) (jsonObject!!.get(seasonKey) as JSONObject).getInt("episode_count") else -1
            } catch (e: Exception) {
                seasonsDetailCallback.episodeCount = -1
            }
            try {
                seasonsDetailCallback.id =
                    if ((jsonObjectSeason != null && (jsonObjectSeason.has("id") && jsonObjectSeason.getInt("id") != 0))) (jsonObject!!.get(
                        seasonKey
                    ) as JSONObject).getInt("id") else -1
            } catch (e: Exception) {
                seasonsDetailCallback.id = -1
            }
            try {
                if (jsonObjectSeason != null && jsonObjectSeason.has("name")) {
                    seasonsDetailCallback.name = jsonObjectSeason.getString("name").toString()
                } else {
                    seasonsDetailCallback.name = ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.name = ""
            }
            try {
                if (jsonObjectSeason != null && jsonObjectSeason.has("overview")) {
                    seasonsDetailCallback.overview = jsonObjectSeason.getString("overview").toString()
                } else {
                    seasonsDetailCallback.overview = ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.overview = ""
            }
            try {
                seasonsDetailCallback.seasonNumber =
                    if ((jsonObjectSeason != null && (jsonObjectSeason.has("season_number") && jsonObjectSeason.getInt(
                            "season_number"
                        ) != 0))
                    ) (jsonObject!!.get(seasonKey) as JSONObject).getInt("season_number") else -1
            } catch (e: Exception) {
                seasonsDetailCallback.seasonNumber = -1
            }
            try {
                if (jsonObjectSeason != null && jsonObjectSeason.has("cover")) {
                    episodeCover = jsonObjectSeason.getString("cover").toString()
                    seasonsDetailCallback.setCover(episodeCover)
                } else {
                    seasonsDetailCallback.setCover("")
                }
            } catch (e: Exception) {
                seasonsDetailCallback.setCover("")
            }
            try {
                if (jsonObjectSeason != null && jsonObjectSeason.has("cover_big")) {
                    episodeCover = jsonObjectSeason.getString("cover_big").toString()
                    seasonsDetailCallback.coverBig = episodeCover
                } else {
                    seasonsDetailCallback.coverBig = ""
                }
            } catch (e: Exception) {
                seasonsDetailCallback.coverBig = ""
            }
            seasonsDetailCallbacks.add(seasonsDetailCallback)
        } catch (e: Exception) {
        }
    }

    /**
     * Builds the episode adapter from Common.getCurrentSeasonEpisodeList, so set_episode_data
     * publishes that list first. The verification values are read when the adapter is built;
     * initVerificationParams fills them in onCreate right after the episode request is sent, and a
     * later change to rqFlag does not reach the adapter because a Boolean is passed by value.
     */
    private fun setEpisodesAdapter() {
        try {
            adapterEpisodes = SeriessEpisodesAdapter(
                this,
                series_cover,
                rqFlag,
                simpleDateFormat,
                date,
                dateFormat,
                elvValue,
                fmwValue,
                ukdValue,
                unadValue,
                ukValue,
                unaValue,
                "",
                Common.getCurrentSeasonEpisodeList()
            )
            if (binding?.rvEpisodes != null) {
                // Lays out half the row's width before its start and nothing extra after its end:
                // a 1600 px wide row gets 800 px of extra start space.
                binding?.rvEpisodes?.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                    override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                        return binding!!.rvEpisodes.width / 2
                    }

                    override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                        return 0
                    }
                })
                val padding: Int = Common.convertDpToPixel(35, this@SeriessInfoActivity)
                val episodesAlignment = ParentAlignment(
                    ParentAlignment.Edge.MIN,
                    padding,
                    0.45f,
                    true,
                    false
                )
                // Same alignment values as the related-series and cast rows, so focused items line
                // up at one position across sections.
                binding?.rvEpisodes?.setParentAlignment(episodesAlignment, true)
                val linearInterpolator = LinearInterpolator()
                binding?.rvEpisodes?.setSmoothScrollBehavior(
                    object : DpadRecyclerView.SmoothScrollByBehavior {
                        override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                            return RecyclerView.UNDEFINED_DURATION
                        }

                        override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                            return linearInterpolator
                        }
                    }
                )
                binding?.rvEpisodes?.setHasFixedSize(true)
                // Left and right at the row's ends stay inside the row; vertical moves are handled
                // by onKeyDown.
                binding?.rvEpisodes?.setFocusOutAllowed(false, false)
                binding?.rvEpisodes?.setAdapter(adapterEpisodes)
            }
        } catch (e: Exception) {
        }
    }


    /**
     * Called by showSeasonsPopup with the popup's list each time it opens. It first looks up
     * FirstSeasonNumber in seasonsArray: with [1, 2, 3] and season 2 the index is 1. If the season
     * is not found, the index stored earlier is kept.
     */
    private fun setSeasonsAdapter(rvSeasons: DpadRecyclerView?) {
        if (seasonsArray.isNotEmpty()) {
            val size = seasonsArray.size
            for (index in 0 until size) {
                val seasonNumber = seasonsArray[index]
                if (seasonNumber != null && seasonNumber.equals(FirstSeasonNumber)) {
                    currentlySelectedSeasonIndex = index
                    break
                }
            }
        }
        // A new adapter over the same seasonsArray instance is built for every popup.
        adapterSeasons = SeriessSeasonsAdapter(this, seasonsArray)

        if (rvSeasons != null) {
            rvSeasons.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                    // Lays out one full list height of extra items past the end, so seasons below
                    // the selected one are already laid out before scrolling.
                    return rvSeasons.height
                }
            })
            // Zero dp offset with a 0.5 fraction from the MIN edge; showSeasonsPopup also pads the
            // list top by half the display height.
            val alignmentOffset = Common.convertDpToPixel(0, this)
            rvSeasons.setParentAlignment(ParentAlignment(ParentAlignment.Edge.MIN,
                alignmentOffset, 0.50F, true, false),true)
            val interpolator = LinearInterpolator()
            rvSeasons.setSmoothScrollBehavior(smoothScrollBehavior(interpolator))
            rvSeasons.setHasFixedSize(true)
            rvSeasons.setFocusOutAllowed(false, false)
            rvSeasons.adapter = adapterSeasons
            // Each completed layout stores the layout manager and, 300 ms later, smoothly moves
            // the selection to currentlySelectedSeasonIndex, so the popup opens on the shown or
            // last picked season.
            rvSeasons.addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
                override fun onLayoutCompleted(state: RecyclerView.State) {
                    setLayoutManagerSeasons(rvSeasons.layoutManager)

                    try {
                        rvSeasons.postDelayed({
                            rvSeasons.setSelectedPositionSmooth(currentlySelectedSeasonIndex)
                        }, 300)
                    } catch (_: Exception) {}
                }
            })
        }
    }

    /**
     * Nothing happens until isAllInfoLoaded is true. The play_resume_button_* fields stay "" until
     * the episode data has been set.
     */
    private fun setupClickListeners() {
        binding?.clWatchNow?.setOnClickListener {
            if (isAllInfoLoaded) {
                // When AppConst.k12ee43cdsaceew32ljhlk1312c3c2DQff is true, Common.getBillingP
                // must also return true, otherwise APPInPurchaseActivity opens instead of the
                // player. Both branches then run the date and string check below and start
                // playback only while rq is still true.
                if (AppConst.k12ee43cdsaceew32ljhlk1312c3c2DQff) {
            if (Common.getBillingP(loginPreferencesSharedPref_billing_p)!!) {
                        val dateFormat = fr!!
                        // cit gives the first install time in milliseconds, or 0 if the package
                        // lookup fails. It is formatted with fr, dt with df, and df(...) parses
                        // both back with fr and returns whole days between them: an install 50
                        // hours before this screen opened gives 2.
                        val installDate = fr?.format(Date(cit(context!!)))
                        val currentDate = df?.format(dt!!)
                        // ux() returns 0, so this block runs whenever the day count is 0 or more;
                        // df also returns 0 when either string cannot be parsed.
                        if (df(dateFormat, installDate, currentDate) >= ux()) {

                            // rq and rqFlag are cleared only when ukd and unad are non-null, uk
                            // differs from ukd and una differs from unad. Once cleared, this and
                            // every later click skips playback.
                            if (ukd != null && unad != null && uk != ukd && una != unad) {
                                rq = false
                                rqFlag = false
                            }
                        }

                        if (rq == true) {
                            Common.playWithPlayerSeriess(
                                context, "", play_resume_button_episodeID, "series",
                                play_resume_button_containerExtension, "0", play_resume_button_episodeName, null, episodeURLToPlay
                            )
                        }
            } else {
                // Opens the purchase screen instead of playing when Common.getBillingP returns
                // false.
                startActivity(Intent(context, APPInPurchaseActivity::class.java))
            }

                } else {

                    val dateFormat = fr!!
                    val installDate = fr?.format(Date(cit(context!!)))
                    val currentDate = df?.format(dt!!)
                    if (df(dateFormat, installDate, currentDate) >= ux()) {

                        // In this branch rq and rqFlag are cleared when ukd and unad are non-null
                        // and either uk differs from ukd or una differs from unad.
                        if (ukd != null && unad != null && (uk != ukd || una != unad)) {
                            rq = false
                            rqFlag = false
                        }
                    }

                    if (rq == true) {
                        Common.playWithPlayerSeriess(
                            context, "", play_resume_button_episodeID, "series",
                            play_resume_button_containerExtension, "0", play_resume_button_episodeName, null, episodeURLToPlay
                        )
                    }
                }
            }
        }
        // addRemoveFavoriteButtonClicked raises the shared AppConst flags first. The cached
        // AppConst.seriessFavouritesList then decides the direction: present means delete, absent
        // means add. The cache and the heart icon change only in the Firebase completion
        // listeners, so a second click before the first write completes sees the old state and
        // sends the same request again.
        binding?.clAddToFav?.setOnClickListener {
            addRemoveFavoriteButtonClicked("$seriesID")

            try {
                var favStatus = ""
                for (seriesInfo in AppConst.seriessFavouritesList) {
                    // Both sides are turned into strings with templates, so a null seriesID is
                    // compared as the text "null".
                    if ("${seriesInfo.seriessID}" == "$seriesID") {
                        favStatus = "available"
                        break
                    }
                }
                if (favStatus == "available") {
                    deleteFavoriteFromFirebaseRealtimeDatabase("$seriesID")
                } else {
                    addFavoriteIntoFirebaseRealtimeDatabase("$seriesID")
                }
            } catch (_: Exception) {}
        }
        // Opens the season picker; clSeasons becomes visible only after set_episode_data has found
        // episodes.
        binding?.clSeasons?.setOnClickListener {
            showSeasonsPopup()
        }
    }

    /**
     * Fades clMovieInfo and rvCastAndCrew together from the alpha 0 set in onCreate to fully
     * opaque over 350 ms.
     */
    private fun showMovieInfoWithAnimation() {
        val animator1 = ObjectAnimator.ofFloat(binding?.clMovieInfo, "alpha", 0f, 1f)
        val animator2 = ObjectAnimator.ofFloat(binding?.rvCastAndCrew, "alpha", 0f, 1f)

        val animatorSet = AnimatorSet().apply {
            duration = 350
            playTogether(animator1, animator2)
        }
        animatorSet.start()
    }

    /**
     * Creates a new full-screen PopupWindow on each call. It is focusable so D-pad keys go to the
     * season list, and it ignores touches. The list is padded at the top by half the display
     * height, so on a 1080 px tall display the first season starts 540 px down.
     */
    private fun showSeasonsPopup() {
        // Inflate the popup layout
        val popupView = LayoutInflater.from(this).inflate(R.layout.show_seasons_popup, null)


        popupWindow = PopupWindow(this).apply {
            contentView = popupView
        }
        popupWindow?.animationStyle = R.style.Animation
        popupWindow?.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow?.height = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow?.isTouchable = false
        // Focusable lets the popup take key events from the activity while it is shown.
        popupWindow?.isFocusable = true

        val rvSeasons = popupView.findViewById<DpadRecyclerView>(R.id.rv_seasons)

        // The adapter and preselected index are set up before the popup is shown.
        setSeasonsAdapter(rvSeasons)

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val padding = displayMetrics.heightPixels / 2

        popupWindow?.setBackgroundDrawable(null)
        // Uses the padding computed above as top padding only.
        rvSeasons.setPaddingRelative(0, padding, 0, 0)
        popupWindow?.showAtLocation(
            popupView, Gravity.CENTER, 0, 0
        )
    }

    /**
     * Requests the TMDB images for tmdbID when both it and the presenter exist, and otherwise
     * finishes loading at once; the image callbacks also end in allSeriessInfoFetchedSuccessfully.
     */
    private fun startMovieTitleMarquee() {
        if (tmdbID.isNullOrEmpty() || searchTVShowsPresenter == null) {
            allSeriessInfoFetchedSuccessfully()
        } else {
            searchTVShowsPresenter?.getSeriessImages(tmdbID!!)
        }
    }

    private fun updateRecentWatchedProgressBarLambda(
        seriessInfoActivity: SeriessInfoActivity,
        positionToSelect: Ref.IntRef
    ) {
        binding?.rvEpisodes?.requestFocus()
        binding?.rvEpisodes?.setSelectedPosition(positionToSelect.element)
    }

    private fun updateRecentWatchedSeriessEpisode() {
            updateRecentWatchedProgressBar()
    }

    /**
     * Runs 250 ms after the broadcast. When
     * AppConst.shouldSaveStreamInFirebaseAsPlayedMoreThan10Seconds is set, a non-empty saved
     * currently playing season replaces FirstSeasonNumber, "3" giving 3;
     * updateRecentWatchedProgressBar then rebuilds that season's list and the Watch Now target.
     */
    private fun updateRecentlyPlayedSeriessEpisodeInfo() {
        val mHandler = Handler(Looper.getMainLooper())
        mHandler.postDelayed({
            if (AppConst.shouldSaveStreamInFirebaseAsPlayedMoreThan10Seconds) {
                val currentlyPlayingSeason: String? =
                    loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_SEASON, "")
                if(currentlyPlayingSeason!!.length > 0) {
                    FirstSeasonNumber = Common.parseIntZero(currentlyPlayingSeason)
                }
            }
            updateRecentWatchedSeriessEpisode()
        }, 250)
    }

    private fun updateSeasonLambda(seriessInfoActivity: SeriessInfoActivity) {
        binding?.rvEpisodes?.setSelectedPosition(0)
        screenNo0_dpadDown()
    }

    /**
     * Adds streamId under the root node, AppConst.PARENT_PATH_FAV and AppConst.CHILD_PATH_SERIES,
     * with the current time in whole seconds as its value. updateChildren merges it with the
     * children already stored there instead of replacing them.
     */
    fun addFavoriteIntoFirebaseRealtimeDatabase(streamId: String) {
        var rootNode = ""
        try {
            rootNode = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
        } catch (_: Exception) {}
        try {
            val favoritesRef = ref?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                ?.child(AppConst.CHILD_PATH_SERIES)!!
            val map: MutableMap<String, Any> = HashMap()
            // currentTimeMillis divided by 1000 is integer division, so the stored value is whole
            // seconds.
            map[streamId] = System.currentTimeMillis() / 1000
            favoritesRef.updateChildren(map, object : DatabaseReference.CompletionListener {
                override fun onComplete(error: DatabaseError?, databaseReference: DatabaseReference) {
                    // The icon and label change only when streamId is the series on this screen;
                    // other ids, such as ones from the related row, only update the cache and that
                    // row.
                    if ("$seriesID" == streamId) {
                        binding?.ivAddToFav?.setImageResource(R.drawable.add_to_fav_heart)
                        binding?.tvAddToFav?.text = getString(R.string.remove_fav)
                    }
                    // The model is added to the cached list when the list does not yet contain
                    // this id, so the next click on the button removes it again.
                    val size = AppConst.seriessFavouritesList.size
                    var favStatus = ""
                    for (index in 0 until size) {
                        if (AppConst.seriessFavouritesList[index].seriessID == streamId) {
                            favStatus = "already_available"
                            break
                        }
                    }
                    // Only an id missing from the cache adds the database model, so the cache
                    // keeps one entry per series.
                    if (favStatus == "") {
                        val seriesModel = Common.liveStreamDBHandler?.getSeriessStreamsWithSeriessId(streamId)
                        AppConst.seriessFavouritesList.add(seriesModel!!)
                    }
                    try {
                        adapterRelatedSeriess?.notifySingleStreamID(streamId)
                    } catch (_: Exception) {}
                }
            })
        } catch (_: Exception) {}
    }

    /**
     * Sets AppConst.shouldCheckFavoriteStatusInSeriess and the VODAllAct popup flag, records
     * streamId in AppConst.seriessStreamIDsToNotify and stores this screen's category. The
     * Firebase write is done separately by the click handler.
     */
    fun addRemoveFavoriteButtonClicked(streamId: String) {
        AppConst.shouldCheckFavoriteStatusInSeriess = true
        AppConst.shouldCheckFavoriteStatusOfSeriessInVODAllActPopUp = "true"
        // Adding only when the id is absent keeps one entry per id in the notify list.
        if (AppConst.seriessStreamIDsToNotify.isEmpty() || !AppConst.seriessStreamIDsToNotify.contains(streamId)) {
            AppConst.seriessStreamIDsToNotify.add(streamId)
        }
        AppConst.seriessCategoryIDToNotify = categoryID!!
    }

    override fun atStart() {

    }

    /**
     * First install time of this package in epoch milliseconds, read through getPackageInfoCompat.
     * A NameNotFoundException gives 0, the epoch start, which the Watch Now handler then counts
     * days from.
     */
    public fun cit(context: Context): Long {
        try {
            return packageManager.getPackageInfoCompat(context.getPackageName(), 0).firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return 0L;
        }
    }



    /**
     * Accessors through which other classes read this activity's private binding, constraint sets,
     * adapters and layout managers.
     */
    fun getBinding(): ActivitySeriessInfoBinding? {
        return binding
    }

    fun getConstraintSetMain(): ConstraintSet {
        return constraintSetMain
    }

    fun getConstraintSetEpisodes(): ConstraintSet {
        return constraintSetEpisodes
    }

    fun getConstraintSetCastAndCrew(): ConstraintSet {
        return constraintSetCastAndCrew
    }

    fun getConstraintSetRelatedMovies(): ConstraintSet {
        return constraintSetRelatedMovies
    }

    fun getAdapterSeasons(): SeriessSeasonsAdapter? {
        return adapterSeasons
    }

    fun getAdapterEpisodes(): SeriessEpisodesAdapter? {
        return adapterEpisodes
    }

    fun getAdapterCastAndCrew(): CastAndCrewAdapter? {
        return adapterCastAndCrew
    }

    fun getAdapterRelatedSeriess(): RelatedSeriessAdapter? {
        return adapterRelatedSeriess
    }

    fun getLayoutManagerSeasons(): RecyclerView.LayoutManager? {
        return layoutManagerSeasons
    }

    fun getLayoutManagerEpisodes(): RecyclerView.LayoutManager? {
        return layoutManagerEpisodes
    }

    fun getLayoutManagerCastAndCrew(): RecyclerView.LayoutManager? {
        return layoutManagerCastAndCrew
    }

    fun getLayoutManagerRelatedMovies(): RecyclerView.LayoutManager? {
        return layoutManagerRelatedMovies
    }

    fun setLayoutManagerSeasons(layoutManager: RecyclerView.LayoutManager?) {
        layoutManagerSeasons = layoutManager
    }

    fun setLayoutManagerCastAndCrew(layoutManager: RecyclerView.LayoutManager?) {
        layoutManagerCastAndCrew = layoutManager
    }

    /**
     * These getters expose values set in initVerificationParams.
     */
    fun getDf(): DateFormat? {
        return df
    }

    fun getFr(): SimpleDateFormat? {
        return fr
    }

    fun getDt(): Date? {
        return dt
    }

    fun getFmw(): String? {
        return fmw
    }

    fun getElv(): String? {
        return elv
    }

    fun getEpisodeCover(): String {
        return episodeCover
    }


    /**
     * Current section index: 0 top buttons, 1 episodes, 2 cast (or related series when there is no
     * cast adapter), 3 related series.
     */
    fun getScreenNumber(): Int {
        return screenNumber
    }

    fun getRef(): DatabaseReference? {
        return ref
    }



    /**
     * Removes the streamId child under the same path addFavoriteIntoFirebaseRealtimeDatabase
     * writes to. On completion the heart resets when streamId is this series, the first cached
     * entry with that id is removed, and the related row refreshes that item.
     */
    fun deleteFavoriteFromFirebaseRealtimeDatabase(streamId: String) {
        var address = ""
        try {
            address = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
            println(address)
        } catch (ignored: Exception) {
        }
        try {
            ref?.child(address)?.child(AppConst.PARENT_PATH_FAV)?.child(AppConst.CHILD_PATH_SERIES)?.child(streamId)?.removeValue(object : DatabaseReference.CompletionListener {
                override fun onComplete(
                    databaseError: DatabaseError?,
                    databaseReference: DatabaseReference
                ) {
                    if (seriesID.toString() == streamId) {
                        binding?.ivAddToFav?.setImageResource(R.drawable.icon_add_to_fav)
                        binding?.tvAddToFav?.setText(getString(R.string.add_fav))
                    }
                    // Only the first matching entry is removed; the loop stops right after
                    // removeAt, so the shifted indexes are not read.
                    if (!AppConst.seriessFavouritesList.isEmpty()) {
                        for (i in 0 until AppConst.seriessFavouritesList.size) {
                            if (AppConst.seriessFavouritesList[i].getSeriessID()
                                    .equals(streamId)
                            ) {
                                AppConst.seriessFavouritesList.removeAt(i)
                                break
                            }
                        }
                    }
                    try {
                        adapterRelatedSeriess?.notifySingleStreamID(streamId)
                    } catch (ignored: Exception) {
                    }
                }
            })
        } catch (ignored: Exception) {
        }
    }

    /**
     * Parses both strings with format and returns whole days from firstDate to secondDate,
     * truncated toward zero by TimeUnit.convert: 34 hours gives 1, 23 hours gives 0, and a
     * secondDate earlier than firstDate gives a negative count. A null or unparsable string
     * returns 0.
     */
    fun df(format: SimpleDateFormat, firstDate: String?, secondDate: String?): Long {
        var diffDays: Long = 0
        try {
            val dateOne: Long = format.parse(secondDate!!)?.time!!
            val dateTwo: Long = format.parse(firstDate!!)?.time!!
            diffDays = TimeUnit.DAYS.convert(dateOne - dateTwo, TimeUnit.MILLISECONDS)
        } catch (ignored: Exception) {
        }
        return diffDays
    }

    /**
     * Called with the picked season. The index is stored before dismissing, so the next popup
     * preselects it. A null seasonNum makes !! throw after the dismiss, so the popup closes but
     * the season does not change.
     */
    fun dismissPopupWindow(dismiss: Boolean, seasonNum: Int?, selectedIndex: Int) {
        currentlySelectedSeasonIndex = selectedIndex //position
        try {
            if (popupWindow != null && popupWindow?.isShowing == true) {
                popupWindow?.dismiss()
            }
            updateSeason(seasonNum!!)
        } catch (ignored: Exception) {
        }
    }


    /**
     * Appends one GetEpisdoeDetailsCallback per element to episdoeDetailsCallbacksList, reading
     * the first size elements. Each field has its own try with "" or -1 as default. An exception
     * outside those guards, such as element i not being an object, breaks the loop, so the
     * remaining episodes of that array are skipped.
     */
    fun episodeSetFromJson(jsonArrayEpisode: JSONArray, size: Int) {
        for (i in 0 until size) {
            try {
                val jsonObjectEpisode: JSONObject = jsonArrayEpisode.getJSONObject(i)
                val model = GetEpisdoeDetailsCallback()
                try {
                    if (jsonObjectEpisode.has("id")) model.id = jsonObjectEpisode.getString("id")
                    else model.id = ""
                } catch (ignored: Exception) {
                    model.id = ""
                }
                try {
                    if (jsonObjectEpisode.has("season")) {
                        model.seasonNumber = jsonObjectEpisode.getInt("season")
                    } else model.seasonNumber = -1
                } catch (ignored: Exception) {
                    model.seasonNumber = -1
                }
                // Every episode gets the series cover from the Intent as its image; per-episode
                // artwork goes to movieImage below.
                model.image = cover
                try {
                    if (jsonObjectEpisode.has("title")) model.title =
                        jsonObjectEpisode.getString("title")
                    else model.title = ""
                } catch (ignored: Exception) {
                    model.title = ""
                }
                try {
                    if (jsonObjectEpisode.has("direct_source")) model.directSource =
                        jsonObjectEpisode.getString("direct_source")
                    else model.directSource = ""
                } catch (ignored: Exception) {
                    model.directSource = ""
                }
                try {
                    if (jsonObjectEpisode.has("added")) {
                        // TYPE_ONESTREAM_API dates are converted through Common to a timestamp
                        // string; TYPE_API keeps the raw value; for any other type added is left
                        // as the model created it.
                        if (currentAppType == AppConst.TYPE_ONESTREAM_API) {
                            model.added = Common.convertDateToTimeStamp(
                                Common.convertOneStreamDateTimeStringToHumanReadableDate(
                                    jsonObjectEpisode.getString(
                                        "added"
                                    )
                                )
                            ).toString()
                        } else if (currentAppType == AppConst.TYPE_API) {
                            model.added = jsonObjectEpisode.getString("added")
                        }
                    } else model.added = ""
                } catch (ignored: Exception) {
                    model.added = ""
                }
                try {
                    // mp4 takes precedence over mkv; a links object with neither leaves links as
                    // the model created it.
                    if (jsonObjectEpisode.has("links")) {
                        if (jsonObjectEpisode.getJSONObject("links").has("mp4")) model.links =
                            jsonObjectEpisode.getJSONObject("links").getString("mp4")
                        else if (jsonObjectEpisode.getJSONObject("links").has("mkv")) model.links =
                            jsonObjectEpisode.getJSONObject("links").getString("mkv")
                    } else model.links = ""
                } catch (ignored: Exception) {
                    model.links = ""
                }
                try {
                    if (jsonObjectEpisode.has("custom_sid")) {
                        model.customSid = jsonObjectEpisode.getString("custom_sid")
                    } else model.customSid = ""
                } catch (ignored: Exception) {
                    model.customSid = ""
                }
                try {
                    if (jsonObjectEpisode.has("container_extension")) {
                        model.containerExtension =
                            jsonObjectEpisode.getString("container_extension")
                    } else model.containerExtension = ""
                } catch (ignored: Exception) {
                    model.containerExtension = ""
                }
                try {
                    // An episode number of 0 is stored as -1, the same as a missing one.
                    if (jsonObjectEpisode.has("episode_num") && jsonObjectEpisode.getInt("episode_num") != 0) {
                        model.episodeNumber = jsonObjectEpisode.getInt("episode_num")
                    } else model.episodeNumber = -1
                } catch (ignored: Exception) {
                    model.episodeNumber = -1
                }
                var jsonObjectEpisodeDetails: JSONObject? = null
                // A null categoryID leaves the model's categoryId as created.
                if (categoryID != null) {
                    model.categoryId = categoryID
                }
                jsonObjectEpisodeDetails =
                    if (jsonObjectEpisode.has("info")) jsonObjectEpisode.getJSONObject("info") else null
                // The is*Set flags only decide whether the fallback below assigns ""; a key that
                // exists but fails to read also ends with "".
                var isCoverImageSet = false
                if (jsonObjectEpisodeDetails != null) {
                    try {
                        if (jsonObjectEpisodeDetails.has("movie_image")) {
                            model.movieImage = jsonObjectEpisodeDetails.getString("movie_image")
                            isCoverImageSet = true
                        }
                    } catch (ignored: Exception) {
                        model.movieImage = ""
                        isCoverImageSet = true
                    }
                }
                if (!isCoverImageSet) {
                    try {
                        model.movieImage = ""
                    } catch (ignored: Exception) {
                        model.movieImage = ""
                    }
                }
                var isVideoQualitySet = false
                if (jsonObjectEpisodeDetails != null) {
                    try {
                        if (jsonObjectEpisodeDetails.has("video") && jsonObjectEpisodeDetails.getJSONObject(
                                "video"
                            ).has("width")
                        ) {
                            val width =
                                jsonObjectEpisodeDetails.getJSONObject("video").getString("width")
                            model.width = width
                            // Each width is also appended to videoQualityList, as each channel
                            // layout is appended to audioChannelList below.
                            videoQualityList.add(width)
                            isVideoQualitySet = true
                        }
                    } catch (ignored: Exception) {
                        model.width = ""
                        isVideoQualitySet = true
                    }
                }
                if (!isVideoQualitySet) {
                    try {
                        model.width = ""
                    } catch (ignored: Exception) {
                        model.width = ""
                    }
                }
                var isAudioChannelSet = false
                if (jsonObjectEpisodeDetails != null) {
                    try {
                        if (jsonObjectEpisodeDetails.has("audio") && jsonObjectEpisodeDetails.getJSONObject(
                                "audio"
                            ).has("channel_layout")
                        ) {
                            val channelLayout =
                                jsonObjectEpisodeDetails.getJSONObject("audio")
                                    .getString("channel_layout")
                            model.audioChannel = channelLayout
                            audioChannelList.add(channelLayout)
                            isAudioChannelSet = true
                        }
                    } catch (ignored: Exception) {
                        model.audioChannel = ""
                        isAudioChannelSet = true
                    }
                }
                if (!isAudioChannelSet) {
                    try {
                        model.audioChannel = ""
                    } catch (ignored: Exception) {
                        model.audioChannel = ""
                    }
                }
                var isRatingSet = false
                if (jsonObjectEpisodeDetails != null) {
                    try {
                        if (jsonObjectEpisodeDetails.has("rating")) {
                            // A numeric rating is truncated to an integer string, so 7.8 gives
                            // "7"; a string value such as "7.8" is kept as is.
                            val rating = jsonObjectEpisodeDetails["rating"]
                            model.rating =
                                if (rating is Number) rating.toInt().toString() else jsonObjectEpisodeDetails["rating"].toString()
                            isRatingSet = true
                        }
                    } catch (ignored: Exception) {
                        model.rating = ""
                        isRatingSet = true
                    }
                }
                if (!isRatingSet) {
                    try {
                        model.rating = ""
                    } catch (ignored: Exception) {
                        model.rating = ""
                    }
                }
                var isDurationSet = false
                if (jsonObjectEpisodeDetails != null) {
                    try {
                        if (jsonObjectEpisodeDetails.has("duration")) {
                            model.duration = jsonObjectEpisodeDetails.getString("duration")
                            isDurationSet = true
                        }
                    } catch (ignored: Exception) {
                        model.duration = ""
                        isDurationSet = true
                    }
                }
                if (!isDurationSet) {
                    try {
                        model.duration = ""
                    } catch (ignored: Exception) {
                        model.duration = ""
                    }
                }
                var isDuration_secSet = false
                if (jsonObjectEpisodeDetails != null) {
                    try {
                        if (jsonObjectEpisodeDetails.has("duration_secs")) {
                            val duration_sec = jsonObjectEpisodeDetails["duration_secs"]
                            // Same conversion as rating: 2640.0 gives "2640", while a string value
                            // is kept as is.
                            model.duration_sec =
                                if (duration_sec is Number) duration_sec.toInt()
                                    .toString() else jsonObjectEpisodeDetails["duration_secs"].toString()
                            isDuration_secSet = true
                        }
                    } catch (ignored: Exception) {
                        model.duration_sec = ""
                        isDuration_secSet = true
                    }
                }
                if (!isDuration_secSet) {
                    try {
                        model.duration_sec = ""
                    } catch (ignored: Exception) {
                        model.duration_sec = ""
                    }
                }
                var isDescriptionSet = false
                if (jsonObjectEpisodeDetails != null) {
                    try {
                        if (jsonObjectEpisodeDetails.has("plot")) {
                            model.desc = jsonObjectEpisodeDetails.getString("plot")
                            isDescriptionSet = true
                        }
                    } catch (ignored: Exception) {
                        model.desc = ""
                        isDescriptionSet = true
                    }
                }
                if (!isDescriptionSet) {
                    try {
                        model.desc = ""
                    } catch (ignored: Exception) {
                        model.desc = ""
                    }
                }

                // Series-level fields from the Intent are copied onto each episode.
                model.seriessId = seriesID
                model.mainSeriessImg = cover
                model.seriess_num = num
                model.seriess_name = title
                episdoeDetailsCallbacksList.add(model)
            } catch (ignored: Exception) {
                break
            }
        }
    }


    /**
     * API 33 and later need the PackageInfoFlags overload; older levels use the int-flags one.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun PackageManager.getPackageInfoCompat(packageName: String, flags: Int): PackageInfo =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(flags.toLong()))
        else
            getPackageInfo(packageName, flags)

    /**
     * TYPE_API response handler. The body is read as an object with optional seasons, episodes and
     * info; whatever parses fills the models, then set_episode_data builds the shown season and
     * the TMDB step starts.
     */
    override fun getSeriessEpisodeInfo(jsonElementResponse: JsonElement?) {
        this.jsonElementResponse = jsonElementResponse
        // An empty "[]" response skips parsing but still refreshes the screen below
        if (jsonElementResponse != null && jsonElementResponse.toString() != "[]") {
            try {
                // An unparsable body leaves jsonObject null; every block below then finds nothing
                // and control falls through to set_episode_data.
                val jsonObject: JSONObject? = try {
                    JSONObject(jsonElementResponse.toString())
                } catch (e: java.lang.Exception) {
                    null
                }
                var stringSeasons: String? = null
                try {
                    if (jsonObject != null && jsonObject.has("seasons")) {
                        stringSeasons = jsonObject.getString("seasons")
                    }
                } catch (_: java.lang.Exception) {
                }
                var stringEpisodes: String? = null
                try {
                    if (jsonObject != null && jsonObject.has("episodes")) {
                        stringEpisodes = jsonObject.getString("episodes")
                    }
                } catch (_: java.lang.Exception) {
                }
                try {
                    var jsonObjectInfo: JSONObject? = null

                    // A missing or non-object info becomes an empty JSONObject, so the has()
                    // checks below fail without throwing.
                    if (jsonObject != null && jsonObject.has("info") && jsonObject["info"] is JSONObject) {
                        jsonObjectInfo = jsonObject.getJSONObject("info")
                    }
                    if (jsonObjectInfo == null) {
                        jsonObjectInfo = JSONObject()
                    }

                    try {
                        if (jsonObjectInfo.has("backdrop_path") && jsonObjectInfo["backdrop_path"] is JSONArray) {
                            jsonArrayBackdrop = jsonObjectInfo.getJSONArray("backdrop_path")
                        }
                        if (jsonArrayBackdrop != null && jsonArrayBackdrop!!.length() > 0) {
                            val random = Random()
                            // Picks one entry uniformly: with 4 backdrops the index is 0 to 3.
                            val nextInt = random.nextInt(jsonArrayBackdrop!!.length())
                            backdrop = jsonArrayBackdrop!![nextInt].toString()
                            try {
                                if (backdrop != null && context != null) {
                                    val ivMovieBackdrop = binding!!.ivMovieBackdrop
                                    Coil.imageLoader(ivMovieBackdrop.context)
                                        .enqueue(
                                            ImageRequest.Builder(ivMovieBackdrop.context)
                                                .data(backdrop).target(ivMovieBackdrop).placeholder(R.drawable.shape_default_theme_color_bg)
                                                .error(R.drawable.shape_default_theme_color_bg)
                                                .fallback(R.drawable.shape_default_theme_color_bg).scale(Scale.FILL)
                                                .crossfade(750)
                                                .allowHardware(false)
                                                .allowRgb565(true)
                                                .listener(SeriessInfoActivityGetSeriessEpisodeInfoListener())
                                                .build()
                                        )
                                }
                            } catch (_: java.lang.Exception) {
                            }
                        }
                        try {
                            // The response fills the release date only when the Intent gave none,
                            // an empty one or "N/A".
                            if (releaseDate == null || releaseDate!!.isEmpty() || releaseDate != null && releaseDate == "N/A") {
                                if (jsonObjectInfo.has("releaseDate")) {
                                    releaseDate = jsonObjectInfo.getString("releaseDate")
                                    if (releaseDate!!.isEmpty()) {
                                        releaseDate = ""
                                    }
                                    if (binding != null) {
                                        binding!!.tvMovieReleaseDate?.setText(releaseDate)
                                        binding!!.tvMovieReleaseDate?.setVisibility(View.VISIBLE)
                                    }
                                }
                            }
                        } catch (_: java.lang.Exception) {
                        }
                        try {
                            // Same rule for director; an "N/A" from this response is shown as is,
                            // whereas getSeriessEpisodeInfoOneStream blanks it.
                            if (director == null || director!!.isEmpty() || director != null && director == "N/A") {
                                if (jsonObjectInfo.has("director")) {
                                    director = jsonObjectInfo.getString("director")
                                    if (director!!.isEmpty()) {
                                        director = ""
                                    }
                                    // Only the text is set; the director title's visibility stays
                                    // as loadIntentsData left it.
                                    binding!!.tvMovieDirector?.setText(director)
                                }
                            }
                        } catch (_: java.lang.Exception) {
                        }
                        try {
                            // info.tmdb overwrites any tmdbID from the Intent.
                            if (jsonObjectInfo.has("tmdb")) {
                                tmdbID = jsonObjectInfo.getString("tmdb")
                            }
                        } catch (_: java.lang.Exception) {
                        }
                    } catch (_: java.lang.Exception) {
                    }

                    // seasons may be an array of objects or an object keyed by season. Both reads
                    // are tried; the one that does not match throws before its clear(), so the
                    // list built from the matching form survives.
                    if (stringSeasons != null && stringSeasons != "[]") {
                        try {
                            val jSONArrayseasons = jsonObject!!.getJSONArray("seasons")
                            seasonsDetailCallbacks.clear()
                            for (i in 0 until jSONArrayseasons.length()) {
                                if (jSONArrayseasons[i] is JSONObject) {
                                    seasonSetFromJsonObject(jSONArrayseasons[i] as JSONObject)
                                }
                            }

                        } catch (_: java.lang.Exception) {
                        }

                        try {
                            val jSONobjectSeasons = jsonObject!!.getJSONObject("seasons")
                            val jSONobjectSeasons_keys = jSONobjectSeasons.keys()
                            seasonsDetailCallbacks.clear()
                            while (jSONobjectSeasons_keys.hasNext()) {
                                val nextkey = jSONobjectSeasons_keys.next()
                                if ((jSONobjectSeasons[nextkey] is JSONObject)) {
                                    seasonSetFromJsonKey(jSONobjectSeasons, nextkey)
                                }
                            }

                        } catch (_: java.lang.Exception) {
                        }
                    }


                    // episodes may be an array of per-season arrays or an object whose values are
                    // per-season arrays, and both forms are tried the same way. The object form
                    // has no try of its own: when episodes is an array, its getJSONObject throws
                    // before clear() and lands in the outer catch, leaving the array-built list.
                    if (stringEpisodes != null && stringEpisodes != "[]") {
                        try {
                            val jSONArrayEpisodesBySeason = jsonObject!!.getJSONArray("episodes")
                            episdoeDetailsCallbacksList.clear()
                            for (i in 0 until jSONArrayEpisodesBySeason.length()) {
                                if (jSONArrayEpisodesBySeason[i] is JSONArray) {
                                    // Each per-season array is rebuilt from its string form before
                                    // episodeSetFromJson reads it.
                                    val jSONArrayEpisodes = JSONArray(jSONArrayEpisodesBySeason[i].toString())
                                    episodeSetFromJson(jSONArrayEpisodes, jSONArrayEpisodes.length())
                                }
                            }

                        } catch (_: java.lang.Exception) {
                        }

                        val jSONobjectepisodes = jsonObject!!.getJSONObject("episodes")
                        episdoeDetailsCallbacksList.clear()
                        val jSONobjectepisodes_keys = jSONobjectepisodes.keys()
                        while (jSONobjectepisodes_keys.hasNext()) {
                            val nextkey = jSONobjectepisodes_keys.next()
                            if ((jSONobjectepisodes[nextkey] is JSONArray)) {
                                val jSONArrayEpisodes =
                                    JSONArray(jSONobjectepisodes[nextkey].toString())
                                episodeSetFromJson(jSONArrayEpisodes, jSONArrayEpisodes.length())
                            }
                        }
                    }
                } catch (_: java.lang.Exception) {
                }


            } catch (_: java.lang.Exception) {

            }

        }
        // Runs even when the body was "[]" or null, building from whatever the lists already hold.
        set_episode_data()
        if (!seasonsArray.isEmpty()) {
            // The count of distinct seasons, so three seasons show as "3 Seasons".
            binding?.tvMovieDuration?.setText(seasonsArray.size.toString() + " Seasons")
        }

        // A known tmdbID goes straight to the cast request; without one the show is first searched
        // by the Intent title. Either presenter callback continues the loading chain.
        if (tmdbID != null && tmdbID!!.isNotEmpty()) {
            if (searchTVShowsPresenter != null) {
                searchTVShowsPresenter!!.getTVShowsCast(Common.parseIntZero(tmdbID!!))
            }
        } else {
            if (searchTVShowsPresenter != null) {
                searchTVShowsPresenter!!.getTVShowsInfo(title)
            }
        }
    }

    class SeriessInfoActivityGetSeriessEpisodeInfoListener : ImageRequest.Listener


    /**
     * TYPE_ONESTREAM_API response handler with the same structure as getSeriessEpisodeInfo. Its
     * info fields are genre, plot, release_date, director and tmdb_id, each used only when the
     * Intent left the value null or empty (release date and director also when "N/A").
     */
    override fun getSeriessEpisodeInfoOneStream(info: JsonElement?) {
        try {
            if (info != null && info.toString() != "[]") {
                var seasons: String?
                var jsonObjectSeasons: JSONObject? = null

                var episodes: String?

                var obj: JSONObject? = null
                try {
                    obj = JSONObject(info.toString())
                } catch (e: Exception) {
                }

                try {
                    seasons = obj?.getString("seasons")
                } catch (e: Exception) {
                    seasons = null
                }

                try {
                    episodes = obj?.getString("episodes")
                } catch (e: Exception) {
                    episodes = null
                }
                // The "info" details are skipped when that object can't be read; seasons and episodes still are
                run info@{
                    try {
                        jsonObjectSeasons = obj?.getJSONObject("info")
                    } catch (e: Exception) {
                        return@info
                    }
                    try {
                        // getJSONArray throws when backdrop_path is missing or not an array, which
                        // skips the backdrop but not the fields below.
                        if (jsonObjectSeasons?.getJSONArray("backdrop_path") != null) {
                            jsonArrayBackdrop =
                                obj?.getJSONObject("info")?.getJSONArray("backdrop_path")
                        }
                        if (jsonArrayBackdrop != null &&
                            jsonArrayBackdrop!!.length() > 0
                        ) {
                            val rand: Random = Random()
                            val index = rand.nextInt(jsonArrayBackdrop!!.length())
                            backdrop = jsonArrayBackdrop?.get(index).toString()

                            if (context != null && binding != null) {
                                val ivMovieBackdrop = binding?.ivMovieBackdrop
                                if (ivMovieBackdrop != null) {
                                    val imageLoader = Coil.imageLoader(ivMovieBackdrop.context)

                                    val request = ImageRequest.Builder(ivMovieBackdrop.context)
                                        .data(backdrop)
                                        .target(ivMovieBackdrop)
                                        .placeholder(R.drawable.shape_default_theme_color_bg)
                                        .error(R.drawable.shape_default_theme_color_bg)
                                        .fallback(R.drawable.shape_default_theme_color_bg)
                                        .scale(Scale.FILL)
                                        .crossfade(750)
                                        .allowHardware(false)
                                        .allowRgb565(true)
                                        .listener(SeriessInfoOneStreamListener())
                                        .build()
                                    imageLoader.enqueue(request)
                                }
                            }
                        }

                    } catch (ignored: Exception) {
                    }

                    try {
                        // getString throws when genre is missing, which skips only this block.
                        if (jsonObjectSeasons?.getString("genre") != null) {
                            if (genre == null || genre?.length == 0) {
                                genre = jsonObjectSeasons!!.getString("genre")
                                if (genre == null || genre?.isEmpty() == true) {
                                    genre = ""
                                }

                                binding?.tvMovieGenre?.text = genre
                                binding?.tvMovieGenreTitle?.visibility = View.VISIBLE
                            }
                        }
                    } catch (ignored: Exception) {
                    }
                    try {
                        if (jsonObjectSeasons?.getString("plot") != null) {
                            if (plot == null || plot?.length == 0) {
                                plot = jsonObjectSeasons!!.getString("plot")
                                if (plot == null || plot?.isEmpty() == true) {
                                    plot = ""
                                }
                                binding?.tvMovieDesc?.text = plot
                            }
                        }
                    } catch (ignored: Exception) {
                    }
                    try {
                        if (jsonObjectSeasons?.getString("release_date") != null) {
                            if (releaseDate == null || releaseDate?.length == 0 || releaseDate == "N/A") {
                                releaseDate = jsonObjectSeasons!!.getString("release_date")
                                if (releaseDate?.isEmpty() == true) {
                                    releaseDate = ""
                                }
                                binding?.tvMovieReleaseDate?.text = releaseDate
                                binding?.tvMovieReleaseDate?.visibility = View.VISIBLE
                            }
                        }

                    } catch (ignored: Exception) {
                    }

                    try {
                        if (jsonObjectSeasons?.getString("director") != null) {
                            if (director == null || director?.length == 0 || director == "N/A") {
                                director = jsonObjectSeasons!!.getString("director")
                                if (director == null || director?.isEmpty() == true) {
                                    director = ""
                                } else if (director == "N/A") {
                                    director = ""
                                }

                                binding?.tvMovieDirector?.text = director
                            }
                        }

                    } catch (ignored: Exception) {
                    }
                    try {
                        if (jsonObjectSeasons?.get("tmdb_id") != null) {
                            if (tmdbID == null || tmdbID?.length == 0) {
                                // A numeric tmdb_id is truncated to an integer string, so 1399 and
                                // 1399.0 both give "1399".
                                tmdbID = if (jsonObjectSeasons!!.get("tmdb_id") is Number) {
                                    (jsonObjectSeasons!!.get("tmdb_id") as? Number)?.toInt().toString()
                                } else {
                                    jsonObjectSeasons!!.get("tmdb_id").toString()
                                }

                            }
                        }
                    } catch (ignored: Exception) {
                    }
                }

                // Same array-or-object handling of seasons and episodes as getSeriessEpisodeInfo;
                // here the object-form episodes block throws into the try around it.
                try {
                    if (seasons != null &&
                        seasons != "[]"
                    ) {
                        try {
                            val seasonsJsonArray = obj?.getJSONArray("seasons")
                            val size = seasonsJsonArray?.length()
                            seasonsDetailCallbacks.clear()

                            for (i in 0 until size!!) {
                                val jsonObject = seasonsJsonArray!![i]
                                if (jsonObject is JSONObject) {
                                    seasonSetFromJsonObject(jsonObject)
                                }
                            }
                        } catch (e: Exception) {
                        }
                        run {
                            try {
                                jsonObjectSeasons = obj?.getJSONObject("seasons")
                                val iterSeasons = jsonObjectSeasons?.keys()
                                seasonsDetailCallbacks.clear()
                                while (iterSeasons != null && iterSeasons.hasNext()) {
                                    val key = iterSeasons.next()
                                    val jsonObject = jsonObjectSeasons?.get(key)
                                    if (jsonObject is JSONObject) {
                                        seasonSetFromJsonKey(jsonObjectSeasons!!, key)
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                } catch (ignore: Exception) {
                }

                try {
                    if (episodes != null &&
                        episodes != "[]"
                    ) {
                        try {
                            val episodesJsonArray = obj?.getJSONArray("episodes")
                            val size = episodesJsonArray?.length()
                            episdoeDetailsCallbacksList.clear()
                            for (i in 0 until size!!) {
                                val jsonObject = episodesJsonArray!![i]
                                if (jsonObject is JSONArray) {
                                    val jsonArray = JSONArray(jsonObject.toString())
                                    val length = jsonArray.length()
                                    episodeSetFromJson(jsonArray, length)
                                }
                            }
                        } catch (e: Exception) {
                        }
                        run {
                            val jsonObject = obj?.getJSONObject("episodes")
                            episdoeDetailsCallbacksList.clear()
                            val iter = jsonObject?.keys()
                            while (iter!!.hasNext()) {
                                val key = iter.next()
                                val jsonObjectChild = jsonObject!!.get(key)
                                if (jsonObjectChild is JSONArray) {
                                    val jsonArray =
                                        JSONArray(jsonObject.get(key).toString())
                                    val length = jsonArray.length()
                                    episodeSetFromJson(jsonArray, length)
                                }
                            }
                        }
                    }
                } catch (ignore: Exception) {
                }

            }
        } catch (ignored: Exception) {
        }

        // Runs even after parse failures, so the screen moves on with whatever was parsed.
        set_episode_data()

        if (seasonsArray.isNotEmpty()) {
            binding?.tvMovieDuration?.text = "${seasonsArray.size} Seasons"
        }

        // Same TMDB step as getSeriessEpisodeInfo.
        if (tmdbID != null && tmdbID?.isNotEmpty() == true) {
            searchTVShowsPresenter?.getTVShowsCast(
                Common.parseIntZero(tmdbID ?: "")
            )
        } else {
            searchTVShowsPresenter?.getTVShowsInfo(title)
        }
    }

    /**
     * Only the first logo is used; with no logos the path stays empty and
     * allSeriessInfoFetchedSuccessfully shows the text title.
     */
    override fun getSeriessImages(callback: TMDBMovieImageCallback?) {
        try {
            if (callback?.logos != null && (callback.logos?.isNotEmpty() == true)) {
                if ((callback.logos?.size ?: 0) >= 0) {
                    tmdbMovieNameFilePathFinal = callback.logos?.get(0)?.filePath.toString()
                }
            }

        } catch (ignored: Exception) {
        }
        allSeriessInfoFetchedSuccessfully()
    }

    /**
     * A failed image lookup still finishes loading, with the text title.
     */
    override fun getSeriessImagesFailed() {
        allSeriessInfoFetchedSuccessfully()
    }

    class SeriessInfoOneStreamListener : ImageRequest.Listener



    /**
     * Order matters here: the binding must exist before constraintSetMain is cloned and before
     * loadIntentsData fills views, seriesID from loadIntentsData must be known before
     * checkFavoriteStatus and the episode request, and context must be set before
     * initVerificationParams and the presenters.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySeriessInfoBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        context = this



        isOnCreateCalled = true
        // Snapshot of the inflated layout's constraints, taken before any other set is applied, so
        // screenNo1_dpadUP can restore the top layout.
        constraintSetMain.clone(binding?.layout)
        // The other three sets come from separate layout resources and hold only constraints;
        // their views are not inflated.
        constraintSetEpisodes.clone(this, R.layout.activity_series_info_2)
        constraintSetCastAndCrew.clone(this, R.layout.activity_series_info_3)
        constraintSetRelatedMovies.clone(this, R.layout.activity_series_info_4)

        val fade = Fade()
        // One Fade instance serves both the enter and exit transition of the window.
        window.enterTransition = fade
        window.exitTransition = fade

        // RTL locales get the mirrored zoom animations.
        if (Common.isSelectedLocaleRTL(context)) {
            zoom_in_4 = AnimationUtils.loadAnimation(this, R.anim.zoom_in_4_rtl)
            zoom_out_4 = AnimationUtils.loadAnimation(this, R.anim.zoom_out_4_rtl)
        } else {
            zoom_in_4 = AnimationUtils.loadAnimation(this, R.anim.zoom_in_4)
            zoom_out_4 = AnimationUtils.loadAnimation(this, R.anim.zoom_out_4)
        }
        // screenNo3_dpadUP starts these copies of the same two animations.
        zoomIn = zoom_in_4
        zoomOut = zoom_out_4

        // The release date color depends on Common.getNightMode.
        if (Common.getNightMode(context)) {
            binding?.tvMovieReleaseDate?.setTextColor(
                ResourcesCompat.getColor(
                    resources, R.color.movie_info_release_date_txt_color, null
                )
            )
        } else {
            binding?.tvMovieReleaseDate?.setTextColor(
                ResourcesCompat.getColor(
                    resources, R.color.movie_info_release_date_txt_color_light_theme, null
                )
            )
        }

        // Info section starts hidden and transparent; the shimmer shows until data arrives
        binding?.tvVideoQualityName?.setVisibility(View.GONE)
        binding?.tvAudioQualityName?.setVisibility(View.GONE)
        binding?.clSeasons?.setVisibility(View.GONE)
        binding?.clMovieInfo?.setVisibility(View.VISIBLE)
        binding?.tvMovieName?.setVisibility(View.GONE)
        binding?.clMovieInfo?.setAlpha(0F)
        binding?.rvCastAndCrew?.setAlpha(0F)
        binding?.shimmerLayout?.setVisibility(View.VISIBLE)
        binding?.shimmerLayout?.startShimmer()

        loginPreferencesSharedPref =
            getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, MODE_PRIVATE)
        loginPreferencesSharedPref_billing_p =
            getSharedPreferences(AppConst.LOGIN_PREF_BILLING_P, MODE_PRIVATE)
        // getString with a "" default yields "" when the key is absent.
        userName = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_USERNAME, "")!!
        password = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_PASSWORD, "")!!

        try {
            // A failure here leaves ref null, and the favorites writes then make no Firebase call.
            ref = FirebaseDatabase.getInstance().reference
        } catch (e: Exception) {
        }

        // get app type
        currentAppType = Common.getCurrentAPPType(this)?: AppConst.TYPE_API
        // oneStreamToken is set only for the OneStream app type; under any other type it stays "".
        if (currentAppType == AppConst.TYPE_ONESTREAM_API) oneStreamToken = Common.getOneStreamToken(this)

        // Retrieve and apply intent data
        loadIntentsData()
        // Uses seriesID read by loadIntentsData just before.
        checkFavoriteStatus()
        // Sends the episode request; its result arrives through getSeriessEpisodeInfo or
        // getSeriessEpisodeInfoOneStream, or the error callbacks.
        initializeSeriessSeasonsRequest()
        // Runs after the request is sent but before the response is handled here, so
        // setEpisodesAdapter later receives filled values.
        initVerificationParams()
        setupClickListeners()

        // One listener instance serves all three top buttons and tells them apart by view tag.
        val focusChangeListener = OnFocusChangeAccountListener()
        binding?.clWatchNow?.onFocusChangeListener =
            focusChangeListener
        binding?.clSeasons?.onFocusChangeListener =
            focusChangeListener
        binding?.clAddToFav?.onFocusChangeListener =
            focusChangeListener
        // Focus starts on Watch Now while the shimmer shows; key handling stays blocked until
        // isAllInfoLoaded.
        binding?.clWatchNow?.requestFocus()
        AppConst.shouldAnimateFragmentOnResume = false

        // Registers the back callback once per onCreate.
        handleBackPress()
        // Each ACTION_UPDATE_RECENTLY_PLAYED_EPISODE_INFO broadcast refreshes the resume label.
        LocalBroadcastManager.getInstance(this).registerReceiver(localBroadcastReceiver,
            IntentFilter(AppConst.ACTION_UPDATE_RECENTLY_PLAYED_EPISODE_INFO)
        )
    }

    /**
     * Chooses the TMDB show from a title search. Exactly one result with a non-null first entry is
     * used directly. A null count, a count of 0 or 1 otherwise, or a null results list finishes
     * loading without cast. With several results the first whose name or originalName equals the
     * title exactly, case included, is taken: for "Dark" and results "Dark Matter" then "Dark",
     * the second id. No match also finishes without cast.
     */
    override fun getTVShowsInfo(data: SearchTMDBTVShowsCallback?) {
        var id = ""
        try {
            if (data?.totalResults != null && data.totalResults == 1 && data.results != null && data.results!![0] != null) {
                val showId = data.results?.get(0)?.id
                searchTVShowsPresenter?.getTVShowsCast(showId!!)
                // tmdbID is recorded so startMovieTitleMarquee can request the logo images for
                // this show.
                tmdbID = showId.toString()
                return
            }
            if (data?.totalResults == null || data.totalResults!! <= 1 || data.results == null) {
                hideCastsSection = true
                startMovieTitleMarquee()
                return
            }
            for (index in 0 until data.results!!.size) {
                if (data.results!![index]?.name.equals(title, false) || data.results!![index]?.originalName.equals(title, false)) {
                    id = data.results!![index]?.id.toString()
                    break
                }
            }
            if (id.length <= 0) {
                hideCastsSection = true
                startMovieTitleMarquee()
                return
            }
        } catch (e: Exception) {
            hideCastsSection = true
            startMovieTitleMarquee()
            return
        }
        try {
            tmdbID = id
            // id came from an Int's toString, so toInt gives the TMDB id back for the cast
            // request.
            searchTVShowsPresenter?.getTVShowsCast(id.toInt())
        } catch (e: Exception) {
        }
    }

    /**
     * Builds the cast row when the cast list is non-empty, then continues to the logo step either
     * way. backdrop is passed with !!, so with no backdrop from the Intent or the response the row
     * is not built and loading still continues.
     */
    override fun getTVShowCasts(data: TMDBCastsCallback?) {
        try {
            if (data?.cast != null) {
                if (data.cast!!.size > 0) {
                    adapterCastAndCrew =
                        CastAndCrewAdapter(data.cast!!, context, true, backdrop!!)
                    if (binding?.rvCastAndCrew != null) {
                        binding?.rvCastAndCrew?.setExtraLayoutSpaceStrategy(object :
                            ExtraLayoutSpaceStrategy {
                            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                                return 0
                            }

                            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                                return binding?.rvCastAndCrew!!.width / 2
                            }
                        })
                        // Same keyline values as the episodes and related rows.
                        val verticalMargin = Common.convertDpToPixel(35, this)
                        val pivotPoint = ParentAlignment.Edge.MIN
                        val alignmentStrategy =
                            ParentAlignment(pivotPoint, verticalMargin, 0.45F, true, false)
                        binding?.rvCastAndCrew?.setParentAlignment(alignmentStrategy, true)

                        val interpolator = LinearInterpolator()
                        binding?.rvCastAndCrew?.setSmoothScrollBehavior(
                            object : DpadRecyclerView.SmoothScrollByBehavior {
                                override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                                    return RecyclerView.UNDEFINED_DURATION
                                }

                                override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                                    return interpolator
                                }
                            }
                        )
                        binding?.rvCastAndCrew?.setHasFixedSize(true)
                        binding?.rvCastAndCrew?.setFocusOutAllowed(false, false)
                        binding?.rvCastAndCrew?.setAdapter(adapterCastAndCrew)
                        // Stores the row's layout manager after every completed layout, read
                        // through getLayoutManagerCastAndCrew.
                        binding?.rvCastAndCrew?.addOnLayoutCompletedListener(object : DpadRecyclerView.OnLayoutCompletedListener {
                            override fun onLayoutCompleted(state: RecyclerView.State) {
                                setLayoutManagerCastAndCrew(binding?.rvCastAndCrew?.getLayoutManager())
                            }
                        })
                    }
                }
            }
        } catch (e: Exception) {
        }
        startMovieTitleMarquee()
    }

    override fun getTVShowsGenreAndDirector(data: TMDBTVShowsInfoCallback?) {
    }

    override fun getTrailerTVShows(data: TMDBTrailerCallback?) {
    }

    fun getUkd(): String? {
        return ukd
    }

    fun getUnad(): String? {
        return unad
    }

    /**
     * Hides viewDialogShadow; showShadowBehindDialog shows it again.
     */
    fun hideShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.GONE
    }



    /**
     * All keys are consumed until loading has finished. Left and right are handled here only at
     * screen 0, moving among the three top buttons in the locale's reading direction; up and down
     * move between sections through the screenNo*_dpad* handlers. Every other case falls through
     * to the default handling.
     */
    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        if (!isAllInfoLoaded)
            return true
        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // A left/right press within DpadPauseTimeLeftRight (150 ms) of the last press is
                // swallowed.
                if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTimeLeftRight) {
                    return true
                }
                // Only accepted presses update the timestamp, so a held key moves at most once per
                // pause interval.
                DPADLastPressTimeVOD = System.currentTimeMillis()

                // At screens other than 0, left and right go straight to the default handling
                // below.
                if (screenNumber == 0) {
                    // Re-applies the top-section focus rules before choosing a target button.
                    Common.blockFocus(binding?.rvCastAndCrew)
                    Common.blockFocus(binding?.rvRelatedSeriess)
                    Common.blockFocus(binding?.rvEpisodes)

                    Common.unBlockFocus(binding?.clWatchNow)
                    Common.unBlockFocus(binding?.clSeasons)
                    Common.unBlockFocus(binding?.clAddToFav)




                    // From Watch Now, RIGHT in a left-to-right locale moves to Seasons when it is
                    // visible, else to Add to favorites; in a right-to-left locale the press is
                    // consumed without moving.
                    if(currentFocus?.id==R.id.cl_watch_now){


                        if (!Common.isSelectedLocaleRTL(context)) {
                            if( binding?.clSeasons?.visibility == View.VISIBLE){
                                binding?.clSeasons?.requestFocus()
                            }else if((binding ?: return true).clAddToFav?.visibility == View.VISIBLE){
                                binding?.clAddToFav?.requestFocus()
                            }else{
                                return true
                            }
                        }

                        return true
                    }

                    // From Add to favorites, RIGHT in a right-to-left locale moves to Seasons,
                    // else Watch Now; in a left-to-right locale it is consumed.
                    if(currentFocus?.id==R.id.cl_add_to_fav){
                        if (Common.isSelectedLocaleRTL(context)) {
                            if( binding?.clSeasons?.visibility == View.VISIBLE){
                                binding?.clSeasons?.requestFocus()
                            }else if((binding ?: return true).clWatchNow?.visibility == View.VISIBLE){
                                binding?.clWatchNow?.requestFocus()
                            }else{
                                return true
                            }
                        }
                        return true
                    }



                    // From Seasons, RIGHT goes to Watch Now in a right-to-left locale and to Add
                    // to favorites otherwise, each only when visible.
                    if(currentFocus?.id==R.id.cl_seasons){
                        if (Common.isSelectedLocaleRTL(context)) {
                            if( binding?.clWatchNow?.visibility == View.VISIBLE){
                                binding?.clWatchNow?.requestFocus()
                            }else{
                                return true
                            }
                        }else{
                            if( binding?.clAddToFav?.visibility == View.VISIBLE){
                                binding?.clAddToFav?.requestFocus()
                            }else{
                                return true
                            }

                        }
                        return true
                    }




                }
                // Other focused views and screens other than 0 get the default handling.
                return super.onKeyDown(keyCode, event)

            }

            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTimeLeftRight) {
                    return true
                }
                DPADLastPressTimeVOD = System.currentTimeMillis()
                if(screenNumber==0){
                    Common.blockFocus(binding?.rvCastAndCrew)
                    Common.blockFocus(binding?.rvRelatedSeriess)
                    Common.blockFocus(binding?.rvEpisodes)

                    Common.unBlockFocus(binding?.clWatchNow)
                    Common.unBlockFocus(binding?.clSeasons)
                    Common.unBlockFocus(binding?.clAddToFav)

                    // LEFT mirrors RIGHT: from Add to favorites in a left-to-right locale it moves
                    // to Seasons, else Watch Now, and in a right-to-left locale it is consumed.
                    if(currentFocus?.id==R.id.cl_add_to_fav){
                        if (!Common.isSelectedLocaleRTL(context)) {
                            if( binding?.clSeasons?.visibility == View.VISIBLE){
                                binding?.clSeasons?.requestFocus()
                            }else if((binding ?: return true).clWatchNow?.visibility == View.VISIBLE){
                                binding?.clWatchNow?.requestFocus()
                            }else{
                                return true
                            }
                        }
                        return true
                    }


                    if(currentFocus?.id==R.id.cl_watch_trailer){
                        if (Common.isSelectedLocaleRTL(context)) {
                            if( binding?.clAddToFav?.visibility == View.VISIBLE){
                                binding?.clAddToFav?.requestFocus()
                            }else{
                                return true
                            }
                        }else{
                            if( binding?.clWatchNow?.visibility == View.VISIBLE){
                                binding?.clWatchNow?.requestFocus()
                            }else{
                                return true
                            }
                        }
                        return true
                    }

                    // From Watch Now, LEFT moves only in a right-to-left locale. Seasons has no
                    // LEFT case here, so it gets the default handling.
                    if(currentFocus?.id==R.id.cl_watch_now){

                        if (Common.isSelectedLocaleRTL(context)) {
                            if( binding?.clSeasons?.visibility == View.VISIBLE){
                                binding?.clSeasons?.requestFocus()
                            }else if((binding ?: return true).clAddToFav?.visibility == View.VISIBLE){
                                binding?.clAddToFav?.requestFocus()
                            }else{
                                return true
                            }
                        }

                        return true
                    }

                }
                return super.onKeyDown(keyCode, event)
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                // Vertical keys use the longer 300 ms pause.
                if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime) {
                    return true
                }
                DPADLastPressTimeVOD = System.currentTimeMillis()
                // Screen 3 has nothing below it, so DOWN there gets the default handling.
                when (screenNumber) {
                    0 -> {
                        screenNo0_dpadDown()
                        return true
                    }
                    1 -> {
                        screenNo1_dpadDown()
                        return true
                    }
                    2 -> {
                        // Without a cast adapter screen 2 is the related section, so DOWN is
                        // consumed.
                        if (binding?.rvCastAndCrew?.adapter == null)
                            return true

                        screenNo2_dpadDown()
                        return true
                    }

                }
                return super.onKeyDown(keyCode, event)
            }

            KeyEvent.KEYCODE_DPAD_UP -> {
                if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime) {
                    return true
                }
                DPADLastPressTimeVOD = System.currentTimeMillis()
                // UP at screen 0 gets the default handling.
                when (screenNumber) {
                    1 -> {
                        screenNo1_dpadUP()
                        return true
                    }
                    2 -> {
                        screenNo2_dpadUP()
                        return true
                    }
                    3 -> {
                        screenNo3_dpadUP()
                        return true
                    }

                }
                return super.onKeyDown(keyCode, event)
            }

            else -> {
                return super.onKeyDown(keyCode, event)
            }
        }
    }





    /**
     * The first resume, right after onCreate, only clears isOnCreateCalled. Later resumes at
     * screen 2 or 3 with a non-empty related row refresh that row and focus its first item after
     * 270 ms.
     */
    override fun onResume() {
        super.onResume()
        Common.logFirebaseAnalytics("Seriess Info Screen", "SeriessInfoActivity")
        if (isOnCreateCalled) {
            isOnCreateCalled = false
        } else {
            if (screenNumber > 1) {
                if (binding?.rvRelatedSeriess?.adapter != null) {
                    if (adapterRelatedSeriess?.itemCount ?: 0 > 0) {
                        adapterRelatedSeriess?.notifyDataSetChanged()

                        // Waits 270 ms so the refreshed row has laid out; a missing view holder
                        // for position 0 means no focus change.
                        binding?.rvRelatedSeriess?.postDelayed({


                            var view =
                                binding?.rvRelatedSeriess?.findViewHolderForAdapterPosition(0)
                            if (view != null) {
                                view.itemView?.requestFocus()
                            }

                        }, 270)
                    }

                }
            }
        }
    }

    override fun onFinish() {

    }

    /**
     * A failed search request still finishes loading through startMovieTitleMarquee, without cast.
     */
    override fun onFailed(message: String?) {
        hideCastsSection = true
        startMovieTitleMarquee()
    }

    /**
     * Episode request errors skip parsing and go on to the logo step, so the screen still leaves
     * the shimmer.
     */
    override fun seriesError(isError: String?) {
        startMovieTitleMarquee()
    }

    override fun seriesErrorOneStream(isError: String?) {
        startMovieTitleMarquee()
    }


    override fun onDestroy() {
        try {
            // Pairs with the registration in onCreate.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadcastReceiver!!)
        } catch (e: Exception) {

        }

        super.onDestroy()
    }



    /**
     * Builds the shown season from the parsed episodes: picks the last-watched episode or the
     * first season, fills singleSeasonEpisodes and seasonsArray with progress from
     * AppConst.seriessRecentList, sizes the seasons button, sets the Watch Now target and finally
     * publishes the lists to Common and builds the episode adapter.
     */
    @SuppressLint("SetTextI18n", "SuspiciousIndentation")
    fun set_episode_data() {
        try {
            // Aliases the parsed list instead of copying it.
            this.episdoeDetailsCallbacksListRefined = episdoeDetailsCallbacksList

            // With no parsed episodes nothing else runs: clSeasons stays hidden as set in onCreate
            // and adapterEpisodes stays null.
            if (binding?.rvEpisodes == null || episdoeDetailsCallbacksList.size == 0) return

            Common.setEpisodeList(episdoeDetailsCallbacksListRefined)

            // The first parsed episode's season is the default, which is -1 when that episode had
            // no season.
            FirstSeasonNumber = episdoeDetailsCallbacksListRefined.get(0)!!.seasonNumber ?: 0
            this.singleSeasonEpisodes.clear()
            this.seasonsArray.clear()

            // The seasons button appears only once at least one episode was parsed.
            binding?.clSeasons?.visibility = View.VISIBLE

            // Last watched episode of this series, if any
            var seasonResume = 0
            val filteredList: MutableList<ContinueWatchingMoviesSeriessClass> = ArrayList()
            // Finds this series' last-watched entry, the first one whose isLastWatched() is
            // "true".
            for (recentEpisode in AppConst.seriessRecentList) {
                if (recentEpisode.getSeriessID() == this.seriesID && recentEpisode.isLastWatched() == "true") {
                    val continueWatchingMoviesSeriessClass = ContinueWatchingMoviesSeriessClass()
                    continueWatchingMoviesSeriessClass.seriessID = recentEpisode.getSeriessID()
                    continueWatchingMoviesSeriessClass.episodeNumber = recentEpisode.getEpisodeID()
                    continueWatchingMoviesSeriessClass.id = recentEpisode.getEpisodeID()
                    continueWatchingMoviesSeriessClass.movieElapsedTime = recentEpisode.getEpisodeElapsedTime()
                    continueWatchingMoviesSeriessClass.movieDuration = recentEpisode.getEpisodeTotalDuration()
                    continueWatchingMoviesSeriessClass.seriessCover = recentEpisode.getEpisodeThumbnail()
                    continueWatchingMoviesSeriessClass.mainSeriessImage = recentEpisode.getEpisodeThumbnail()
                    continueWatchingMoviesSeriessClass.streamIcon = recentEpisode.getEpisodeThumbnail()
                    continueWatchingMoviesSeriessClass.movieImage = recentEpisode.getEpisodeThumbnail()
                    continueWatchingMoviesSeriessClass.recentlyWatchedStatus = recentEpisode.isLastWatched()
                    continueWatchingMoviesSeriessClass.name = recentEpisode.getEpisodeName()
                    continueWatchingMoviesSeriessClass.seasonNumber =
                        Common.parseIntZero(recentEpisode.getSeasonNum())
                    continueWatchingMoviesSeriessClass.streamType = "series"
                    filteredList.add(continueWatchingMoviesSeriessClass)
                    break
                }
            }
            if (filteredList.size > 0) {
                seasonResume = 1
            } else {
                // Without one, the labels show the default season and its first episode: season 2
                // gives "S2:E1".
                if (binding?.tvSeasons != null) binding?.tvSeasons?.text =
                    context?.getString(R.string.season_number) + " " + FirstSeasonNumber
                binding?.tvSeasonEpisode?.setText("S" + FirstSeasonNumber + ":E" + 1)
                binding?.pbButtonRecentWatch?.visibility = View.GONE
            }

            // Every recent entry, of any series, is converted so episode ids can be matched for
            // per-episode progress.
            val convertedRecentList: MutableList<ContinueWatchingMoviesSeriessClass?> = ArrayList()
            for (recentEpisode in AppConst.seriessRecentList) {
                val continueWatchingMoviesSeriessClass = ContinueWatchingMoviesSeriessClass()
                continueWatchingMoviesSeriessClass.seriessID = recentEpisode.getSeriessID()
                continueWatchingMoviesSeriessClass.episodeNumber = recentEpisode.getEpisodeID()
                continueWatchingMoviesSeriessClass.id = recentEpisode.getEpisodeID()
                continueWatchingMoviesSeriessClass.movieElapsedTime = recentEpisode.getEpisodeElapsedTime()
                continueWatchingMoviesSeriessClass.seriessElapsedTime =
                    recentEpisode.getEpisodeElapsedTime().toString()
                continueWatchingMoviesSeriessClass.movieDuration = recentEpisode.getEpisodeTotalDuration()
                continueWatchingMoviesSeriessClass.seriessDurationSec =
                    recentEpisode.getEpisodeTotalDuration().toString()
                continueWatchingMoviesSeriessClass.seriessCover = recentEpisode.getEpisodeThumbnail()
                continueWatchingMoviesSeriessClass.mainSeriessImage = recentEpisode.getEpisodeThumbnail()
                continueWatchingMoviesSeriessClass.streamIcon = recentEpisode.getEpisodeThumbnail()
                continueWatchingMoviesSeriessClass.recentlyWatchedStatus = recentEpisode.isLastWatched()
                continueWatchingMoviesSeriessClass.seasonNumber =
                    Common.parseIntZero(recentEpisode.getSeasonNum())
                continueWatchingMoviesSeriessClass.streamType = "series"
                convertedRecentList.add(continueWatchingMoviesSeriessClass)
            }

            // With a resume point, switch to its season and set up the play button for that episode
            for (i in 0..<episdoeDetailsCallbacksListRefined.size) {
                try {
                    // Episode ids are strings, so the last-watched entry's id is compared through
                    // toString().
                    if (seasonResume == 1 && episdoeDetailsCallbacksListRefined.get(i)!!.id!! == filteredList.get(
                            0
                        ).id.toString()
                    ) {
                        FirstSeasonNumber =
                            episdoeDetailsCallbacksListRefined.get(i)!!.seasonNumber!!.toInt()
                        if (binding?.tvSeasons != null) binding?.tvSeasons?.text =
                            context?.getString(R.string.season_number) + " " + FirstSeasonNumber
                        binding?.tvWatchNow?.text = resources.getString(R.string.small_resume)

                        binding?.tvSeasonEpisode?.setText(
                            "S" + FirstSeasonNumber + ":E" + episdoeDetailsCallbacksListRefined.get(i)!!.episodeNumber
                        )
                        binding?.tvSeasonEpisode?.visibility = View.VISIBLE

                        try {
                            play_resume_button_episodeID = episdoeDetailsCallbacksListRefined.get(i)!!.id ?: ""
                            episodeURLToPlay = episdoeDetailsCallbacksListRefined.get(i)!!.links
                        } catch (e: Exception) {
                        }
                        play_resume_button_containerExtension =
                            episdoeDetailsCallbacksListRefined.get(i)!!.containerExtension!!
                        play_resume_button_episodeName = episdoeDetailsCallbacksListRefined.get(i)!!.title!!
                        play_resume_button_streamIcon = episdoeDetailsCallbacksListRefined.get(i)!!.movieImage!!
                        play_resume_button_seasonNumber = episdoeDetailsCallbacksListRefined.get(i)!!.seasonNumber!!

                        if (binding?.pbButtonRecentWatch != null) {
                            // Progress is elapsed over duration as a rounded percent: 600 of 2400
                            // gives 25. With elapsed and duration both 0 the division is NaN,
                            // which rounds to 0 and hides the bar.
                            var movieDuration =
                                if (filteredList.get(0).getMovieDuration() != null) filteredList.get(0).getMovieDuration()!!
                                    .toLong() else 0L
                            var movieElapsedTime =
                                if (filteredList.get(0).getMovieElapsedTime() != null) filteredList.get(0).getMovieElapsedTime()!! else 0L

                            try {
                                if (filteredList.get(0).getMovieDuration() != null)
                                    // Set only when a duration is present; elapsed seconds become
                                    // milliseconds, 600 giving 600000.
                                    play_resume_button_seek_time =
                                        (TimeUnit.SECONDS.toMillis(filteredList.get(0).getMovieElapsedTime()!!)).toInt()
                            } catch (e: Exception) {
                            }

                            var percent = 0
                            try {
                                percent = Math.round(movieElapsedTime.toFloat() / movieDuration * 100)
                            } catch (e: java.lang.Exception) {
                            }

                            if (percent != 0) {
                                binding?.pbButtonRecentWatch?.progress = percent
                                binding?.pbButtonRecentWatch?.visibility = View.VISIBLE
                            } else {
                                binding?.pbButtonRecentWatch?.progress = percent
                                binding?.pbButtonRecentWatch?.visibility = View.GONE
                            }
                        }
                    }
                } catch (e: Exception) {
                    // An exception in this scan, such as a null id or season, ends
                    // set_episode_data before the lists are published or the adapter is built.
                    return
                }
            }

            // Adds episodes of FirstSeasonNumber to singleSeasonEpisodes with their watched
            // progress; every episode, of any season, adds its season number to seasonsArray once.
            for (i in 0..<episdoeDetailsCallbacksListRefined.size) {
                try {
                    episdoeDetailsCallbacksListRefined.get(i)!!.seasonNumber!!.toInt()
                        .let { if (it == FirstSeasonNumber) {
                            val episode: GetEpisdoeDetailsCallback =
                                episdoeDetailsCallbacksListRefined.get(i)!!
                            var dbModel: ContinueWatchingMoviesSeriessClass
                            for (k in convertedRecentList.indices) {
                                dbModel = convertedRecentList.get(k)!!
                                // Progress uses the same rounded percent as above, and
                                // duration_sec is replaced by the recent entry's duration.
                                if (episdoeDetailsCallbacksListRefined.get(i)!!.id!! ==
                                    dbModel.id.toString()
                                ) {
                                    episode.elapsed_time =
                                        dbModel.getSeriessElapsedTime()
                                    val movieElapsedTime =
                                        if (dbModel.getMovieElapsedTime() != null) dbModel.getMovieElapsedTime()!! else 0L
                                    val movieDuration =
                                        if (convertedRecentList.get(k)?.getMovieDuration() != null && convertedRecentList.get(k)
                                                ?.getMovieDuration()!!
                                                .toLong() != null
                                        ) convertedRecentList.get(k)?.getMovieDuration()!!
                                            .toLong() else 0L
                                    var percent = 0
                                    try {
                                        percent = Math.round(movieElapsedTime.toFloat() / movieDuration * 100)
                                    } catch (e: java.lang.Exception) {
                                    }
                                    episode.episode_watched_percentage = percent
                                    episode.duration_sec =
                                        convertedRecentList.get(
                                            k
                                        )?.getMovieDuration().toString()
                                    break
                                }
                            }
                            singleSeasonEpisodes.add(episode)
                        }
                            if (!seasonsArray.contains(episdoeDetailsCallbacksListRefined.get(i)!!.seasonNumber!!.toInt())) {
                                seasonsArray.add(episdoeDetailsCallbacksListRefined.get(i)!!.seasonNumber!!.toInt())
                            }}
                } catch (e: Exception) {
                    return
                }
            }
            if (!seasonsArray.isEmpty()) {
                // More than one season shows the arrow and gives the label 90 dp width, with 10 dp
                // right padding in RTL or 5 dp left padding otherwise; a single season hides the
                // arrow and uses 5 dp left, 10 dp right padding and 110 dp width.
                if (seasonsArray.size > 1) {
                    binding?.ivSeasonsArrow?.visibility = View.VISIBLE
                    try {
                        var mMarginPx = 0
                        if (Common.isSelectedLocaleRTL(context)) {
                            mMarginPx = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics
                            ).toInt()
                            binding?.tvSeasons?.setPadding(0, 0, mMarginPx, 0)
                        } else {
                            mMarginPx = TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP, 5f, resources.displayMetrics
                            ).toInt()
                            binding?.tvSeasons?.setPadding(mMarginPx, 0, 0, 0)
                        }

                        mMarginPx = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 90f, resources.displayMetrics
                        ).toInt()
                        val layoutParams =
                            binding?.tvSeasons?.layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.width = mMarginPx
                        binding?.tvSeasons?.layoutParams = layoutParams
                    } catch (e: java.lang.Exception) {
                    }
                } else {
                    binding?.ivSeasonsArrow?.visibility = View.GONE
                    try {
                        var mMarginPx = 0
                        mMarginPx = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 5f, resources.displayMetrics
                        ).toInt()
                        val mMarginEndPx = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics
                        ).toInt()
                        binding?.tvSeasons?.setPadding(mMarginPx, 0, mMarginEndPx, 0)
                        mMarginPx = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 110f, resources.displayMetrics
                        ).toInt()
                        val layoutParams =
                            binding?.tvSeasons?.layoutParams as ConstraintLayout.LayoutParams
                        layoutParams.width = mMarginPx
                        binding?.tvSeasons?.layoutParams = layoutParams
                    } catch (e: java.lang.Exception) {
                    }
                }
            }

            if (singleSeasonEpisodes.size > 0)
                // For 8 episodes this is the episodes string followed by " (8)".
                binding?.tvEpisodes?.setText(resources.getString(R.string.episodes) + " (" + singleSeasonEpisodes.size + ")")

            // Without a resume point the play button starts the first episode of the season
            if (seasonResume == 0 && singleSeasonEpisodes.size > 0) {
                try {
                    play_resume_button_episodeID = singleSeasonEpisodes.get(0).id ?: ""
                    episodeURLToPlay = singleSeasonEpisodes.get(0).links
                } catch (e: Exception) {
                }
                play_resume_button_containerExtension =
                    singleSeasonEpisodes.get(0).containerExtension!!
                play_resume_button_episodeName = singleSeasonEpisodes.get(0).title!!
                var resumeSec = "0"
                try {
                    // The first episode's stored elapsed_time, if any, becomes the seek value
                    // through Common.parseIntZero.
                    resumeSec = singleSeasonEpisodes.get(0).elapsed_time!!
                } catch (e: Exception) {
                }
                play_resume_button_seek_time = Common.parseIntZero(resumeSec)
                play_resume_button_streamIcon = singleSeasonEpisodes.get(0).movieImage!!
                play_resume_button_seasonNumber = singleSeasonEpisodes.get(0).seasonNumber!!
            }


            // Common's lists are set before setEpisodesAdapter, which reads the current season
            // list from Common.
            Common.setEpisodeList(episdoeDetailsCallbacksListRefined)
            // Seasons are published only when the response had season entries; otherwise Common
            // keeps the season list it already held.
            if (seasonsDetailCallbacks.size > 0) Common.setSeasonsList(seasonsDetailCallbacks)
            Common.setCurrentSeasonEpisodeList(singleSeasonEpisodes)
            setEpisodesAdapter()
        } catch (ignored: Exception) {
        }
    }



    fun showShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.VISIBLE
    }

    /**
     * Chooses what gets focus after the list refresh. An index outside the current season list
     * focuses Watch Now after 30 ms. Index 0 focuses item 1 and then Watch Now and scrolls back to
     * the start; any other index focuses that item's view, if it is laid out, after 201 ms.
     */
    private fun selectRecentEpisode(
        activity: SeriessInfoActivity,
        positionToSelect: Ref.IntRef
    ) {
        if (positionToSelect.element < 0 || positionToSelect.element >= Common.currentSeasonEpisodeList?.size!!) {
            activity.binding?.clWatchNow?.postDelayed({
                activity.binding?.clWatchNow?.requestFocus()
            }, 30L)
        } else {
            activity.binding?.rvEpisodes?.postDelayed({
                if (positionToSelect.element == 0) {
                    activity.binding?.rvEpisodes?.findViewHolderForAdapterPosition(1)?.itemView?.requestFocus()
                    activity.binding?.clWatchNow?.requestFocus()
                    activity.binding?.rvEpisodes?.scrollToPosition(0)
                } else {
                    activity.binding?.rvEpisodes?.findViewHolderForAdapterPosition(positionToSelect.element)?.itemView?.requestFocus()
                }
            }, 201L)
        }
    }

    /**
     * Rebuilds the shown season after playback: finds this series' last-watched episode, moves
     * FirstSeasonNumber and the Watch Now target to it, refills singleSeasonEpisodes with
     * per-episode progress, then updates labels and focus. The resume labels change only when the
     * rebuilt season has episodes.
     */
    fun updateRecentWatchedProgressBar() {
        var showResumeButton = ""
        var showResumeButtonPB = ""
        var progress = "0"

        var defaultEpisodeSelected = false
        // no recently watched episode, the first episode of the first season is the default
        var isFirstEpisodeDefault = false
        // labels are only refreshed once the season's episode list has been built
        var isEpisodeListUpdated = false
        val positionToSelect = Ref.IntRef()
        // Cleared in place; the same instance is assigned to Common.currentSeasonEpisodeList later
        // in this method.
        singleSeasonEpisodes.clear()

        //get recent watch list for default episode
        val contiueWatchingMoviesModelArrayList: ArrayList<ContinueWatchingMoviesSeriessClass> =
            ArrayList()
        try {
            // Same last-watched lookup as set_episode_data, skipping null entries.
            if (AppConst.seriessRecentList != null && AppConst.seriessRecentList?.isNotEmpty() == true) {
                for (i in 0 until AppConst.seriessRecentList?.size!!) {
                    if (AppConst.seriessRecentList?.get(i) == null) {
                        continue
                    }
                    val seriessRecentEpisodeDetailsModel =
                        AppConst.seriessRecentList?.get(i)
                    if (seriessRecentEpisodeDetailsModel != null) {
                        if (seriessRecentEpisodeDetailsModel.seriessID == seriesID && seriessRecentEpisodeDetailsModel
                                .isLastWatched()
                            == "true"
                        ) {
                            val continueWatchingMoviesSeriessClass =
                                ContinueWatchingMoviesSeriessClass()
                            continueWatchingMoviesSeriessClass.seriessID =
                                seriessRecentEpisodeDetailsModel.seriessID
                            continueWatchingMoviesSeriessClass.episodeNumber =
                                seriessRecentEpisodeDetailsModel.episodeID
                            continueWatchingMoviesSeriessClass.id =
                                seriessRecentEpisodeDetailsModel.episodeID
                            continueWatchingMoviesSeriessClass.movieElapsedTime =
                                seriessRecentEpisodeDetailsModel.episodeElapsedTime
                            continueWatchingMoviesSeriessClass.movieDuration =
                                seriessRecentEpisodeDetailsModel.episodeTotalDuration
                            continueWatchingMoviesSeriessClass.seriessCover =
                                seriessRecentEpisodeDetailsModel.episodeThumbnail
                            continueWatchingMoviesSeriessClass.mainSeriessImage =
                                seriessRecentEpisodeDetailsModel.episodeThumbnail
                            continueWatchingMoviesSeriessClass.streamIcon =
                                seriessRecentEpisodeDetailsModel.episodeThumbnail
                            continueWatchingMoviesSeriessClass.movieImage =
                                seriessRecentEpisodeDetailsModel.episodeThumbnail
                            continueWatchingMoviesSeriessClass.recentlyWatchedStatus =
                                seriessRecentEpisodeDetailsModel.isLastWatched()
                            continueWatchingMoviesSeriessClass.name =
                                seriessRecentEpisodeDetailsModel.episodeName
                            continueWatchingMoviesSeriessClass.seasonNumber =
                                Common.parseIntZero(seriessRecentEpisodeDetailsModel.seasonNum)
                            continueWatchingMoviesSeriessClass.streamType = "series"
                            contiueWatchingMoviesModelArrayList.add(
                                continueWatchingMoviesSeriessClass
                            )
                            break
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }

        //  change the default watch now Name
        if (contiueWatchingMoviesModelArrayList.size > 0) {
            showResumeButton = ""
            showResumeButtonPB = ""
            defaultEpisodeSelected = true
        } else {
            // Without a last-watched entry the season goes back to the first parsed episode's
            // season, replacing one read from the saved currently playing season.
            if (episdoeDetailsCallbacksListRefined.isNotEmpty()) {
                FirstSeasonNumber = episdoeDetailsCallbacksListRefined[0].seasonNumber!!
                showResumeButton = "S$FirstSeasonNumber:E1"
                showResumeButtonPB = "gone"
                isFirstEpisodeDefault = true
            }
        }
        try {
            if (episdoeDetailsCallbacksListRefined.isNotEmpty()) {
//                 get recent watched season number , episode
                val continueWatchingMoviesModelArrayListRecent: ArrayList<ContinueWatchingMoviesSeriessClass> =
                    ArrayList()
                if (AppConst.seriessRecentList != null && AppConst.seriessRecentList?.isNotEmpty() == true) {
                    for (i in 0 until AppConst.seriessRecentList?.size!!) {
                        if (AppConst.seriessRecentList?.get(i) == null) {
                            continue
                        }
                        val seriessRecentEpisodeDetailsModel =
                            AppConst.seriessRecentList?.get(i)
                        val continueWatchingMoviesSeriessClass =
                            ContinueWatchingMoviesSeriessClass()
                        continueWatchingMoviesSeriessClass.seriessID =
                            seriessRecentEpisodeDetailsModel?.seriessID
                        continueWatchingMoviesSeriessClass.episodeNumber =
                            seriessRecentEpisodeDetailsModel?.episodeID
                        continueWatchingMoviesSeriessClass.id =
                            seriessRecentEpisodeDetailsModel?.episodeID
                        continueWatchingMoviesSeriessClass.movieElapsedTime =
                            seriessRecentEpisodeDetailsModel?.episodeElapsedTime
                        continueWatchingMoviesSeriessClass.setSeriessElapsedTime(
                            seriessRecentEpisodeDetailsModel?.episodeElapsedTime.toString()
                        )
                        continueWatchingMoviesSeriessClass.movieDuration =
                            seriessRecentEpisodeDetailsModel?.episodeTotalDuration
                        continueWatchingMoviesSeriessClass.setSeriessDurationSec(
                            seriessRecentEpisodeDetailsModel?.episodeTotalDuration.toString()
                        )
                        continueWatchingMoviesSeriessClass.seriessCover =
                            seriessRecentEpisodeDetailsModel?.episodeThumbnail
                        continueWatchingMoviesSeriessClass.mainSeriessImage =
                            seriessRecentEpisodeDetailsModel?.episodeThumbnail
                        continueWatchingMoviesSeriessClass.streamIcon =
                            seriessRecentEpisodeDetailsModel?.episodeThumbnail
                        continueWatchingMoviesSeriessClass.recentlyWatchedStatus =
                            seriessRecentEpisodeDetailsModel?.isLastWatched()
                        continueWatchingMoviesSeriessClass.seasonNumber =
                            Common.parseIntZero(seriessRecentEpisodeDetailsModel?.seasonNum)
                        continueWatchingMoviesSeriessClass.streamType = "series"
                        continueWatchingMoviesModelArrayListRecent.add(
                            continueWatchingMoviesSeriessClass
                        )
                    }
                }

                for (i in 0 until episdoeDetailsCallbacksListRefined.size) {
                    //    update the button here
                    if (defaultEpisodeSelected) {
                        if (contiueWatchingMoviesModelArrayList.size > 0) {
                            // The last-watched id moves FirstSeasonNumber to its season during the
                            // loop, so from this index on episodes are filtered against that
                            // season.
                            if (episdoeDetailsCallbacksListRefined[i].id == contiueWatchingMoviesModelArrayList[0].id.toString()) {

                                showResumeButton = "S" + episdoeDetailsCallbacksListRefined[i]
                                    .seasonNumber + ":E" + episdoeDetailsCallbacksListRefined[i]
                                    .episodeNumber
                                FirstSeasonNumber =
                                    episdoeDetailsCallbacksListRefined[i].seasonNumber ?: 0
                                play_resume_button_episodeID =
                                    episdoeDetailsCallbacksListRefined[i].id ?: ""
                                episodeURLToPlay = episdoeDetailsCallbacksListRefined[i].links
                                play_resume_button_containerExtension =
                                    episdoeDetailsCallbacksListRefined[i].containerExtension ?: ""
                                play_resume_button_episodeName =
                                    episdoeDetailsCallbacksListRefined[i].title ?: ""
                                play_resume_button_streamIcon =
                                    episdoeDetailsCallbacksListRefined[i].movieImage ?: ""
                                play_resume_button_seasonNumber =
                                    episdoeDetailsCallbacksListRefined[i].seasonNumber ?: FirstSeasonNumber

                                //  make calculation of total duration of video and its percentage from backend
                                val totalDurationByBackEnd: Float =
                                    (contiueWatchingMoviesModelArrayList[0].movieDuration ?: 0L).toFloat()

                                //  get current duration position
                                val currentDuration: Float =
                                    (contiueWatchingMoviesModelArrayList[0].movieElapsedTime ?: 0L)
                                        .toFloat()

                                // here get the percentage w.r.t to total duration what is current playing position
                                val percentage =
                                    Math.round(currentDuration / totalDurationByBackEnd * 100)
                                // get actual play back position exactly where to resume the video
                                play_resume_button_seek_time =
                                    TimeUnit.SECONDS.toMillis(contiueWatchingMoviesModelArrayList[0].movieElapsedTime ?: 0L)
                                        .toInt()

                                // For 900 of 3600 seconds the percentage is 25, the seek time
                                // 900000 ms and the bar is shown; 0 elapsed gives 0 and the bar is
                                // hidden.
                                showResumeButtonPB = if (percentage != 0) {
                                    "visible"
                                } else {
                                    "gone"
                                }
                                progress = percentage.toString()
                            }
                        }
                    }


                    var model: GetEpisdoeDetailsCallback? = null

                    // Only episodes of the current season go to singleSeasonEpisodes; a matching
                    // recent entry supplies elapsed time, duration and rounded percent.
                    if (episdoeDetailsCallbacksListRefined[i].seasonNumber == FirstSeasonNumber) {
                        model = episdoeDetailsCallbacksListRefined[i]
                        if (continueWatchingMoviesModelArrayListRecent.isNotEmpty()) {
                            for (j in continueWatchingMoviesModelArrayListRecent.indices) {

                                //set the elapsed time
                                if (episdoeDetailsCallbacksListRefined[i].id == continueWatchingMoviesModelArrayListRecent[j].id.toString()
                                ) {
                                    model?.elapsed_time =
                                        continueWatchingMoviesModelArrayListRecent[j].seriessElapsedTime

                                    val totalDurationByBackEnd: Float =
                                        (continueWatchingMoviesModelArrayListRecent[j].movieDuration ?: 0L).toFloat()

                                    //  get current duration position
                                    val currentDuration: Float =
                                        (continueWatchingMoviesModelArrayListRecent[j].movieElapsedTime ?: 0L)
                                            .toFloat()

                                    // here get the percentage w.r.t to total duration what is current playing position
                                    val percentage =
                                        Math.round(currentDuration / totalDurationByBackEnd * 100)

                                    //set episode duration and its watch percentage
                                    model?.duration_sec =
                                        continueWatchingMoviesModelArrayListRecent[j].movieDuration
                                            .toString()
                                    model?.episode_watched_percentage = percentage
                                    break
                                } else if (!defaultEpisodeSelected) {
                                    model?.elapsed_time =
                                        ""
                                    model?.episode_watched_percentage =
                                        0
                                }
                            }
                        } else if (!defaultEpisodeSelected) {
                            //set the elapsed time
                            model?.elapsed_time =
                                ""
                            model?.episode_watched_percentage =
                                0
                        }
                        if (model != null) singleSeasonEpisodes.add(model)
                    }
                }

                if (singleSeasonEpisodes.size > 0) {
                    // without a recently watched episode the play button starts the first episode of the season
                    if (!defaultEpisodeSelected) {
                        play_resume_button_episodeID = singleSeasonEpisodes[0].id ?: ""
                        episodeURLToPlay = singleSeasonEpisodes[0].links
                        play_resume_button_containerExtension =
                            singleSeasonEpisodes[0].containerExtension ?: ""
                        play_resume_button_episodeName = singleSeasonEpisodes[0].title ?: ""
                        play_resume_button_seek_time =
                            Common.parseIntZero(singleSeasonEpisodes[0].elapsed_time ?: "0")
                        play_resume_button_streamIcon = singleSeasonEpisodes[0].movieImage ?: ""
                        play_resume_button_seasonNumber =
                            singleSeasonEpisodes[0].seasonNumber ?: FirstSeasonNumber
                    }
                    // Both Common lists are given these instances, so later in-place changes are
                    // seen through Common.
                    Common.episodeList = episdoeDetailsCallbacksListRefined
                    Common.currentSeasonEpisodeList = singleSeasonEpisodes
                    isEpisodeListUpdated = true
                }
            }
        } catch (e: Exception) {

        }
        try {
            // Labels change only when the season list was rebuilt; a non-empty showResumeButton
            // replaces the S:E label.
            if (isEpisodeListUpdated) {
                if (showResumeButton.isNotEmpty()) {
                    binding?.tvSeasonEpisode?.text = showResumeButton
                }
                if (showResumeButtonPB.isNotEmpty()) {
                    if (showResumeButtonPB == "gone") {
                        binding?.pbButtonRecentWatch?.visibility = View.GONE
                    }
                    if (showResumeButtonPB == "visible") {
                        binding?.pbButtonRecentWatch?.visibility = View.VISIBLE
                    }
                }
                if (progress.isNotEmpty()) {
                    // A non-zero progress shows the bar and the Resume label; "0" shows Watch Now
                    // and hides a visible bar.
                    if (progress != "0") {
                        binding?.pbButtonRecentWatch?.progress = Common.parseIntZero(progress)
                        binding?.pbButtonRecentWatch?.visibility = View.VISIBLE
                        binding?.tvWatchNow?.text = resources.getString(R.string.small_resume)

                    } else {
                        binding?.tvWatchNow?.text = resources.getString(R.string.watch_now)
                        if (binding?.pbButtonRecentWatch?.visibility == View.VISIBLE) {
                            binding?.pbButtonRecentWatch?.progress = Common.parseIntZero(progress)
                            binding?.pbButtonRecentWatch?.visibility = View.GONE
                        }
                    }
                }
            }
//        set the adapter
            if (adapterEpisodes != null && binding?.rvEpisodes != null) {
                // At the top section focus stays on Watch Now. In a lower section the episode to
                // focus is the first one by default, or the one whose id matches the saved
                // currently playing video, otherwise 0, the value Ref.IntRef starts with.
                if (screenNumber == 0) {
                    binding?.clWatchNow?.requestFocus()
                    adapterEpisodes?.notifyDataSetChanged()
                } else {
                    adapterEpisodes?.notifyDataSetChanged()

                    if (isFirstEpisodeDefault) {
                        positionToSelect.element = 0
                    } else {
                        // The saved currently playing video id is matched against the ids of the
                        // rebuilt season list.
                        val currentlyPlayingVideoID = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO, "")
                        Common.currentSeasonEpisodeList?.let {
                            for (index in it.indices) {
                                val item = Common.currentSeasonEpisodeList?.get(index)
                                if (item?.id == currentlyPlayingVideoID) {
                                    positionToSelect.element = index
                                    break
                                }
                            }
                        }
                    }

                    // selectRecentEpisode adds its own 30 or 201 ms delay after this 200 ms one.
                    binding?.rvEpisodes?.postDelayed({
                        selectRecentEpisode(this, positionToSelect)
                    }, 200)
                }
            }
            // These two labels are set even when the season list was not rebuilt.
            binding?.tvSeasons?.text = resources.getString(R.string.season_number) + " " + FirstSeasonNumber
            binding?.tvEpisodes?.text = resources.getString(R.string.episodes) + " (" + singleSeasonEpisodes.size + ")"
        } catch (e: java.lang.Exception) {

        }
    }


    /**
     * Shows the episodes of seasonNumber, picked in the popup. The Watch Now target moves to the
     * last-watched episode when this series has one, even one in another season, and otherwise to
     * the first episode of the picked season.
     */
    @SuppressLint("SetTextI18n")
    fun updateSeason(seasonNumber: Int) {
        FirstSeasonNumber = seasonNumber
        binding?.tvSeasons?.text = resources.getString(R.string.season_number) + " " + seasonNumber
        singleSeasonEpisodes.clear()

        //check if particular series id is present in recent list
        val lastWatchedList: MutableList<ContinueWatchingMoviesSeriessClass> = ArrayList()
        var RecentAvailable = false
        // Finds the first last-watched entry of this series.
        if (AppConst.seriessRecentList != null && AppConst.seriessRecentList.size > 0) {
            for (i in AppConst.seriessRecentList.indices) {
                if (AppConst.seriessRecentList[i].seriessID == seriesID) {
                    if (AppConst.seriessRecentList[i].isLastWatched == "true") {
                        RecentAvailable = true
                        val movie = ContinueWatchingMoviesSeriessClass()
                        movie.seriessID = AppConst.seriessRecentList[i].seriessID
                        movie.episodeNumber = AppConst.seriessRecentList[i].episodeID
                        movie.id = AppConst.seriessRecentList[i].episodeID
                        movie.movieElapsedTime = AppConst.seriessRecentList[i].episodeElapsedTime
                        movie.movieDuration = AppConst.seriessRecentList[i].episodeTotalDuration
                        movie.seriessCover = AppConst.seriessRecentList[i].episodeThumbnail
                        movie.mainSeriessImage = AppConst.seriessRecentList[i].episodeThumbnail
                        movie.streamIcon = AppConst.seriessRecentList[i].episodeThumbnail
                        movie.movieImage = AppConst.seriessRecentList[i].episodeThumbnail
                        movie.recentlyWatchedStatus = AppConst.seriessRecentList[i].isLastWatched
                        movie.name = AppConst.seriessRecentList[i].episodeName
                        movie.seasonNumber =
                            Common.parseIntZero(AppConst.seriessRecentList[i].seasonNum)
                        movie.streamType = "series"
                        lastWatchedList.add(movie)
                        break
                    }
                }
            }
        }
        // Without one, the label shows the picked season's first episode, "S3:E1" for season 3.
        if (!RecentAvailable) {
            binding?.tvSeasonEpisode?.text = "S" + seasonNumber + ":E" + 1
            binding?.pbButtonRecentWatch?.visibility = View.GONE
        }
        // Every recent entry is converted so progress can be matched by episode id.
        val RecentMoviesList: MutableList<ContinueWatchingMoviesSeriessClass> = ArrayList()
        if (AppConst.seriessRecentList != null && AppConst.seriessRecentList.size > 0) {
            for (i in AppConst.seriessRecentList.indices) {
                val movie = ContinueWatchingMoviesSeriessClass()
                movie.seriessID = AppConst.seriessRecentList[i].seriessID
                movie.episodeNumber = AppConst.seriessRecentList[i].episodeID
                movie.id = AppConst.seriessRecentList[i].episodeID
                movie.movieElapsedTime = AppConst.seriessRecentList[i].episodeElapsedTime
                movie.seriessElapsedTime =
                    AppConst.seriessRecentList[i].episodeElapsedTime.toString()
                movie.movieDuration = AppConst.seriessRecentList[i].episodeTotalDuration
                movie.seriessDurationSec =
                    AppConst.seriessRecentList[i].episodeTotalDuration.toString()
                movie.seriessCover = AppConst.seriessRecentList[i].episodeThumbnail
                movie.mainSeriessImage = AppConst.seriessRecentList[i].episodeThumbnail
                movie.streamIcon = AppConst.seriessRecentList[i].episodeThumbnail
                movie.recentlyWatchedStatus = AppConst.seriessRecentList[i].isLastWatched
                movie.seasonNumber =
                    Common.parseIntZero(AppConst.seriessRecentList[i].seasonNum)
                movie.streamType = "series"

                RecentMoviesList.add(movie)
            }
        }
        for (i in episdoeDetailsCallbacksListRefined.indices) {
            // lastWatchedList is read only while RecentAvailable is true, and that flag is set
            // in the same step that adds its one entry, so index 0 always exists here. The id test
            // is not limited to the selected season, so the resume target can be an episode from
            // another season.
            if (RecentAvailable && episdoeDetailsCallbacksListRefined[i].id == lastWatchedList[0].id.toString()) {
                binding?.tvWatchNow?.text = resources.getString(R.string.small_resume)
                binding?.tvSeasonEpisode?.text =
                    "S" + episdoeDetailsCallbacksListRefined[i].seasonNumber + ":E" + episdoeDetailsCallbacksListRefined[i].episodeNumber
                binding?.tvSeasonEpisode?.visibility = View.VISIBLE
                try {
                    play_resume_button_episodeID = episdoeDetailsCallbacksListRefined[i].id ?: ""
                    episodeURLToPlay = episdoeDetailsCallbacksListRefined[i].links
                } catch (e: Exception) {
                }
                play_resume_button_containerExtension =
                    episdoeDetailsCallbacksListRefined[i].containerExtension!!
                play_resume_button_episodeName = episdoeDetailsCallbacksListRefined[i].title!!
                play_resume_button_streamIcon = episdoeDetailsCallbacksListRefined[i].movieImage!!
                play_resume_button_seasonNumber = episdoeDetailsCallbacksListRefined[i].seasonNumber!!
                var movieElapsedTime: Long = 0
                var movieDuration: Long = 0
                try {
                    movieElapsedTime = lastWatchedList[0].movieElapsedTime!!
                    movieDuration = lastWatchedList[0].movieDuration!!
                    play_resume_button_seek_time = TimeUnit.SECONDS.toMillis(
                        lastWatchedList[0].movieElapsedTime!!
                    ).toInt()
                } catch (e: java.lang.Exception) {
                }
                // Elapsed over duration as a percent: 1200 of 2400 gives 50. With both 0 it is
                // NaN, which rounds to 0 and hides a visible bar.
                val ff = movieElapsedTime.toFloat() / movieDuration * 100
                var percent = 0
                try {
                    percent = Math.round(ff)
                } catch (e: java.lang.Exception) {
                }
                if (percent != 0) {
                    binding?.pbButtonRecentWatch?.progress = percent
                    binding?.pbButtonRecentWatch?.visibility = View.VISIBLE
                } else if (binding?.pbButtonRecentWatch?.visibility == View.VISIBLE) {
                    binding?.pbButtonRecentWatch?.progress = percent
                    binding?.pbButtonRecentWatch?.visibility = View.GONE
                }
            }
            // Builds the picked season's list; progress comes from the first recent entry with the
            // same id.
            if (episdoeDetailsCallbacksListRefined[i].seasonNumber != null && episdoeDetailsCallbacksListRefined[i].seasonNumber == seasonNumber) {
                var episodewatchedpercentage = 0
                val episode: GetEpisdoeDetailsCallback = episdoeDetailsCallbacksListRefined[i]
                if (RecentMoviesList.isNotEmpty()) {
                    for (j in RecentMoviesList.indices) {
                        if (episdoeDetailsCallbacksListRefined[i].id == RecentMoviesList[j].id) {
                            episode.elapsed_time =
                                RecentMoviesList[j].seriessElapsedTime
                            var movieElapsedTime: Long = 0
                            var movieDuration: Long = 0
                            try {
                                movieElapsedTime = RecentMoviesList[j].movieElapsedTime!!
                                movieDuration = RecentMoviesList[j].movieDuration!!
                            } catch (e: java.lang.Exception) {
                            }
                            try {
                                val ff = movieElapsedTime.toFloat() / movieDuration * 100
                                episodewatchedpercentage = Math.round(ff)
                            } catch (e: java.lang.Exception) {
                            }
                            episode.duration_sec = RecentMoviesList[j].movieDuration.toString()
                            episode.episode_watched_percentage = episodewatchedpercentage
                            break
                        }
                        // Runs for each non-matching recent entry before a match when there is no
                        // last-watched episode, so an episode without a match ends with an empty
                        // elapsed time and 0 percent.
                        if (!RecentAvailable) {
                            episode.elapsed_time = ""
                            episode.episode_watched_percentage = 0
                        }
                    }
                } else if (!RecentAvailable) {
                    episode.elapsed_time = ""
                    episode.episode_watched_percentage = 0
                }
                singleSeasonEpisodes.add(episode)
            }
        }

        if (singleSeasonEpisodes.size > 0) {
            binding?.tvEpisodes?.text =
                resources.getString(R.string.episodes) + " (" + singleSeasonEpisodes.size + ")"

        }

        // Without a last-watched episode the first episode of the picked season becomes the Watch
        // Now target.
        if (!RecentAvailable) {
            if (singleSeasonEpisodes.size > 0) {

                try {
                    play_resume_button_episodeID = singleSeasonEpisodes[0].id ?: ""
                    episodeURLToPlay = singleSeasonEpisodes[0].links
                } catch (e: Exception) {
                }
                play_resume_button_containerExtension =
                    singleSeasonEpisodes[0].containerExtension ?: ""
                play_resume_button_episodeName = singleSeasonEpisodes[0].title ?: ""
                play_resume_button_seek_time =
                    Common.parseIntZero(singleSeasonEpisodes[0].elapsed_time ?: "0")
                play_resume_button_streamIcon = singleSeasonEpisodes[0].movieImage ?: ""
                play_resume_button_seasonNumber = singleSeasonEpisodes[0].seasonNumber ?: FirstSeasonNumber
            }
        }

        // These assignments keep the same list instances, so later changes to either list are seen
        // through Common.
        Common.episodeList =
            episdoeDetailsCallbacksListRefined
        Common.currentSeasonEpisodeList = singleSeasonEpisodes
        if (adapterEpisodes != null) {
            if (adapterEpisodes != null) adapterEpisodes!!.notifyDataSetChanged()

            binding?.rvEpisodes?.postDelayed(
                Runnable { // Refresh the episode list again after 500 ms
                    adapterEpisodes!!.notifyDataSetChanged()
                }, 500
            )
        }
    }

    /**
     * Day threshold the Watch Now handler compares the install-age day count against.
     */
    fun ux(): Int {
        return 0
    }


    /**
     * Scales the focused button up and tints its icons and text white; on focus loss
     * scales it back and restores the theme color.
     */
    inner class OnFocusChangeAccountListener : View.OnFocusChangeListener {
        /**
         * Private copies of the outer scale helpers with the same 300 ms ObjectAnimator behavior.
         */
        private fun performScaleXAnimation(progress: Float, targetView: View?) {
            val animatorScaleX = ObjectAnimator.ofFloat(targetView, "scaleX", progress)
            animatorScaleX.duration = 300
            animatorScaleX.start()
        }

        /**
         * Focused buttons scale to 1.12 and their icons and texts turn white with an SRC_IN tint;
         * buttons that lose focus return to scale 1 and the theme color. The view is identified by
         * its tag string, so the layout tags must match these three literals.
         */
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
            if (hasFocus) {
                performScaleXAnimation(1.12f, v)
                performScaleYAnimation(1.12f, v)
                if (v?.tag == "cl_watch_now") {
                    getBinding()?.tvSeasonEpisode?.setTextColor(
                        ResourcesCompat.getColor(resources, R.color.white, null)
                    )
                    getBinding()?.ivWatchNow?.setColorFilter(
                        ResourcesCompat.getColor(resources, R.color.white, null),
                        PorterDuff.Mode.SRC_IN
                    )
                    getBinding()?.tvWatchNow?.let {
                        // If the TextView uses marquee ellipsizing, isSelected lets it scroll
                        // while the button has focus.
                        it.isSelected = true
                        it.setTextColor(ResourcesCompat.getColor(it.resources, R.color.white, null))
                    }
                } else if (v?.tag == "cl_seasons") {
                    getBinding()?.ivSeasons?.setColorFilter(
                        ResourcesCompat.getColor(resources, R.color.white, null),
                        PorterDuff.Mode.SRC_IN
                    )
                    getBinding()?.ivSeasonsArrow?.setColorFilter(
                        ResourcesCompat.getColor(resources, R.color.white, null),
                        PorterDuff.Mode.SRC_IN
                    )
                    getBinding()?.tvSeasons?.let {
                        it.isSelected = true
                        it.setTextColor(ResourcesCompat.getColor(it.resources, R.color.white, null))
                    }
                } else if (v?.tag == "cl_add_to_fav") {
                    getBinding()?.tvAddToFav?.let {
                        it.isSelected = true
                        it.setTextColor(ResourcesCompat.getColor(it.resources, R.color.white, null))
                    }
                }
            } else {
                val color = Common.getColorAccordingToTheme(context, R.attr.blackAndWhiteText)
                performScaleXAnimation(1f, v)
                performScaleYAnimation(1f, v)
                if (v?.tag == "cl_watch_now") {
                    getBinding()?.tvSeasonEpisode?.setTextColor(color)
                    // setColorFilter with only a color uses PorterDuff SRC_ATOP, not the SRC_IN
                    // used when focus is gained.
                    getBinding()?.ivWatchNow?.setColorFilter(color)
                    getBinding()?.tvWatchNow?.let {
                        it.isSelected = false
                        it.setTextColor(color)
                    }
                } else if (v?.tag == "cl_seasons") {
                    getBinding()?.ivSeasons?.setColorFilter(color)
                    getBinding()?.ivSeasonsArrow?.setColorFilter(color)
                    getBinding()?.tvSeasons?.let {
                        it.isSelected = false
                        it.setTextColor(color)
                    }
                } else if (v?.tag == "cl_add_to_fav") {
                    getBinding()?.tvAddToFav?.let {
                        it.isSelected = false
                        it.setTextColor(color)
                    }
                }
            }
        }

        private fun performScaleYAnimation(progress: Float, targetView: View?) {
            val animatorScaleY = ObjectAnimator.ofFloat(targetView, "scaleY", progress)
            animatorScaleY.duration = 300
            animatorScaleY.start()
        }
    }
}

