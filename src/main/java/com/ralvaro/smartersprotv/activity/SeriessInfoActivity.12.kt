package com.ralvaro.smartersprotv.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintSet
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DatabaseReference
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.adapter.CastAndCrewAdapter
import com.ralvaro.smartersprotv.adapter.RelatedSeriessAdapter
import com.ralvaro.smartersprotv.adapter.SeriessEpisodesAdapter
import com.ralvaro.smartersprotv.adapter.SeriessSeasonsAdapter
import com.ralvaro.smartersprotv.databinding.ActivitySeriessInfoBinding
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.utils.Common
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

class SeriessInfoActivity : BaseActivity(), SearchTVShowsInterface, SeriessInterface {

    private var isOnCreateCalled = false

    // 0 -> All Four Buttons, 1 -> Episodes --- Seasons List
    // 2 -> Cast/Crew --- Seasons List
    // 3 -> Related Movies --- Seasons List
    var screenNumber = 0
    private val DpadPauseTime = 0
    private val DpadPauseTimeLeftRight=0
    private var DPADLastPressTimeVOD: Long = 0
    var constraintSetMain = ConstraintSet()
    var constraintSetEpisodes = ConstraintSet()
    var constraintSetCastAndCrew = ConstraintSet()
    var constraintSetRelatedMovies = ConstraintSet()
    var binding: ActivitySeriessInfoBinding? = null

    var adapterCastAndCrew: CastAndCrewAdapter? = null
    var adapterEpisodes: SeriessEpisodesAdapter? = null
    var adapterRelatedSeriess: RelatedSeriessAdapter? = null
    var adapterSeasons: SeriessSeasonsAdapter? = null

    var layoutManagerCastAndCrew: RecyclerView.LayoutManager? = null
    var layoutManagerEpisodes: RecyclerView.LayoutManager? = null
    var layoutManagerRelatedMovies: RecyclerView.LayoutManager? = null
    var layoutManagerSeasons: RecyclerView.LayoutManager? = null

    var df: DateFormat? = null
    var dt: Date? = null
    var fr: SimpleDateFormat? = null
    var elv: String? = null
    var fmw: String? = null
    var ukd: String? = null
    var unad: String? = null
    var ref: DatabaseReference? = null

    var episodeCover: String = ""

    private var isAllInfoLoaded = false
    private var hideCastsSection = false


    private var context: Context? = null

    /**
     * This receiver ignores every broadcast; it is kept so onDestroy has a receiver to unregister.
     */
    private val localBroadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
        }
    }


    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        // Until all info is loaded, every key is consumed here, including keys the branches below
        // would otherwise pass to super.
        if (!isAllInfoLoaded)
            return true
        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // DpadPauseTimeLeftRight is 0, so this is true only if the clock steps backwards;
                // left/right presses are effectively never throttled.
                if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTimeLeftRight) {
                    return true
                }
                // One timestamp is shared by all four directions, so a press in any direction
                // starts the pause window for the next press in any direction.
                DPADLastPressTimeVOD = System.currentTimeMillis()

                // On screen 0, left/right moves only among the top buttons, so the three lists are
                // made unfocusable first and the buttons focusable.
                if (screenNumber == 0) {
                    Common.blockFocus(binding?.rvCastAndCrew)
                    Common.blockFocus(binding?.rvRelatedSeriess)
                    Common.blockFocus(binding?.rvEpisodes)

                    Common.unBlockFocus(binding?.clWatchNow)
                    Common.unBlockFocus(binding?.clSeasons)
                    Common.unBlockFocus(binding?.clAddToFav)




                    // With LTR, right from Watch Now goes to Seasons, then to Add to Fav if
                    // Seasons is hidden. With RTL, focus stays put, but the key is still consumed.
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

                    // Add to Fav moves right only with RTL, trying Seasons first and then Watch
                    // Now.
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



                    // From Seasons, right reaches Watch Now with RTL and Add to Fav with LTR. If
                    // that target is hidden, the key is consumed with no move.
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
                // Reached when the screen is not 0 or the focused view is none of the three
                // buttons.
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


                    // Watch Trailer is handled for left but has no branch for right, so right from
                    // it falls through to super.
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
                if (System.currentTimeMillis() - DPADLastPressTimeVOD < DpadPauseTime) {
                    return true
                }
                DPADLastPressTimeVOD = System.currentTimeMillis()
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
                        // On screen 2, down is swallowed while the cast list has no adapter.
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
                // Up on screen 0 is not handled here and goes to super.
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





    override fun onResume() {
        super.onResume()
        Common.logFirebaseAnalytics("Seriess Info Screen", "SeriessInfoActivity")
        // When isOnCreateCalled is set, this resume only clears it. Any later resume runs the
        // refresh below.
        if (isOnCreateCalled) {
            isOnCreateCalled = false
        } else {
            // Applies to screens 2 and 3 (Cast/Crew and Related).
            if (screenNumber > 1) {
                if (binding?.rvRelatedSeriess?.adapter != null) {
                    // A missing adapter counts as 0 items, so an empty or unset list is skipped.
                    if (adapterRelatedSeriess?.itemCount ?: 0 > 0) {
                        adapterRelatedSeriess?.notifyDataSetChanged()

                        // The 270 ms delay gives the list time to rebind after
                        // notifyDataSetChanged. If position 0 is still not laid out, its holder is
                        // null and focus is left alone.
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
     * The cast section is flagged hidden on failure, but the title marquee starts either way.
     */
    override fun onFailed(message: String?) {
        hideCastsSection = true
        startMovieTitleMarquee()
    }

    override fun seriesError(isError: String?) {
        startMovieTitleMarquee()
    }

    override fun seriesErrorOneStream(isError: String?) {
        startMovieTitleMarquee()
    }


    override fun onDestroy() {
        try {
            // Any exception from unregistering is swallowed so super.onDestroy always runs.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localBroadcastReceiver!!)
        } catch (e: Exception) {

        }

        super.onDestroy()
    }

}
