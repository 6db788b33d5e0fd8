package com.ralvaro.smartersprotv.activity

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.PopupWindow
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.rubensousa.dpadrecyclerview.a_2
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.adapter.RelatedSeriessAdapter
import com.ralvaro.smartersprotv.adapter.SeriessSeasonsAdapter
import com.ralvaro.smartersprotv.databinding.ActivitySeriessInfoBinding
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.presenter.SearchTVShowsPresenter
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.jvm.internal.Ref

class SeriessInfoActivity : BaseActivity(), SearchTVShowsInterface, SeriessInterface {

    private var binding: ActivitySeriessInfoBinding? = null
    private var searchTVShowsPresenter: SearchTVShowsPresenter? = null
    private val seasonsArray: ArrayList<Int> = ArrayList()
    private var seriesID: String? = null
    private var categoryID: String? = null
    private var tmdbID: String? = null
    private var context: Context? = null
    private var rq = false
    private var isAllInfoLoaded = false
    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var loginPreferencesSharedPref_billing_p: SharedPreferences? = null

    private var currentlySelectedSeasonIndex = 0
    private var adapterSeasons: SeriessSeasonsAdapter? = null
    private var adapterRelatedSeriess: RelatedSeriessAdapter? = null
    private var ref: DatabaseReference? = null

    private lateinit var play_resume_button_episodeID: String
    private lateinit var play_resume_button_containerExtension: String
    private lateinit var play_resume_button_episodeName: String
    private var FirstSeasonNumber: Int = 0
    private var fr: SimpleDateFormat? = null
    private var df: DateFormat? = null
    private var dt : Date? = null
    private var uk: String? = null
    private var ukd: String? = null
    private var unad: String? = null
    private var una: String? = null
    private var episodeURLToPlay : String? = null

    private fun setSeasonsAdapter(rvSeasons: DpadRecyclerView?) {
        if (seasonsArray.isNotEmpty()) {
            val size = seasonsArray.size
            for (index in 0 until size) {
                val seasonNumber = seasonsArray[index]
                // The popup opens on FirstSeasonNumber's position. If that season is not in the
                // list, the index keeps its previous value, which starts at 0.
                if (seasonNumber != null && seasonNumber.equals(FirstSeasonNumber)) {
                    currentlySelectedSeasonIndex = index
                    break
                }
            }
        }
        adapterSeasons = SeriessSeasonsAdapter(this, seasonsArray)

        if (rvSeasons != null) {
            // Extra layout space at the end equals the list's own height, so seasons below the
            // visible area are laid out before they are scrolled to.
            rvSeasons.setExtraLayoutSpaceStrategy(object : ExtraLayoutSpaceStrategy {
                override fun calculateEndExtraLayoutSpace(state: RecyclerView.B_2): Int {
                    return rvSeasons.height
                }
            })
            val alignmentOffset = Common.convertPixeltoDp(0, this)
            rvSeasons.b0(a_2(a_2.b_2.MIN,
                alignmentOffset, 0.50F, true, false),true)
            val interpolator = LinearInterpolator()
            rvSeasons.setSmoothScrollBehavior(object : DpadRecyclerView.SmoothScrollBehavior {
                override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator {
                    return interpolator
                }
            })
            rvSeasons.setHasFixedSize(true)
            rvSeasons.Z(false, false)
            rvSeasons.adapter = adapterSeasons
            // This listener runs after every layout pass, not just the first. Each run hands over
            // the layout manager and re-selects the saved season.
            rvSeasons.Q(object : DpadRecyclerView.d_2 {
                override fun onLayoutCompleted(state: RecyclerView.B_2) {
                    setLayoutManagerSeasons(rvSeasons.layoutManager)

                    try {
                        // The 300 ms delay lets the list settle before the smooth selection runs.
                        // Any exception from posting is swallowed.
                        rvSeasons.postDelayed({
                            rvSeasons.setSelectedPositionSmooth(currentlySelectedSeasonIndex)
                        }, 300)
                    } catch (_: Exception) {}
                }
            })
        }
    }

    /**
     * Nothing happens until isAllInfoLoaded is true. The play_resume_button_* fields are lateinit,
     * and reading them before they are assigned throws UninitializedPropertyAccessException.
     */
    private fun setupClickListeners() {
        binding?.clWatchNow?.setOnClickListener {
            if (isAllInfoLoaded) {
                if (AppConst.k12ee43cdsaceew32ljhlk1312c3c2DQff) {
            // The !! throws if getBillingP returns null. When it returns false, the purchase
            // screen opens and nothing plays.
            if (Common.getBillingP(loginPreferencesSharedPref_billing_p)!!) {
                        // fr, dt and context are force-unwrapped, so this handler throws if any of
                        // them has not been set up yet.
                        val dateFormat = fr!!
                        val installDate = fr?.format(Date(cit(context!!)))
                        val currentDate = df?.format(dt!!)
                        if (df(dateFormat, installDate, currentDate) >= ux()) {

                            if (ukd != null && unad != null && uk != ukd && una != unad) {
                                rq = false
                            }
                        }

                        // Playback starts only while rq is true. This handler can clear rq but
                        // never sets it.
                        if (rq == true) {
                            Common.playWithPlayerSeriess(
                                context, "", play_resume_button_episodeID, "series",
                                play_resume_button_containerExtension, "0", play_resume_button_episodeName, null, episodeURLToPlay
                            )
                        }
            } else {
                startActivity(Intent(context, APPInPurchaseActivity::class.java))
            }

                } else {

                    val dateFormat = fr!!
                    val installDate = fr?.format(Date(cit(context!!)))
                    val currentDate = df?.format(dt!!)
                    if (df(dateFormat, installDate, currentDate) >= ux()) {

                        if (ukd != null && unad != null && (uk != ukd || una != unad)) {
                            rq = false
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
        binding?.clAddToFav?.setOnClickListener {
            // The notify flags are set before the toggle. Whether to add or delete depends on
            // whether seriesID is already in seriessFavouritesList. Both sides are compared as
            // strings, so a null seriesID compares as "null".
            addRemoveFavoriteButtonClicked("$seriesID")

            try {
                var favStatus = ""
                for (seriesInfo in AppConst.seriessFavouritesList) {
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
        binding?.clSeasons?.setOnClickListener {
            showSeasonsPopup()
        }
    }

    private fun showMovieInfoWithAnimation() {
        // Both views fade in from fully transparent over 350 ms.
        val animator1 = ObjectAnimator.ofFloat(binding?.clMovieInfo, "alpha", 0f, 1f)
        val animator2 = ObjectAnimator.ofFloat(binding?.rvCastAndCrew, "alpha", 0f, 1f)

        val animatorSet = AnimatorSet().apply {
            duration = 350
            playTogether(animator1, animator2)
        }
        animatorSet.start()
    }

    private var popupWindow: PopupWindow? = null
    private fun showSeasonsPopup() {
        // Inflate the popup layout
        val popupView = LayoutInflater.from(this).inflate(R.layout.show_seasons_popup, null)


        // A new PopupWindow is built on every call, and the field keeps only the latest one.
        popupWindow = PopupWindow(this).apply {
            contentView = popupView
        }
        popupWindow?.animationStyle = R.style.Animation
        popupWindow?.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow?.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Touch is not dispatched to the popup, but it takes focus so D-pad keys reach the seasons
        // list.
        popupWindow?.isTouchable = false
        popupWindow?.isFocusable = true

        val rvSeasons = popupView.findViewById<DpadRecyclerView>(R.id.rv_seasons)

        setSeasonsAdapter(rvSeasons)

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        // The top padding is half the screen height, so the first season starts mid-screen. For
        // example, 1080 px tall gives 540 px of padding.
        val padding = displayMetrics.heightPixels / 2

        popupWindow?.setBackgroundDrawable(null)
        rvSeasons.setPaddingRelative(0, padding, 0, 0)
        popupWindow?.showAtLocation(
            popupView, Gravity.CENTER, 0, 0
        )
    }

    private fun startMovieTitleMarquee() {
        // Without a TMDB id or a presenter, the image fetch is skipped and loading is finished
        // directly.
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
        // The episode list takes focus before the stored position is selected.
        binding?.rvEpisodes?.requestFocus()
        binding?.rvEpisodes?.setSelectedPosition(positionToSelect.element)
    }

    private fun updateRecentWatchedSeriessEpisode() {
            updateRecentWatchedProgressBar()
    }

    private fun updateRecentlyPlayedSeriessEpisodeInfo() {
        val mHandler = Handler(Looper.getMainLooper())
        // After 250 ms, FirstSeasonNumber is taken from the season saved for the currently playing
        // video. An empty saved value keeps the current FirstSeasonNumber.
        mHandler.postDelayed({
            if (AppConst.shouldSaveStreamInFirebaseAsPlayedMoreThan10Seconds) {
                val currentlyPlayingSeason: String? =
                    loginPreferencesSharedPref?.getString(AppConst.LOGIN_PREF_CURRENTLY_PLAYING_VIDEO_SEASON, "")
                // The !! throws if loginPreferencesSharedPref is null.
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

    fun addFavoriteIntoFirebaseRealtimeDatabase(streamId: String) {
        var rootNode = ""
        try {
            rootNode = Common.getFirebaseRootNodeAddress(context, AppConst.useMD5forFirebaseEncryption)
        } catch (_: Exception) {}
        try {
            val favoritesRef = ref?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                ?.child(AppConst.CHILD_PATH_SERIES)!!
            val map: MutableMap<String, Any> = HashMap()
            // The value is stored in whole seconds, for example 5999 ms becomes 5.
            map[streamId] = System.currentTimeMillis() / 1000
            favoritesRef.updateChildren(map, object : DatabaseReference.CompletionListener {
                override fun onComplete(error: DatabaseError?, databaseReference: DatabaseReference) {
                    // The button only switches to "remove" when the write was for the series shown
                    // on this screen.
                    if ("$seriesID" == streamId) {
                        binding?.ivAddToFav?.setImageResource(R.drawable.add_to_fav_heart)
                        binding?.tvAddToFav?.text = getString(R.string.remove_fav)
                    }
                    // The model is added to the cached list only when the list already has entries
                    // and does not yet contain this id. An empty list stays empty here.
                    if (AppConst.seriessFavouritesList.isNotEmpty()) {
                        val size = AppConst.seriessFavouritesList.size
                        var favStatus = ""
                        for (index in 0 until size) {
                            if (AppConst.seriessFavouritesList[index].seriessID == streamId) {
                                favStatus = "already_available"
                                break
                            }
                        }
                        if (favStatus == "") {
                            val seriesModel = Common.liveStreamDBHandler?.getSeriessStreamsWithSeriessId(streamId)
                            AppConst.seriessFavouritesList.add(seriesModel!!)
                        }
                        try {
                            adapterRelatedSeriess?.notifySingleStreamID(streamId)
                        } catch (_: Exception) {}
                    }
                }
            })
        } catch (_: Exception) {}
    }

    fun addRemoveFavoriteButtonClicked(streamId: String) {
        AppConst.shouldCheckFavoriteStatusInSeriess = true
        AppConst.shouldCheckFavoriteStatusOfSeriessInVODAllActPopUp = "true"
        // Each stream id is queued for notification at most once.
        if (AppConst.seriessStreamIDsToNotify.isEmpty() || !AppConst.seriessStreamIDsToNotify.contains(streamId)) {
            AppConst.seriessStreamIDsToNotify.add(streamId)
        }
        // Throws if categoryID is null.
        AppConst.seriessCategoryIDToNotify = categoryID!!
    }

    override fun atStart() {

    }

    public fun cit(context: Context): Long {
        try {
            // Returns the package's first install time in milliseconds, or 0L when the package
            // cannot be found.
            return getPackageInfoCompat(packageManager, context.getPackageName(), 0).firstInstallTime
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return 0L;
        }
    }

}
