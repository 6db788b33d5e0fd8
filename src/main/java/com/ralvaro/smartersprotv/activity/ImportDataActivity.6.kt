package com.ralvaro.smartersprotv.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.TimeAnimator
import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.databinding.ActivityImportDataBinding
import com.ralvaro.smartersprotv.databinding.LayoutNoContentInfoBinding
import com.ralvaro.smartersprotv.interfaces.PlayerApiInterface
import com.ralvaro.smartersprotv.interfaces.SearchMoviesInterface
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.interfaces.VodInterface
import com.ralvaro.smartersprotv.model.LiveStreamsDBModel
import com.ralvaro.smartersprotv.model.RecentMoviesInfoModel
import com.ralvaro.smartersprotv.model.SeriessDBModel
import com.ralvaro.smartersprotv.model.SeriessDBModelOneStream
import com.ralvaro.smartersprotv.model.VodStreamDBModelOneStream
import com.ralvaro.smartersprotv.utils.Common
import com.ralvaro.smartersprotv.utils.SmartersKeyUtils
import com.ralvaro.smartersprotv.utils.SmartersLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImportDataActivity : BaseActivity(), TimeAnimator.TimeListener, PlayerApiInterface,
    VodInterface, SeriessInterface, SearchMoviesInterface,SearchTVShowsInterface {

    private var mAnimator: TimeAnimator? = null
    /**
     * This is reset to 0 each time mAnimator is restarted after a stage completes.
     */
    private var mCurrentLevel = 0

    /**
     * -1 is the value before a user is known. It is passed as-is when storing series rows.
     */
    var userID = -1
    var liveStreamDBHandlerActivity: LiveStreamDBHandler? = null

    private var binding: ActivityImportDataBinding? = null

     lateinit var lastAddedMoviesListXtreamCodes: ArrayList<LiveStreamsDBModel>
     lateinit var lastAddedSeriessListXtreamCodes: ArrayList<SeriessDBModel>
     var currentSeriessInfoName: String? = null
     var currentSeriessInfoCover: String? = null
     var currentSeriessInfoPlot: String? = null
     var currentSeriessInfoCast: String? = null
     var currentSeriessInfoDirector: String? = null
     var currentSeriessInfoGenre: String? = null
     var currentSeriessReleaseDate: String? = null
     var currentSeriessInfoLastModified: String? = null
     var currentSeriessInfoRating: String? = null
     var currentSeriessInfoCategoryID: String? = null
     var currentSeriessInfoBackdrop: String? = null
     var currentSeriessInfoSeriessID: String? = null
     var currentSeriessNum =0

    lateinit var lastAddedMoviesListOneStream: ArrayList<VodStreamDBModelOneStream>
    lateinit var lastAddedSeriessListOneStream: ArrayList<SeriessDBModelOneStream>
    var currentSeriessInfoNameOneStream: String? = null
    var currentSeriessInfoCoverOneStream: String? = null
    var currentSeriessInfoPlotOneStream: String? = null
    var currentSeriessInfoCastOneStream: String? = null
    var currentSeriessInfoDirectorOneStream: String? = null
    var currentSeriessInfoGenreOneStream: String? = null
    var currentSeriessReleaseDateOneStream: String? = null
    var currentSeriessInfoLastModifiedOneStream: String? = null
    var currentSeriessInfoRatingOneStream: String? = null
    var currentSeriessInfoCategoryIDOneStream: String? = null
    var currentSeriessInfoBackdropOneStream: String? = null
    var currentSeriessInfoSeriessIDOneStream: String? = null
    var currentSeriessInfoTrailerOneStream: String? = null
    var currentSeriessInfoTmdbIDOneStream: String? = null
    var currentSeriessInfoEpisodeRuntimeOneStream: String? = null
    var currentSeriessNumOneStream =0

    lateinit var currentMovieURL: String

    /**
     * This is compared against "live", "movies" and "series". It is lateinit, so it must be
     * assigned before updateProgressBar runs or reading it throws.
     */
    private lateinit var currentlyCompletedLive_Movies_Seriess: String


    /**
     * This builds a series row with seasons set to 0 from the current Xtream-style fields and
     * stores it for userID. It then moves to the next queued series, or finishes when the queue is
     * empty.
     */
    private fun recordSeriesError(importDataActivity: ImportDataActivity) {
        try {

            val recentMoviesInfoModel = RecentMoviesInfoModel()
            recentMoviesInfoModel.setName(importDataActivity.currentSeriessInfoName)
            recentMoviesInfoModel.setDirector(importDataActivity.currentSeriessInfoDirector)
            recentMoviesInfoModel.setBackdropPath(importDataActivity.currentSeriessInfoBackdrop)
            recentMoviesInfoModel.setCast(importDataActivity.currentSeriessInfoCast)
            recentMoviesInfoModel.setStreamID(importDataActivity.currentSeriessInfoSeriessID.toString())
            recentMoviesInfoModel.setDescription(importDataActivity.currentSeriessInfoPlot)
            recentMoviesInfoModel.setGenre(importDataActivity.currentSeriessInfoGenre)
            recentMoviesInfoModel.setCategoryID(importDataActivity.currentSeriessInfoCategoryID)
            recentMoviesInfoModel.setReleaseDate(importDataActivity.currentSeriessReleaseDate)
            recentMoviesInfoModel.setRating(importDataActivity.currentSeriessInfoRating)
            recentMoviesInfoModel.setType("series")
            recentMoviesInfoModel.setUrl(importDataActivity.currentMovieURL)
            recentMoviesInfoModel.setSeasons(0)
            recentMoviesInfoModel.setCover(importDataActivity.currentSeriessInfoCover)
            recentMoviesInfoModel.setLastModified(importDataActivity.currentSeriessInfoLastModified)
            recentMoviesInfoModel.setNum(importDataActivity.currentSeriessNum)

            importDataActivity.liveStreamDBHandlerActivity?.addToRecentMoviesSeriessInfoTable(
                recentMoviesInfoModel,
                "user",
                importDataActivity.userID
            )

            if (importDataActivity.lastAddedSeriessListXtreamCodes.size > 0) {
                importDataActivity.getNextSeriessInfo()
            } else {
                importDataActivity.allSeriessInfoFetchedSuccessfully()
            }
        } catch (ignored: Exception) {
        }
    }


    /**
     * This is the same step as recordSeriesError but for the OneStream fields, with trailer, TMDB
     * id and runtime added. The row is stored without a user type or userID.
     */
    private fun recordSeriesErrorOneStream(importDataActivity: ImportDataActivity) {
        try {
            val recentMoviesInfoModel = RecentMoviesInfoModel()
            recentMoviesInfoModel.setName(importDataActivity.currentSeriessInfoNameOneStream)
            recentMoviesInfoModel.setDirector(importDataActivity.currentSeriessInfoDirectorOneStream)
            recentMoviesInfoModel.setBackdropPath(importDataActivity.currentSeriessInfoBackdropOneStream)
            recentMoviesInfoModel.setCast(importDataActivity.currentSeriessInfoCastOneStream)
            recentMoviesInfoModel.setStreamID(importDataActivity.currentSeriessInfoSeriessIDOneStream)
            recentMoviesInfoModel.setDescription(importDataActivity.currentSeriessInfoPlotOneStream)
            recentMoviesInfoModel.setGenre(importDataActivity.currentSeriessInfoGenreOneStream)
            recentMoviesInfoModel.setCategoryID(importDataActivity.currentSeriessInfoCategoryIDOneStream)
            recentMoviesInfoModel.setReleaseDate(importDataActivity.currentSeriessReleaseDateOneStream)
            recentMoviesInfoModel.setRating(importDataActivity.currentSeriessInfoRatingOneStream)
            recentMoviesInfoModel.setType("series")
            recentMoviesInfoModel.setSeasons(0)
            recentMoviesInfoModel.setCover(importDataActivity.currentSeriessInfoCoverOneStream)
            recentMoviesInfoModel.setYoutubeTrailer(importDataActivity.currentSeriessInfoTrailerOneStream)
            recentMoviesInfoModel.setLastModified(importDataActivity.currentSeriessInfoLastModifiedOneStream)
            recentMoviesInfoModel.setTmdbID(importDataActivity.currentSeriessInfoTmdbIDOneStream)
            recentMoviesInfoModel.setEpisodeRuntime(importDataActivity.currentSeriessInfoEpisodeRuntimeOneStream)
            recentMoviesInfoModel.setNum(importDataActivity.currentSeriessNumOneStream)

            importDataActivity.liveStreamDBHandlerActivity?.addToRecentMoviesSeriessInfoTableOneStream(
                recentMoviesInfoModel
            )

            if (importDataActivity.lastAddedSeriessListOneStream.size > 0) {
                importDataActivity.getNextSeriessInfoOneStream()
            } else {
                importDataActivity.allSeriessInfoFetchedSuccessfully()
            }
        } catch (ignore: Exception) {
        }
    }

    private fun showBackPressMessage() {
        Common.showToast(getContext(), "Please wait...")
    }



    /**
     * The shadow view is shown before the dialog to dim the screen behind it. The dialog cannot be
     * dismissed by back or an outside touch, so leaving it depends on its own button.
     */
    private fun showContentNotDownloadedDialog() {
        binding?.viewDialogShadow?.visibility = View.VISIBLE
        val customDialogNoContentAvailable = CustomDialogNoContentAvailable(this)
        customDialogNoContentAvailable.setCanceledOnTouchOutside(false)
        customDialogNoContentAvailable.setCancelable(false)
        customDialogNoContentAvailable.show()
    }


   class CustomDialogNoContentAvailable(private val mImportDataActivity: ImportDataActivity) :
        Dialog(mImportDataActivity), View.OnClickListener {
        private lateinit var bindingLayoutNoContentInfo: LayoutNoContentInfoBinding


        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            bindingLayoutNoContentInfo = LayoutNoContentInfoBinding.inflate(layoutInflater)
            val view: View = bindingLayoutNoContentInfo.root
            setContentView(view)

            Common.setFont(
                bindingLayoutNoContentInfo.homeBtn1,
                Common.setTypeface(mImportDataActivity, SmartersKeyUtils.googlesans_regular)
            )
            bindingLayoutNoContentInfo.homeBtn1.onFocusChangeListener =
                View.OnFocusChangeListener { view1, hasFocus ->
                    if (hasFocus) {
                        // On focus, the button returns to full scale, turns white and shows its
                        // highlight view. Losing focus resets the scale and hides the highlight.
                        view1.animate().scaleY(1.0f).scaleX(1.0f).setDuration(100).start()
                        binding1.homeBtn1.setTextColor(
                            view1.getResources().getColor(R.color.device_white_color)
                        )
                        binding1.viewHomeBtn.visibility = View.VISIBLE
                    } else {
                        view1.setScaleY(1f)
                        view1.clearAnimation()
                        view1.setScaleX(1f)
                        binding1.homeBtn1.setTextColor(view1.getResources().getColor(R.color.card_title))
                        binding1.viewHomeBtn.visibility = View.GONE
                    }
                }
            // Focus is requested so a remote or D-pad lands on the button as soon as the dialog
            // opens.
            bindingLayoutNoContentInfo.homeBtn1.requestFocus()
            bindingLayoutNoContentInfo.homeBtn1.setOnClickListener(this)

        }

       /**
        * This returns the lateinit binding, so it is valid only after onCreate has inflated the
        * layout.
        */
       private val binding1:LayoutNoContentInfoBinding
       get() {
           return bindingLayoutNoContentInfo
       }


        override fun onClick(v: View) {


          }

    }


    private fun startMoviesInfoRequest() {
        SmartersLog.e("dashboard", "called startMoviesInfoRequest()")
        // The fetch runs on IO and the list check runs back on Main, so the follow-up call starts
        // on the main thread.
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) { fetchMoviesInfo() }
            // The list is lateinit and is read only after the IO fetch returns, so fetchMoviesInfo
            // must assign it. An empty list starts no per-item chain and calls nothing further
            // here.
            if (lastAddedMoviesListXtreamCodes.size > 0) {
                getNextMoviesInfo()
            }
         }
    }

    private fun startMoviesInfoRequestOneStreamAPI() {
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) { fetchMoviesInfoOneStreamAPI() }
            // This has the same rule as the Xtream path: fetchMoviesInfoOneStreamAPI must assign
            // the list, and an empty result ends here.
            if (lastAddedMoviesListOneStream.size > 0) {
                getNextMoviesInfoOneStreamAPI()
            }
        }
    }



    private fun startSeriessInfoRequest() {
        SmartersLog.e("dashboard", "called  startSeriessInfoRequest()")
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) { fetchSeriessInfo() }
            // Unlike movies, an empty series list still moves on through proceedFromSeriessInfo.
            // Otherwise items are fetched one at a time, each step calling the next.
            if (lastAddedSeriessListXtreamCodes.size <= 0) {
                proceedFromSeriessInfo()
            } else {
                getNextSeriessInfo()
            }
        }
    }

    private fun startSeriessInfoRequestOneStream() {
        lifecycleScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) { fetchSeriessInfoOneStream() }
            // An empty OneStream series list moves straight on. A non-empty one starts the
            // per-item chain.
            if (lastAddedSeriessListOneStream.size <= 0) {
                proceedFromSeriessInfoOneStream()
            } else {
                getNextSeriessInfoOneStream()
            }
        }
    }


    private fun updateProgressBar(startValue: Int , endValue :Int) {
         val anim = ObjectAnimator.ofInt(
            binding?.pbImport, "progress",
            startValue, endValue
        )
        //Adding ValueAnimator.AnimatorUpdateListener to track changes
        anim.addUpdateListener { valueAnimator ->
            //Update TextView
            val animProgress = valueAnimator.animatedValue as Int
             // Progress runs on a 0 to 1000 scale, so integer division by 10 gives whole percent.
             // For example, 330 shows "33%" and 995 shows "99%".
             binding?.tvProgressPercent?.text = (animProgress / 10).toString() + "%"
        }
        // Each stage ends at a fixed point on the 1000 scale: live at 330, movies at 660, series
        // at 1000. The end listener is attached only when endValue is exactly that stage's end, so
        // intermediate updates never restart mAnimator.
        if(currentlyCompletedLive_Movies_Seriess == "live"){
            if(endValue == 330){
                anim.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // mAnimator is forced non-null here, so it must be created before any
                        // stage-ending animation finishes. The running check keeps an active
                        // TimeAnimator from being started twice.
                        if (!mAnimator!!.isRunning()) {
                            //the animation is finished, start over
                            mCurrentLevel = 0
                            mAnimator?.start()
                        }
                    }
                })
            }
        }else if(currentlyCompletedLive_Movies_Seriess == "movies"){
            if(endValue == 660){
                anim.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        if (!mAnimator!!.isRunning()) {
                            //the animation is finished, start over
                            mCurrentLevel = 0
                            mAnimator?.start()
                        }
                    }
                })
            }
        }else if(currentlyCompletedLive_Movies_Seriess == "series"){
            if(endValue == 1000){
                anim.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        if (!mAnimator!!.isRunning()) {
                            //the animation is finished, start over
                            mCurrentLevel = 0
                            mAnimator?.start()
                        }
                    }
                })
            }
        }
        // Each stage's bar animation lasts 1000 ms.
        anim.setDuration(1000)
        //Calling start method to begin animating
        anim.start()
    }


}
