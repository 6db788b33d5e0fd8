/*
 * Adapter that binds a list of series to poster cards, locks the ones whose category is in the
 * adult category list and opens a long-press action popup. Each bound card shows a poster loaded
 * with Coil, a rating, a favourite mark and, when unlocked, a secondary title that stays visible
 * until the poster loads. Focus lifts a card after a short delay and later selects its title, and
 * both steps run on two handlers that all cards share. A click opens SeriessInfoActivity for an
 * unlocked series, or for a locked one a password dialog whose submit callback opens the position
 * stored in currentlySelectedPosition. The popup stores its row views in adapter fields, which its
 * focus listener reads to recolour the focused row.
 */
package com.ralvaro.smartersprotv.adapter

import coil.Coil
import coil.dispose
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.size.Scale

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView

import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.activity.SeriessInfoActivity
import com.ralvaro.smartersprotv.callback.CustomKeyboardCallbackListener
import com.ralvaro.smartersprotv.model.SeriessDBModel
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common

/**
 * Reads seriesList only by position and never changes it. lifecycleScope is only handed on to the
 * password dialog. The adapter implements CustomKeyboardCallbackListener so that it can pass
 * itself to that dialog as its callback.
 */
class RelatedSeriessAdapter(
    private val context: Context,
    private val seriesList: ArrayList<SeriessDBModel>,
    private val loginSharedPrefs: SharedPreferences?,
    private val lifecycleScope: LifecycleCoroutineScope
) : RecyclerView.Adapter<RelatedSeriessAdapter.ViewHolder>(),
    CustomKeyboardCallbackListener {

    /**
     * Runs the 1000 ms title selection that follows a lift. Both handlers are shared by every
     * card, so any focus change clears pending work for all of them.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Runs the delayed 200 ms lift of a focused card.
     */
    private val handlerGetBitmap: Handler = Handler(Looper.getMainLooper())

    /**
     * Stays -1 until the first click or long press. Every path that opens the password dialog sets
     * it first, so onSubmitButtonPressed receives a bound position.
     */
    private var currentlySelectedPosition: Int = -1
    /**
     * Holds only the newest popup. Each long press replaces it with a new instance.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * The eight row views below are assigned in showAddToFavPopup and read by
     * OnFocusChangeAccountListenerPopup, so recolouring always targets the rows of the latest
     * popup. They stay null until the first popup opens, and the ?. calls then do nothing.
     */
    private var tv_watch_now: TextView? = null
    private var tv_watch_trailer: TextView? = null
    private var tv_add_to_fav: TextView? = null
    private var tv_view_details: TextView? = null
    private var iv_watch_now: ImageView? = null
    private var iv_watch_trailer: ImageView? = null
    private var iv_add_to_fav: ImageView? = null
    private var iv_view_details: ImageView? = null

    /**
     * Focus listener for one bound card. It captures the holder's views when it is built, so it
     * must be rebuilt on each bind, and onBindViewHolder does this.
     */
    inner class OnFocusChangeAccountListener(viewHolder: ViewHolder) :
        View.OnFocusChangeListener {
        private val view: View = viewHolder.rlOuter
        private val tvMovieName: TextView = viewHolder.tvMovieName
        private val cardView: CardView = viewHolder.cardView
        private val iv_playlist_icon: ImageView = viewHolder.iv_playlist_icon


        /**
         * Animates translationY over 200 ms to the given absolute offset, starting
         * from the current offset.
         */
        private fun performTranslationYAnimation(translationY: Float) {
            val anim =
                ObjectAnimator.ofFloat(view, "translationY", translationY).setDuration(200)
            anim.start()
        }

        @SuppressLint("ResourceType")
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            try {
                // A null token removes every pending callback and message on the handler. A card
                // that loses focus before its delay ends therefore never lifts or selects its
                // title.
                handler.removeCallbacksAndMessages(null)
            } catch (_: Exception) {

            }
            try {
                handlerGetBitmap.removeCallbacksAndMessages(null)
            } catch (_: Exception) {

            }
            // The lift waits 200 ms. If the user scrolls across three cards within 200 ms, each
            // new focus change clears the earlier posts, so only the last card lifts.
            if (hasFocus) {
                handlerGetBitmap.postDelayed({
                    performTranslationYAnimation(
                        context.resources.getDimensionPixelSize(
                            R.dimen.h
                        ).toFloat()
                    )
                        // Posted from inside the lift callback, so the title becomes selected 1200
                        // ms after focus arrives, and only if focus stayed that long.
                        handler.postDelayed({
                            try {
                                tvMovieName.isSelected = true
                            } catch (_: Exception) {
                            }
                        }, 1000)
                },200)
            } else {
                // Focus loss animates back at once, with no delay. It settles at a 1 px offset
                // rather than 0.
                performTranslationYAnimation(1f)
            }
        }
    }


    /**
     * One instance serves all four popup rows and tells them apart by view id. A view with any
     * other id still scales but is not recoloured.
     */
    inner class OnFocusChangeAccountListenerPopup : View.OnFocusChangeListener {

        /**
         * Both scale helpers run over 300 ms and start from the view's current scale, so a quick
         * focus toggle reverses smoothly from mid-animation.
         */
        private fun performScaleXAnimation(scaleX: Float, view: View) {
            val anim = ObjectAnimator.ofFloat(view, "scaleX", scaleX).setDuration(300)
            anim.start()
        }

        private fun performScaleYAnimation(scaleY: Float, view: View) {
            val anim = ObjectAnimator.ofFloat(view, "scaleY", scaleY).setDuration(300)
            anim.start()
        }

        override fun onFocusChange(view: View, hasFocus: Boolean) {
            // SRC_IN tints the icon with white and keeps its alpha, and the row's text turns white
            // to match.
            if (hasFocus) {
                if (view!!.id ==
                    R.id.cl_watch_now
                ) {
                    iv_watch_now?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_watch_now?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        )
                    )
                } else if (view.id == R.id.cl_watch_trailer
                ) {
                    iv_watch_trailer?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_watch_trailer?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        )
                    )
                } else if (view.id == R.id.cl_add_to_fav
                ) {
                    iv_add_to_fav?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_add_to_fav?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        )
                    )
                } else if (view.id == R.id.cl_view_details
                ) {
                    iv_view_details?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_view_details?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.white,
                            null
                        )
                    )
                }
                // Scales the focused row by 15 %, so a row 200 px wide appears 230 px wide.
                performScaleXAnimation(1.15f, view)
                performScaleYAnimation(1.15f, view)
            } else {
                // On blur, the icon and text go back to text_color_add_to_fav_popup.
                if (view!!.id ==
                    R.id.cl_watch_now
                ) {
                    iv_watch_now?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_watch_now?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        )
                    )
                } else if (view.id == R.id.cl_watch_trailer
                ) {
                    iv_watch_trailer?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_watch_trailer?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        )
                    )
                } else if (view.id == R.id.cl_add_to_fav
                ) {
                    iv_add_to_fav?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_add_to_fav?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        )
                    )
                } else if (view.id == R.id.cl_view_details
                ) {
                    iv_view_details?.setColorFilter(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        ), PorterDuff.Mode.SRC_IN
                    )
                    tv_view_details?.setTextColor(
                        ResourcesCompat.getColor(
                            context.resources,
                            R.color.text_color_add_to_fav_popup,
                            null
                        )
                    )
                }
                // Returns the row to its normal size. This runs for any view id, as the grow step
                // does.
                performScaleXAnimation(1f, view)
                performScaleYAnimation(1f, view)
            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the item view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.poster_sub, parent, false)
        return ViewHolder(view)
    }

    /**
     * Every visibility is set in both branches because holders are recycled, and a stale lock or
     * title from another series would otherwise remain. isSeriesBlocked is captured by the image
     * listener and by the click listeners created below.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // An empty adult list skips the check, and isSeriesBlocked stays false.
        val adultCategoryListAvailable = AppConst.adultCategoryIDList.isNotEmpty()
        var isSeriesBlocked = false

        if (adultCategoryListAvailable) {
            // The loop stops at the first match, so only whether "block" is present matters. With
            // three ids and a match on the second, the list is ["unblock", "block"]. == on
            // nullable strings also counts a null category on both sides as a match.
            val blockStatusList = ArrayList<String>()
            for (i in 0 until AppConst.adultCategoryIDList.size) {
                val adultBlockContentModel = AppConst.adultCategoryIDList[i]
                if (adultBlockContentModel?.categoryID == seriesList[position]?.categoryId) {
                    blockStatusList.add("block")
                    break
                } else {
                    blockStatusList.add("unblock")
                }
            }

            if (blockStatusList.contains("block")) {
                holder.shadowTop?.visibility = View.VISIBLE
                holder.containerLock?.visibility = View.VISIBLE
                isSeriesBlocked = true
            } else {
                holder.shadowTop?.visibility = View.GONE
                holder.containerLock?.visibility = View.GONE
                isSeriesBlocked = false
            }
        } else {
            holder.shadowTop?.visibility = View.GONE
            holder.containerLock?.visibility = View.GONE
        }

        val image = seriesList[position]?.cover
        val movieName = seriesList[position]?.name
        // The main title is always set. The secondary title is cleared for locked series.
        holder.tvMovieName.text = movieName

        if (isSeriesBlocked) {
            holder.tvMovieNameSecondary?.text = ""
            holder.tvMovieNameSecondary?.visibility = View.GONE
        } else {
            holder.tvMovieNameSecondary?.visibility = View.VISIBLE
            holder.tvMovieNameSecondary?.text = seriesList[position]?.name
        }
        // A null id becomes "", which matches a favourite only if that entry's id is also "".
        val seriesID = seriesList[position]?.seriessID ?: ""

        var seriesAvailableForFavorites = ""
        try {
            // A rating is shown only when it is non-empty and not exactly "0". A single character
            // gets ".0" added, so "7" becomes "7.0", while "7.5" and "10" stay as they are. "0.0"
            // still shows. INVISIBLE keeps the rating's layout space.
            if (seriesList[position]?.rating != null && seriesList[position]?.rating!!.isNotEmpty() && seriesList[position]?.rating != "0") {
                holder.tvRating.text =
                    if (seriesList[position]?.rating != null) {
                        if (seriesList[position]?.rating!!.length == 1) {
                            "${seriesList[position]?.rating}.0"
                        } else {
                            seriesList[position]?.rating
                        }
                    } else {
                        seriesList[position]?.rating
                    }
                holder.tvRating.visibility = View.VISIBLE
            } else {
                holder.tvRating.visibility = View.INVISIBLE
            }

        } catch (_: Exception) {
        }

        try {
            if (!isSeriesBlocked) {
                // The same drawable serves as placeholder, error and fallback, and Coil uses the
                // fallback when image is null. allowHardware(false) requests software bitmaps, and
                // the crossfade lasts 750 ms.
                Coil.imageLoader(holder.iv_playlist_icon.context).enqueue(
                    ImageRequest.Builder(holder.iv_playlist_icon.context)
                        .data(image)
                        .placeholder(R.drawable.bg_poster_loading_failed)
                        .error(R.drawable.bg_poster_loading_failed)
                        .fallback(R.drawable.bg_poster_loading_failed)
                        .scale(Scale.FILL)
                        .crossfade(750)
                        .allowHardware(false)
                        .allowRgb565(true)
                        .target(holder.iv_playlist_icon)
                        .listener(object : ImageRequest.Listener {
                            override fun onCancel(request: ImageRequest) {
                                super.onCancel(request)
                            }

                            override fun onError(
                                request: ImageRequest,
                                result: ErrorResult
                            ) {
                                super.onError(request, result)

                                // The secondary title, made visible during binding, stays over a
                                // failed poster. onSuccess hides it once a real poster arrives.
                                try {
                                    if (!isSeriesBlocked) {
                                        holder.tvMovieNameSecondary?.visibility = View.VISIBLE
                                    }
                                } catch (_: Exception) {
                                }
                            }

                            override fun onStart(request: ImageRequest) {
                                super.onStart(request)
                            }

                            override fun onSuccess(
                                request: ImageRequest,
                                result: SuccessResult
                            ) {
                                super.onSuccess(request, result)

                                try {
                                    if (!isSeriesBlocked) {
                                        holder.tvMovieNameSecondary?.visibility = View.GONE
                                    }
                                } catch (_: Exception) {
                                }
                            }
                        })
                        .build()
                )
            } else {
                // Locked series show no text title on the poster, only the lock views.
                holder.tvMovieNameSecondary?.visibility = View.GONE
                // A recycled holder may still show, or be loading, another series' poster.
                holder.iv_playlist_icon.dispose()
                holder.iv_playlist_icon.setImageDrawable(null)
            }

        } catch (_: Exception) {
        }

        // The loop stops on a match with "available", and otherwise ends "not_available". An empty
        // favourites list leaves the value "", which also hides the favourite icon.
        for (item in AppConst.seriessFavouritesList) {
            if (item.seriessID == seriesID) {
                seriesAvailableForFavorites = "available"
                break
            } else {
                seriesAvailableForFavorites = "not_available"
            }
        }

        if (seriesAvailableForFavorites == "available") {
            holder.ivFavorite?.visibility = View.VISIBLE
        } else {
            holder.ivFavorite?.visibility = View.GONE
        }

        // position is captured at bind time. It is stored before branching, so a later password
        // submit opens this series.
        holder.rlOuter.setOnClickListener {
            currentlySelectedPosition = position
            if (!isSeriesBlocked) {
                proceedToSeriessInfoActivity(position)
            } else {
                showPasswordDialog()
            }
        }

        // The !! on categoryId and name throws when either of them is null. The catch then
        // falls through to false, so no popup opens and the long press is not consumed.
        holder.rlOuter.setOnLongClickListener {
            try {
                currentlySelectedPosition = position
                showAddToFavPopup(
                    seriesID,
                    seriesList[position]?.categoryId!!,
                    position,
                    seriesList[position]?.cover,
                    seriesList[position]?.name!!,
                    holder,
                    isSeriesBlocked
                )
                return@setOnLongClickListener true
            } catch (_: Exception) {
            }
            false
        }

        // Replaces the listener from any earlier bind of this holder.
        holder.rlOuter.onFocusChangeListener = OnFocusChangeAccountListener(holder)
    }

    override fun getItemCount(): Int {
        return seriesList.size
    }

    /**
     * Scans in list order and rebinds only the first item whose id matches. If no item matches,
     * nothing is refreshed.
     */
    fun notifySingleStreamID(streamID: String) {
        for (i in 0 until seriesList.size) {
            if (seriesList[i]?.seriessID == streamID) {
                notifyItemChanged(i)
                break
            }
        }
    }

    /**
     * Views are looked up once per inflated item and reused across binds. The as cast on the
     * secondary title throws if the layout lacks that view.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_playlist_icon: ImageView = itemView.findViewById(R.id.iv_playlist_icon)
        var rlOuter: ConstraintLayout = itemView.findViewById(R.id.rl_outer)
        var cardView: CardView = itemView.findViewById(R.id.cardView)
        var tvMovieName: TextView = itemView.findViewById(R.id.tv_movie_name)
        var tvRating: TextView = itemView.findViewById(R.id.tv_rating)
        var tvMovieNameSecondary: TextView? = itemView.findViewById<View>(R.id.tv_movie_name_secondary) as TextView
        var ivFavorite: ImageView? = itemView.findViewById(R.id.iv_add_to_fav)
        var shadowTop: View? = itemView.findViewById(R.id.shadow_top)
        var containerLock: LinearLayout? = itemView.findViewById(R.id.container_lock)
    }

    /**
     * Reached through the listener this adapter passes to Common.showPasswordDialog. It opens the
     * position stored by the last click or long press.
     */
    override fun onSubmitButtonPressed() {
        proceedToSeriessInfoActivity(currentlySelectedPosition)
    }

    /**
     * Cancelling leaves currentlySelectedPosition unchanged, so a later submit opens the same
     * item.
     */
    override fun onCancelButtonPressed() {
    }

    /**
     * Two AppConst setters run before the intent is built. The !! on categoryId throws before any
     * activity starts. Calling toString on a null seriessID passes the text "null" as the seriesID
     * extra.
     */
    private fun proceedToSeriessInfoActivity(
        position: Int
    ) {
        AppConst.setSeriessFragmentResumedFrom("")
        AppConst.setSeriessCategoryIDToNotify(seriesList[position]?.categoryId!!)
        val intent = Intent(context, SeriessInfoActivity::class.java)
        intent.putExtra("num", seriesList[position]?.num)
        intent.putExtra("name", seriesList[position]?.name)
        intent.putExtra("streamType", seriesList[position]?.streamType)
        intent.putExtra("seriesID", seriesList[position]?.seriessID.toString())
        intent.putExtra("cover", seriesList[position]?.cover)
        intent.putExtra("plot", seriesList[position]?.plot)
        intent.putExtra("cast", seriesList[position]?.cast)
        intent.putExtra("director", seriesList[position]?.director)
        intent.putExtra("genre", seriesList[position]?.genre)
        intent.putExtra("releaseDate", seriesList[position]?.releaseDate)
        intent.putExtra("lastModified", seriesList[position]?.last_modified)
        intent.putExtra("rating", seriesList[position]?.rating)
        intent.putExtra("categoryID", seriesList[position]?.categoryId)
        intent.putExtra("youtubeTrailer", seriesList[position]?.youTubeTrailer)
        intent.putExtra("backdrop", seriesList[position]?.backdrop)
        intent.putExtra("tmdbID", seriesList[position]?.tmdbID)
        context.startActivity(intent)
    }

    /**
     * Builds a new popup and a new set of row views on every call. The isSeriesBlocked and
     * position values come from the long-press listener of the bound card.
     */
    private fun showAddToFavPopup(
        seriesID: String,
        categoryID: String,
        position: Int,
        image: String?,
        movieName: String,
        holder: ViewHolder,
        isSeriesBlocked: Boolean
    ) {
        // A null root means the layout's root params are ignored. The popup sets its own size
        // below.
        val customView = LayoutInflater.from(context).inflate(R.layout.show_add_to_fav_popup, null)

        // Create the popup window
        popupWindow = PopupWindow(context).apply {
            contentView = customView
        }
        // MATCH_PARENT in both directions fills the screen. Setting isTouchable to false stops
        // touches from reaching the rows. isFocusable lets the popup take key focus, so D-pad
        // navigation moves between its rows.
        popupWindow?.animationStyle = R.style.Animation
        popupWindow?.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow?.height = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow?.isTouchable = false
        popupWindow?.isFocusable = true

        val cl_watch_now = customView.findViewById<ConstraintLayout>(R.id.cl_watch_now)
        val cl_watch_trailer = customView.findViewById<ConstraintLayout>(R.id.cl_watch_trailer)
        val cl_add_to_fav = customView.findViewById<ConstraintLayout>(R.id.cl_add_to_fav)
        val cl_view_details = customView.findViewById<ConstraintLayout>(R.id.cl_view_details)
        val iv_poster: ImageView? = customView.findViewById(R.id.iv_poster)
        val tvMovieName: TextView = customView.findViewById(R.id.tv_movie_name)
        val tv_movie_name_secondary: TextView = customView.findViewById(R.id.tv_movie_name_secondary)
        val shadowTop = customView.findViewById<View>(R.id.shadow_top)
        // These assignments replace the fields read by the shared popup focus listener.
        tv_watch_now = customView.findViewById(R.id.tv_watch_now)
        tv_watch_trailer = customView.findViewById(R.id.tv_watch_trailer)
        tv_add_to_fav = customView.findViewById(R.id.tv_add_to_fav)
        tv_view_details = customView.findViewById(R.id.tv_view_details)
        iv_watch_now = customView.findViewById(R.id.iv_watch_now)
        iv_watch_trailer = customView.findViewById(R.id.iv_watch_trailer)
        iv_add_to_fav = customView.findViewById(R.id.iv_add_to_fav)
        iv_view_details = customView.findViewById(R.id.iv_view_details)
        // A single listener drives the tint and scale of all four rows.
        val onFocusChangeAccountListenerPopup = OnFocusChangeAccountListenerPopup()
        cl_watch_now.onFocusChangeListener = onFocusChangeAccountListenerPopup
        cl_watch_trailer.onFocusChangeListener = onFocusChangeAccountListenerPopup
        cl_add_to_fav.onFocusChangeListener = onFocusChangeAccountListenerPopup
        cl_view_details.onFocusChangeListener = onFocusChangeAccountListenerPopup

        tvMovieName.text = movieName
        tv_movie_name_secondary.text = movieName

        // A locked series gets the shadow and no poster request. An unlocked one loads the poster
        // with the same Coil settings as the card.
        if (isSeriesBlocked) {
            shadowTop.visibility = View.VISIBLE
            tv_movie_name_secondary.visibility = View.GONE
        } else {
            shadowTop.visibility = View.GONE
            try {
                // If iv_poster is missing, !! throws here. The surrounding catch swallows it and
                // leaves the poster unrequested.
                Coil.imageLoader(iv_poster!!.context).enqueue(
                    ImageRequest.Builder(iv_poster.context)
                        .data(image)
                        .placeholder(R.drawable.bg_poster_loading_failed)
                        .error(R.drawable.bg_poster_loading_failed)
                        .fallback(R.drawable.bg_poster_loading_failed)
                        .scale(Scale.FILL)
                        .crossfade(750)
                        .allowHardware(false)
                        .allowRgb565(true)
                        .target(iv_poster)
                        .listener(object : ImageRequest.Listener {
                            override fun onCancel(request: ImageRequest) {
                                super.onCancel(request)
                            }

                            override fun onError(
                                request: ImageRequest,
                                result: ErrorResult
                            ) {
                                super.onError(request, result)

                                try {
                                    if (!isSeriesBlocked) {
                                        tv_movie_name_secondary.visibility = View.VISIBLE
                                    }
                                } catch (_: Exception) {
                                }
                            }

                            override fun onStart(request: ImageRequest) {
                                super.onStart(request)
                            }

                            override fun onSuccess(
                                request: ImageRequest,
                                result: SuccessResult
                            ) {
                                super.onSuccess(request, result)

                                try {
                                    if (!isSeriesBlocked) {
                                        tv_movie_name_secondary.visibility = View.GONE
                                    }
                                } catch (_: Exception) {
                                }
                            }
                        })
                        .build()
                )
            } catch (_: Exception) {
            }
        }
        // The add or remove direction is fixed once, when the popup opens. If the lookup throws,
        // addOrRemove stays "" and a click takes the add branch.
        var seriesAvailableForFavorites = ""
        var addOrRemove = ""
        try {
            for (item in AppConst.seriessFavouritesList) {
                if (item.seriessID == seriesID) {
                    seriesAvailableForFavorites = "available"
                    break
                }
            }

            if (seriesAvailableForFavorites == "available") {
                tv_add_to_fav?.text = context.getString(R.string.remove_fav)
                addOrRemove = "remove"
            } else {
                tv_add_to_fav?.text = context.getString(R.string.add_fav)
                addOrRemove = "add"
            }

        } catch (_: Exception) {
        }

        // The calledFrom value is cleared first. Both branches call addRemoveFavoriteButtonClicked
        // and then the database call for their direction, and they do so only when the context is
        // a SeriessInfoActivity. The popup is dismissed in every case.
        cl_add_to_fav.setOnClickListener {
            AppConst.setSeriessCalledFrom("")
            if (addOrRemove == "remove") {
                if (context is SeriessInfoActivity) {
                    context.addRemoveFavoriteButtonClicked(seriesID)
                    context.deleteFavoriteFromFirebaseRealtimeDatabase(
                        seriesID
                    )
                }
            } else {
                if (context is SeriessInfoActivity) {
                    context.addRemoveFavoriteButtonClicked(seriesID)
                    context.addFavoriteIntoFirebaseRealtimeDatabase(seriesID)
                }
            }

            popupWindow?.dismiss()
        }

        // For an unlocked series, performClick runs the card's click listener and opens the info
        // screen for the captured position. A locked series goes to the password dialog instead.
        cl_view_details.setOnClickListener {
            if (!isSeriesBlocked) {
                holder.rlOuter.performClick()
            } else {
                showPasswordDialog()
            }
        }

        // Set background drawable
        popupWindow?.setBackgroundDrawable(null)

        // Show the popup window at the center
        popupWindow?.showAtLocation(customView, Gravity.CENTER, 0, 0)
    }

    /**
     * Passes this adapter as the callback, which routes a submit to onSubmitButtonPressed,
     * together with the scope given to the constructor.
     */
    private fun showPasswordDialog() {
        Common.showPasswordDialog(context, this, lifecycleScope)
    }
}
