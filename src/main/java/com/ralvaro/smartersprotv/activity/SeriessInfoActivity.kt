package com.ralvaro.smartersprotv.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.Animation
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DatabaseReference
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.adapter.CastAndCrewAdapter
import com.ralvaro.smartersprotv.adapter.RelatedSeriessAdapter
import com.ralvaro.smartersprotv.adapter.SeriessEpisodesAdapter
import com.ralvaro.smartersprotv.adapter.SeriessSeasonsAdapter
import com.ralvaro.smartersprotv.callback.GetEpisdoeDetailsCallback
import com.ralvaro.smartersprotv.callback.SeasonsDetailCallback
import com.ralvaro.smartersprotv.databinding.ActivitySeriessInfoBinding
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.model.SeriessDBModel
import com.ralvaro.smartersprotv.presenter.SearchTVShowsPresenter
import com.ralvaro.smartersprotv.presenter.SeriessPresenter
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import G1.Coil
import R1.ErrorResult
import R1.ImageRequest
import R1.SuccessResult
import S1.Scale
import X3.JsonElement
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONArray

class SeriessInfoActivity : BaseActivity(), SearchTVShowsInterface, SeriessInterface {
    var binding: ActivitySeriessInfoBinding? = null
    private var layoutManagerEpisodes: RecyclerView.LayoutManager? = null
    private var layoutManagerSeasons: RecyclerView.LayoutManager? = null
    private var layoutManagerCastAndCrew: RecyclerView.LayoutManager? = null
    private var layoutManagerRelatedMovies: RecyclerView.LayoutManager? = null
    private var adapterEpisodes: SeriessEpisodesAdapter? = null
    private var adapterSeasons: SeriessSeasonsAdapter? = null
    private var adapterCastAndCrew: CastAndCrewAdapter? = null
    private var adapterRelatedSeriess: RelatedSeriessAdapter? = null
    private var zoom_in_4: Animation? = null
    private var zoom_out_4: Animation? = null
    private var constraintSetMain = ConstraintSet()
    private var constraintSetEpisodes = ConstraintSet()
    private var constraintSetCastAndCrew = ConstraintSet()
    private var constraintSetRelatedMovies = ConstraintSet()
    private var streamType: String? = null
    var categoryID: String? = null
    private var num: String? = null
    private var title: String? = null
    private var cover: String? = null
    private var plot: String? = null
    private var genre: String? = null
    private var director: String? = null
    private var releaseDate: String? = null
    private var backdrop: String? = null
    private var elv: String? = null
    private var fmw: String? = null
    private var uk: String? = null
    private var ukd: String? = null
    private var una: String? = null
    private var unad: String? = null
    private var fr: SimpleDateFormat? = null
    private var df: DateFormat? = null
    private var dt: Date? = null
    private var jsonArrayBackdrop: JSONArray? = null
    private var jsonElementResponse: JsonElement? = null
    private var context: Context? = null
    private var loginPreferencesSharedPref: SharedPreferences? = null
    /**
     * Each broadcast refreshes the recently played episode info shown on this screen.
     */
    private val localBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            updateRecentlyPlayedSeriessEpisodeInfo()
        }
    }


    private var ref: DatabaseReference? = null


    private val DpadPauseTime = 300
    private val DpadPauseTimeLeftRight = 150
    private var DPADLastPressTimeVOD: Long = 0


    private var lastModified: String? = null
    private var popupWindow: PopupWindow? = null
    private var screenNumber = 0
    private var searchTVShowsPresenter: SearchTVShowsPresenter? = null
    private var videoQualityList = ArrayList<String>()
    private var audioChannelList = ArrayList<String>()
    private val singleSeasonEpisodes = ArrayList<GetEpisdoeDetailsCallback>()
    private val episdoeDetailsCallbacksList = ArrayList<GetEpisdoeDetailsCallback>()
    private val seasonsDetailCallbacks1 = ArrayList<SeasonsDetailCallback>()
    private var episdoeDetailsCallbacksListRefined = ArrayList<GetEpisdoeDetailsCallback>()
    private val seasonsArray = ArrayList<Int>()
    var relatedSeriessList = ArrayList<SeriessDBModel>()
    private var seriesPresenter: SeriessPresenter? = null

    private var tmdbID: String? = null
    private var seriesRating: String? = null
    private var episodeURLToPlay: String? = null
    private var episodeCover = ""
    private var userName = ""

    private var currentlySelectedSeasonIndex = 0
    private var FirstSeasonNumber = 0

    private var isOnCreateCalled = true
    private var rq = true
    private var currentAppType:String = ""
    private var oneStreamToken = ""
    private var isAllInfoLoaded = false

    private var play_resume_button_episodeID = ""
    private var play_resume_button_containerExtension = ""
    private var play_resume_button_episodeName = ""
    private var play_resume_button_streamIcon = ""
    private var play_resume_button_seasonNumber = 0
    private var play_resume_button_seek_time = 0

    private var hideCastsSection = false

    private var loginPreferencesSharedPref_billing_p: SharedPreferences? = null
    private var password = ""


    /**
     * Runs once the series details are in. It picks the title image or the text title, stops the
     * shimmer, marks the info as loaded, hides sections that got no data, and only then starts
     * loading related series.
     */
    private fun allSeriessInfoFetchedSuccessfully() {

        // An empty TMDB title path means there is no title artwork, so the plain text title is
        // shown in the else branch.
        if (tmdbMovieNameFilePathFinal.isNotEmpty()) {
            val seriesMovieNameURl = AppConst.TMDB_IMAGE_BASE_URL_SMALL + tmdbMovieNameFilePathFinal
            binding?.sliderMovieTitleImage?.let { imageView ->
                val imageLoader = Coil.imageLoader(imageView.context)
                val request = ImageRequest.Builder(imageView.context)
                    .data(seriesMovieNameURl)
                    .target(imageView)
                    .scale(Scale.FILL)
                    .crossfade(750)
                    .allowHardware(false)
                    .crossfadeEnabled(true)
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
                            // Visibility changes inside image callbacks are wrapped, so a callback
                            // that fires late cannot crash the screen.
                            try{
                                binding?.sliderMovieTitleImage?.visibility = View.VISIBLE
                            }catch (_:Exception){

                            }
                        }

                        override fun onError(
                            request: ImageRequest,
                            result: ErrorResult
                        ) {
                            super.onError(request, result)
                            try{
                                binding?.sliderMovieTitleImage?.visibility = View.GONE

                                binding?.tvMovieName?.visibility = View.VISIBLE
                                // The text title gets its selected state 1000 ms after it becomes
                                // visible, posted on the main looper.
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
            binding?.sliderMovieTitleImage?.visibility = View.GONE
            binding?.tvMovieName?.visibility = View.VISIBLE
            Handler(Looper.getMainLooper()).postDelayed({
                binding?.tvMovieName?.isSelected = true

            }, 1000)
        }

        binding?.shimmerLayout?.stopShimmer()
        binding?.shimmerLayout?.visibility = View.GONE
        showMovieInfoWithAnimation()
        isAllInfoLoaded = true
        // Slightly zoom the backdrop once the info is shown
        Handler(Looper.getMainLooper()).postDelayed({
            // The `!!` needs binding to still be set when this runs 350 ms later. Otherwise it
            // throws inside the posted runnable.
            performScaleXAnimation(1.1f, binding?.ivMovieBackdrop!!)
            performScaleYAnimation(1.1f, binding?.ivMovieBackdrop!!)

        }, 350)

        // A null episodes adapter means no episodes were loaded. The section is hidden, and the
        // shared `Common` lists are reset so no earlier series' episodes remain in them.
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

        // An empty season/episode label means there is nothing to resume. The `!!` throws if
        // binding or the label text is null.
        if (binding?.tvSeasonEpisode?.text?.isEmpty()!!) {
            binding?.tvSeasonEpisode?.visibility = View.GONE
            binding?.pbButtonRecentWatch?.visibility = View.GONE
        }

        // Related series are requested only after the main info is on screen.
        fetchRelatedSeriess()
    }


    /**
     * Sets the favourite icon and label by matching `seriesID` against `seriessID` in the shared
     * favourites list. An empty list always shows the "add" state. Any exception leaves the
     * current icon and label unchanged.
     */
    private fun checkFavoriteStatus() {

        try {
            // The flag is a string, so only the exact value "true" counts as a favourite.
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
     * Screen 0 closes the activity. Any higher screen number moves focus back to the top section
     * and resets to 0. A negative value does nothing.
     */
    private fun backPressed() {

        try {
            if (screenNumber == 0) {
                finish()

            } else if (screenNumber > 0) {
                // This must run before `screenNumber` is reset, since it handles the move from the
                // current section.
                screenNo1_dpadUP()

                screenNumber = 0

            }

        } catch (_: Exception) {
        }

    }
    /**
     * Stays empty unless a TMDB title image path is found, and then the text title is used
     * instead.
     */
    private var tmdbMovieNameFilePathFinal = ""
    private val series_cover = ""
    private var seriesID: String? = null
}
