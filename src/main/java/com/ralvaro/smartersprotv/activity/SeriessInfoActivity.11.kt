package com.ralvaro.smartersprotv.activity

import Q4.e_2
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Bundle
import android.transition.Fade
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.a_2
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.adapter.CastAndCrewAdapter
import com.ralvaro.smartersprotv.callback.SearchTMDBTVShowsCallback
import com.ralvaro.smartersprotv.callback.TMDBCastsCallback
import com.ralvaro.smartersprotv.callback.TMDBTVShowsInfoCallback
import com.ralvaro.smartersprotv.callback.TMDBTrailerCallback
import com.ralvaro.smartersprotv.databinding.ActivitySeriessInfoBinding
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.presenter.SearchTVShowsPresenter
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common

class SeriessInfoActivity(

) : BaseActivity(), SearchTVShowsInterface, SeriessInterface {
    private var binding: ActivitySeriessInfoBinding? = null
    private var context: Context? = null
    private lateinit var oneStreamToken: String
    private lateinit var currentAppType: String
    private var hideCastsSection = false
    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var loginPreferencesSharedPref_billing_p: SharedPreferences? = null
    private lateinit var userName: String
    private lateinit var password: String
    private var ref: DatabaseReference? = null
    private var adapterCastAndCrew: CastAndCrewAdapter? = null
    private var constraintSetMain: ConstraintSet = ConstraintSet()
    private var constraintSetEpisodes: ConstraintSet = ConstraintSet()
    private var constraintSetCastAndCrew: ConstraintSet = ConstraintSet()
    private var constraintSetRelatedMovies: ConstraintSet = ConstraintSet()
    private var searchTVShowsPresenter: SearchTVShowsPresenter? = null
    private var title: String? = null
    private var backdrop: String? = null
    private var unad: String? = null
    private var ukd: String? = null
    private var tmdbID: String? = null
    private var zoom_out_4: Animation? = null
    private var zoom_in_4: Animation? = null
    private lateinit var localBroadcastReceiver: BroadcastReceiver
    private var isOnCreateCalled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySeriessInfoBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        context = this



        isOnCreateCalled = true
        constraintSetMain.h(binding?.layout)
        constraintSetEpisodes.g(this, R.layout.activity_series_info_2)
        constraintSetCastAndCrew.g(this, R.layout.activity_series_info_3)
        constraintSetRelatedMovies.g(this, R.layout.activity_series_info_4)

        val fade = Fade()
        window.enterTransition = fade
        window.exitTransition = fade

        // Right-to-left locales use their own zoom animations.
        if (Common.isSelectedLocaleRTL(context)) {
            zoom_in_4 = AnimationUtils.loadAnimation(this, R.anim.zoom_in_4_rtl)
            zoom_out_4 = AnimationUtils.loadAnimation(this, R.anim.zoom_out_4_rtl)
        } else {
            zoom_in_4 = AnimationUtils.loadAnimation(this, R.anim.zoom_in_4)
            zoom_out_4 = AnimationUtils.loadAnimation(this, R.anim.zoom_out_4)
        }

        // The release date colour follows the night-mode setting rather than the resource
        // qualifiers.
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
        binding?.shimmerLayout?.d()

        loginPreferencesSharedPref =
            getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, MODE_PRIVATE)
        loginPreferencesSharedPref_billing_p =
            getSharedPreferences(AppConst.LOGIN_PREF_BILLING_P, MODE_PRIVATE)
        // A missing username or password is read as an empty string.
        userName = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_USERNAME, "")!!
        password = loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_PASSWORD, "")!!

        // If Firebase is unavailable, ref stays null.
        try {
            ref = FirebaseDatabase.getInstance().reference
        } catch (e: Exception) {
        }

        // get app type
        currentAppType = Common.getCurrentAPPType(this)?: AppConst.TYPE_API
        // oneStreamToken is lateinit and set only for the OneStream app type. Reading it under any
        // other type throws UninitializedPropertyAccessException.
        if (currentAppType == AppConst.TYPE_ONESTREAM_API) oneStreamToken = Common.getOneStreamToken(this)

        // Retrieve and apply intent data
        loadIntentsData()
        checkFavoriteStatus()
        initializeSeriessSeasonsRequest()
        initVerificationParams()
        setupClickListeners()

        // The three action buttons share one focus listener.
        val focusChangeListener = OnFocusChangeAccountListener()
        binding?.clWatchNow?.onFocusChangeListener =
            focusChangeListener
        binding?.clSeasons?.onFocusChangeListener =
            focusChangeListener
        binding?.clAddToFav?.onFocusChangeListener =
            focusChangeListener
        // Watch Now gets the initial focus.
        binding?.clWatchNow?.requestFocus()
        AppConst.shouldAnimateFragmentOnResume = false

        handleBackPress()
        // localBroadcastReceiver is lateinit. One of the calls above must assign it, or this
        // registration throws.
        LocalBroadcastManager.getInstance(this).registerReceiver(localBroadcastReceiver,
            IntentFilter(AppConst.ACTION_UPDATE_RECENTLY_PLAYED_EPISODE_INFO)
        )
    }

    /**
     * A single search result is taken as the show without checking its title. Several results are
     * matched against the title. No result, or any failure, hides the cast section and starts the
     * title marquee straight away.
     */
    override fun getTVShowsInfo(data: SearchTMDBTVShowsCallback?) {
        var id = ""
        try {
            // With exactly one result its id goes straight to the cast request and is kept in
            // tmdbID, so the title match below is skipped.
            if (data?.totalResults != null && data.totalResults == 1 && data.results != null && data.results!![0] != null) {
                val showId = data.results?.get(0)?.id
                searchTVShowsPresenter?.getTVShowsCast(showId!!)
                tmdbID = showId.toString()
                return
            }
            // At this point totalResults is 0 or 1, or the list is missing, so there is nothing to
            // match.
            if (data?.totalResults == null || data.totalResults!! <= 1 || data.results == null) {
                hideCastsSection = true
                startMovieTitleMarquee()
                return
            }
            // The first result whose name or originalName equals the title wins. The check is
            // case-sensitive, because ignoreCase is false.
            for (index in 0 until data.results!!.size) {
                if (data.results!![index]?.name.equals(title, false) || data.results!![index]?.originalName.equals(title, false)) {
                    id = data.results!![index]?.id.toString()
                    break
                }
            }
            // An empty id means no result matched the title.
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
            // tmdbID is set before the Int conversion, so it keeps the matched id even if toInt
            // throws and no cast request is sent.
            tmdbID = id
            searchTVShowsPresenter?.getTVShowsCast(id.toInt())
        } catch (e: Exception) {
        }
    }

    override fun getTVShowCasts(data: TMDBCastsCallback?) {
        try {
            if (data?.cast != null) {
                if (data.cast!!.size > 0) {
                    adapterCastAndCrew =
                        CastAndCrewAdapter(data.cast!!, context, true, backdrop!!)
                    if (binding?.rvCastAndCrew != null) {
                        binding?.rvCastAndCrew?.setExtraLayoutSpaceStrategy(object :
                            e_2 {
                            override fun calculateEndExtraLayoutSpace(state: RecyclerView.B_2): Int {
                                return 0
                            }

                            override fun calculateStartExtraLayoutSpace(state: RecyclerView.B_2): Int {
                                // Extra layout space of half the list width is reserved only at
                                // the start, so items before the focused one stay laid out. The
                                // end gets none.
                                return binding?.rvCastAndCrew!!.width / 2
                            }
                        })
                        val verticalMargin = Common.convertPixeltoDp(35, this)
                        val pivotPoint = a_2.b_2.MIN
                        val alignmentStrategy =
                            a_2(pivotPoint, verticalMargin, 0.45F, true, false)
                        binding?.rvCastAndCrew?.b0(alignmentStrategy, true)

                        val interpolator = LinearInterpolator()
                        binding?.rvCastAndCrew?.setSmoothScrollBehavior(
                            object : DpadRecyclerView.SmoothScrollByBehavior {
                                override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                                    // UNDEFINED_DURATION lets RecyclerView derive the scroll
                                    // duration from the distance. Only the interpolator is
                                    // replaced, with a linear one.
                                    return RecyclerView.UNDEFINED_DURATION
                                }

                                override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                                    return interpolator
                                }
                            }
                        )
                        binding?.rvCastAndCrew?.setHasFixedSize(true)
                        binding?.rvCastAndCrew?.Z(false, false)
                        binding?.rvCastAndCrew?.setAdapter(adapterCastAndCrew)
                        binding?.rvCastAndCrew?.Q(object : DpadRecyclerView.d_2 {
                            override fun onLayoutCompleted(state: RecyclerView.B_2) {
                                // The layout manager is handed over again after every completed
                                // layout, not only the first.
                                setLayoutManagerCastAndCrew(binding?.rvCastAndCrew?.getLayoutManager())
                            }
                        })
                    }
                }
            }
        } catch (e: Exception) {
        }
        // The marquee starts whether or not the cast list was filled. An empty cast, a null
        // backdrop or any other failure above leaves the list without an adapter.
        startMovieTitleMarquee()
    }

    /**
     * Genre, director and trailer results are ignored on this screen.
     */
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

    fun hideShadowBehindDialog() {
        binding?.viewDialogShadow?.visibility = View.GONE
    }
}
