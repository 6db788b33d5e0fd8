/*
 * Binds a row of series entries into poster cards, plus a card that opens the whole category, for
 * navigation with a TV remote. onBindViewHolder picks the card type from each entry's streamType.
 * It loads covers with Coil unless the entry's category is in AppConst.adultCategoryIDList, and it
 * wires the click, long-click and focus listeners. Locked entries go through
 * Common.showPasswordDialog, whose submit callback opens currentlySelectedPosition. A long click
 * opens a popup whose favourite action writes to or deletes from Firebase Realtime Database under
 * rootNode, and the card's badge changes only after that write completes. Focus listeners share
 * two main-thread Handlers and clear both on every focus change, so only the last focused poster
 * lifts and tints posterBGColorPalleteView.
 */
package com.ralvaro.smartersprotv.adapter

import coil.Coil
import coil.dispose
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import coil.size.Scale
import androidx.palette.graphics.Palette
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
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
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.activity.DashboardTVActivity
import com.ralvaro.smartersprotv.activity.SeriessInfoActivity
import com.ralvaro.smartersprotv.activity.ViewAllVODActivity
import com.ralvaro.smartersprotv.callback.CustomKeyboardCallbackListener
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.model.SeriessDBModel
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common

/**
 * Adapter for a row of series posters, ending with an optional "view all" card
 */
class SeriessPosterAdapter(
    private val context: Context,
    private val seriesList: ArrayList<SeriessDBModel>?,
    private val posterBGColorPalleteView: View,
    val rowIndex: Int,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val liveStreamDBHandler: LiveStreamDBHandler?,
    private val firebaseDBReference: DatabaseReference?,
    private val rootNode: String,
    private val categoryName: String?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), CustomKeyboardCallbackListener {

    /**
     * Holds "add" or "remove" for the open popup. showAddToFavPopup and
     * updateFavoriteStatusInPopUpWindow set it, and the popup's favourite click reads it to choose
     * between writing and deleting.
     */
    private var addOrRemoveFavorite = ""

    /**
     * Only the latest popup is referenced. Each long click replaces it, and
     * updateFavoriteStatusInPopUpWindow checks only this one.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * Popup views are kept as fields so the popup focus listener and
     * updateFavoriteStatusInPopUpWindow can recolor and relabel them after showAddToFavPopup
     * returns.
     */
    private var tv_add_to_fav: TextView? = null
    private var tv_view_details: TextView? = null

    private var iv_add_to_fav: ImageView? = null
    private var iv_view_details: ImageView? = null

    /**
     * Selection captured on click or long click. updateFavoriteStatusInPopUpWindow matches
     * selectedStreamID against the favourites list.
     */
    private var selectedStreamType: String = ""
    private var selectedStreamID: String = ""
    private var selectedCategoryID: String = ""

    /**
     * View type ids returned by getItemViewType and tested in onCreateViewHolder.
     */
    private var TYPE_MOVIE_POSTER = 0
    private val TYPE_SHOW_ALL = 1

    /**
     * Position of the last clicked or long-clicked poster, -1 until one happens.
     * onSubmitButtonPressed opens this position after the password is accepted, so it must be set
     * before the dialog is shown.
     */
    private var currentlySelectedPosition = -1

    /**
     * Both post to the main looper. handlerGetBitmap delays the lift and color sampling, and
     * handler delays applying the palette result. Each focus change in either listener clears
     * both, so a quick run of focus moves leaves only the last poster's tasks.
     */
    private var handler: Handler? = null
    private var handlerGetBitmap: Handler? = null

    init {
        handler = Handler(Looper.getMainLooper())
        handlerGetBitmap = Handler(Looper.getMainLooper())
    }


    /**
     * Any view type other than TYPE_MOVIE_POSTER inflates the view-all card.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_MOVIE_POSTER) {
            val view: View =
                LayoutInflater.from(context).inflate(R.layout.poster_sub, parent, false)
            PosterViewHolder(view)
        } else {
            val view: View =
                LayoutInflater.from(context)
                    .inflate(R.layout.custom_poster_view_all, parent, false)
            ShowAllViewHolder(view)
        }
    }

    /**
     * Merges {streamDBID: epoch seconds} into rootNode/PARENT_PATH_FAV/CHILD_PATH_SERIES. Adding
     * an ID already present therefore overwrites its timestamp rather than making a second entry.
     * The badge appears only once the completion listener reports no error. With a null reference,
     * nothing is written and the card is unchanged.
     */
    private fun addFavoriteIntoFirebaseRealtimeDatabase(
        streamDBID: String,
        holder: PosterViewHolder
    ) {
        try {
            val databaseRef =
                firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                    ?.child(AppConst.CHILD_PATH_SERIES)
            val hashMap = HashMap<String, Any>()
            // Milliseconds divided down to whole seconds, e.g. 1700000000123 ms is stored as
            // 1700000000.
            hashMap[streamDBID] = System.currentTimeMillis() / 1000
            databaseRef?.updateChildren(hashMap, object : DatabaseReference.CompletionListener {
                override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
                    if (error != null) return
                    holder.ivFavorite?.setVisibility(View.VISIBLE)
                }
            })
        } catch (_: Exception) {
        }
    }


    /**
     * Removes the one child keyed by streamDBID. On success, and only when the context is
     * DashboardTVActivity and this is row 0, it asks the dashboard to refresh by categoryID,
     * passing "" if that is null. Then it hides the card's badge. The position argument is not
     * read here.
     */
    private fun deleteFavoriteFromFirebaseRealtimeDatabase(
        streamDBID: String,
        holder: PosterViewHolder,
        position: Int,
        categoryID: String?
    ) {
        try {
            val databaseRef =
                firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
                    ?.child(AppConst.CHILD_PATH_SERIES)
                    ?.child(streamDBID)
            databaseRef?.removeValue(object : DatabaseReference.CompletionListener {
                override fun onComplete(error: DatabaseError?, ref: DatabaseReference) {
                    if (error != null) return
                    // Any exception from the dashboard refresh is swallowed, so the badge is still
                    // hidden below.
                    if (context is DashboardTVActivity && rowIndex == 0) {
                        try {
                            (context.notifySeriessRowWithCategoryID(
                                ((seriesList != null && !seriesList.isEmpty())).let { if (it) categoryID ?: "" else categoryID ?: "" },
                            ))
                        } catch (_: Exception) {

                        }
                    }
                    holder.ivFavorite?.setVisibility(View.GONE)
                }
            })
        } catch (_: Exception) {
        }
    }


    /**
     * Binds a poster or the view-all card. Every listener set here captures i, the position at
     * bind time, so a later rebind is needed for listeners to see a new position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {

        if (getItemViewType(i) == TYPE_MOVIE_POSTER) {
            if (holder is PosterViewHolder) {
                // Lock check: compares the item's categoryId against each adult entry in turn. A
                // match shows the overlay and stops the loop, and each non-match before it hides
                // the overlay, so a recycled holder is reset. Example: list [A, B] with the item
                // in B, k=0 hides and k=1 shows, then breaks.
                var isBlocked = false
                if (AppConst.adultCategoryIDList.isNotEmpty()) {
                    for (k in AppConst.adultCategoryIDList.indices) {
                        if (AppConst.adultCategoryIDList[k]?.categoryID == seriesList?.get(i)?.categoryId) {
                            isBlocked = true
                            holder.shadowTop?.setVisibility(View.VISIBLE)
                            holder.containerLock?.setVisibility(View.VISIBLE)
                            break
                        } else {
                            holder.shadowTop?.setVisibility(View.GONE)
                            holder.containerLock?.setVisibility(View.GONE)
                        }
                    }
                } else {
                    holder.shadowTop?.setVisibility(View.GONE)
                    holder.containerLock?.setVisibility(View.GONE)
                }
                // The cover may be null; Coil then shows the fallback drawable.
                val movieImg: String? =
                    seriesList?.get(i)?.cover
                holder.tvMovieName.text = seriesList?.get(i)?.name
                // Locked items clear and hide the secondary title. Unlocked ones show it until the
                // cover load reports success.
                if (isBlocked) {
                    holder.tvMovieNameSecondary?.text = ""
                    holder.tvMovieNameSecondary?.visibility = View.GONE
                } else {
                    holder.tvMovieNameSecondary?.visibility = View.VISIBLE
                    holder.tvMovieNameSecondary?.text = seriesList?.get(i)?.name
                }

                var isAddedInFavourite: String? = ""
                val streamDBID = seriesList?.get(i)?.seriessID ?: ""
                try {
                    // The rating is hidden when null, empty or "0". A single-character rating gets
                    // ".0", e.g. "7" becomes "7.0", while "7.5" is shown as is.
                    if (!(seriesList?.get(i)?.rating.isNullOrEmpty()) && seriesList?.get(i)?.rating != "0") {
                        if (seriesList?.get(i)?.rating?.length == 1) {
                            holder.tvRating.text = seriesList?.get(i)?.rating + ".0"
                        } else {
                            holder.tvRating.text = seriesList?.get(i)?.rating
                        }
                        holder.tvRating.visibility = View.VISIBLE
                    } else {
                        holder.tvRating.visibility = View.GONE
                    }
                } catch (_: Exception) {
                }

                // Unlocked covers load with a 750 ms crossfade. Hardware bitmaps cannot be drawn
                // into the software drawing cache that the focus listener samples, so
                // allowHardware(false) keeps the poster readable for Palette.
                if (!isBlocked) {
                    try {
                        //load playlist logo img on UI
                        Coil.imageLoader(holder.iv_playlist_icon.context)
                            .enqueue(
                                ImageRequest.Builder(holder.iv_playlist_icon.context)
                                    .data(movieImg)
                                    .target(holder.iv_playlist_icon)
                                    .placeholder(R.drawable.bg_poster_loading_failed)
                                    .error(R.drawable.bg_poster_loading_failed)
                                    .fallback(R.drawable.bg_poster_loading_failed)
                                    .scale(Scale.FILL)
                                    .crossfade(750)
                                    .allowHardware(false)
                                    .allowRgb565(true)
                                    .listener(object : ImageRequest.Listener { // Set listener for loading state
                                        // Success hides the overlaid title because the cover now
                                        // shows it. An error shows the title again over the error
                                        // drawable, so the card is still named.
                                        override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                                            super.onSuccess(request, result)
                                            try {
                                                if (!isBlocked) {
                                                    holder.tvMovieNameSecondary?.visibility =
                                                        View.GONE
                                                }
                                            } catch (e: Exception) {
                                            }
                                        }

                                        override fun onError(request: ImageRequest, result: ErrorResult) {
                                            super.onError(request, result)
                                            try {
                                                if (!isBlocked) {
                                                    holder.tvMovieNameSecondary?.visibility =
                                                        View.VISIBLE
                                                }
                                            } catch (e: Exception) {
                                            }
                                        }
                                    })
                                    .build()
                            ) // Build and apply the request
                    } catch (_: Exception) {
                    }
                } else {
                    // Locked cards never start a load here, so the image must be cleared
                    // explicitly below.
                    holder.tvMovieNameSecondary?.visibility = View.GONE
                    // A recycled holder may still show, or be loading, another series' poster.
                    holder.iv_playlist_icon.dispose()
                    holder.iv_playlist_icon.setImageDrawable(null)
                }

                // The favourite badge is computed only inside DashboardTVActivity, by a linear
                // search of AppConst.seriessFavouritesList by seriessID. In other contexts the
                // badge keeps the visibility it already had.
                try {
                    if (context is DashboardTVActivity) {
                        for (k in AppConst.seriessFavouritesList.indices) {
                            if (AppConst.seriessFavouritesList[k].seriessID == streamDBID) {
                                isAddedInFavourite = "available"
                                break
                            }
                        }
                        if (isAddedInFavourite == "available") {
                            holder.ivFavorite?.setVisibility(View.VISIBLE)
                        } else {
                            holder.ivFavorite?.setVisibility(View.GONE)
                        }
                    }
                } catch (_: Exception) {
                }

                // Position is stored first because a locked item's password dialog later reopens
                // currentlySelectedPosition through onSubmitButtonPressed.
                holder.rlOuter.setOnClickListener { v: View? ->
                    currentlySelectedPosition = i
                    if (!isBlocked) {
                        proceedToSeriessInfoActivity(i)
                    } else {
                        showPasswordDialog()
                    }
                }

                // Records the selection before the popup opens, so
                // updateFavoriteStatusInPopUpWindow can match selectedStreamID. Returning true
                // consumes the event, so no click follows the long press.
                holder.rlOuter.setOnLongClickListener {
                    try {
                        currentlySelectedPosition = i
                        selectedStreamType = seriesList?.get(currentlySelectedPosition)?.streamType ?: ""
                        selectedCategoryID = seriesList?.get(currentlySelectedPosition)?.categoryId ?: ""
                        selectedStreamID = seriesList?.get(currentlySelectedPosition)?.seriessID ?: ""
                    } catch (_: Exception) {
                    }
                    try {
                        showAddToFavPopup(
                            streamDBID, seriesList?.get(i)?.categoryId, currentlySelectedPosition,
                            seriesList?.get(i)?.cover, seriesList?.get(i)?.name,
                            holder, isBlocked
                        )
                    } catch (_: Exception) {

                    }

                    true
                }

                // A new listener per bind carries this row's index and this item's position.
                holder.rlOuter.setOnFocusChangeListener(
                    OnFocusChangeAccountListener(
                        holder,
                        rowIndex,
                        i
                    )
                )
            }
        } else {
            // The view-all card has no data of its own, so the click reads the entry just left of
            // it.
            if (holder is ShowAllViewHolder) {
                holder.rlOuter?.setOnClickListener {
                    //open view all vod activity for the category of this row
                    var isBlockedStr: String? = null
                    var categoryID: String? = null
                    // A view-all card at position 0 makes get(-1) throw. The catch leaves
                    // categoryID null, and nothing is launched.
                    try {
                        categoryID = seriesList?.get(i - 1)
                            ?.categoryId //Category ID is taken from the item just left of the view all card
                    } catch (_: Exception) {
                    }
                    // isBlockedStr ends as "true" if the category is in the adult list and "false"
                    // otherwise. It is passed as a string extra, not a boolean.
                    if (AppConst.adultCategoryIDList.isNotEmpty()) {
                        for (k in AppConst.adultCategoryIDList.indices) {
                            if (AppConst.adultCategoryIDList[k]?.categoryID == categoryID) {
                                isBlockedStr = "true"
                                break
                            } else {
                                isBlockedStr = "false"
                            }
                        }
                    } else {
                        isBlockedStr = "false"
                    }
                    // Launches only with a non-null, non-empty category ID.
                    if (categoryID != null && categoryID.isNotEmpty()) {
                        val intent = Intent(context, ViewAllVODActivity::class.java)
                            .putExtra("category_id", categoryID)
                            .putExtra("is_adult", isBlockedStr)
                            .putExtra("category_name", categoryName)
                            .putExtra("type", "series")
                        context.startActivity(intent)
                    }
                }
                holder.rlOuter?.setOnFocusChangeListener(
                    OnFocusChangeAccountListenerShowAllViewHolder(
                        holder,
                        rowIndex,
                        i
                    )
                )
            }
        }
    }


    /**
     * Records the selection and AppConst state, then starts SeriessInfoActivity with every field
     * of the entry as extras. AppConst stores the clicked index and category and resets
     * seriessFragmentResumedFrom. A position of -1, as from onSubmitButtonPressed before any
     * click, makes get throw. It is caught, and no activity opens.
     */
    private fun proceedToSeriessInfoActivity(position: Int) {
        try {
            selectedStreamType = seriesList?.get(position)?.streamType ?: ""
            selectedCategoryID = seriesList?.get(position)?.categoryId ?: ""
            selectedStreamID = seriesList?.get(position)?.seriessID ?: ""
        } catch (_: Exception) {
        }
        try {
            AppConst.seriessFragmentResumedFrom = ""
            AppConst.seriessClickedIndex = position
            AppConst.seriessCategoryIDToNotify = seriesList?.get(position)?.categoryId ?: ""

            val intent = Intent(context, SeriessInfoActivity::class.java)
                .putExtra("num", seriesList?.get(position)?.num)
                .putExtra("name", seriesList?.get(position)?.name)
                .putExtra("streamType", seriesList?.get(position)?.streamType)
                .putExtra("seriesID", seriesList?.get(position)?.seriessID)
                .putExtra("cover", seriesList?.get(position)?.cover)
                .putExtra("plot", seriesList?.get(position)?.plot)
                .putExtra("cast", seriesList?.get(position)?.cast)
                .putExtra("director", seriesList?.get(position)?.director)
                .putExtra("genre", seriesList?.get(position)?.genre)
                .putExtra("releaseDate", seriesList?.get(position)?.releaseDate)
                .putExtra("lastModified", seriesList?.get(position)?.last_modified)
                .putExtra("rating", seriesList?.get(position)?.rating)
                .putExtra("categoryID", seriesList?.get(position)?.categoryId)
                .putExtra("youtubeTrailer", seriesList?.get(position)?.youTubeTrailer)
                .putExtra("backdrop", seriesList?.get(position)?.backdrop)
                .putExtra("tmdbID", seriesList?.get(position)?.tmdbID)
            context.startActivity(intent)
        } catch (_: Exception) {
        }
    }


    /**
     * The count includes any view-all entry, since that card is an ordinary list element.
     */
    override fun getItemCount(): Int {
        return seriesList?.size ?: 0
    }

    /**
     * The view-all card is an element whose streamType equals POSTER_TYPE_VIEW_ALL. Any other
     * streamType, including null, gives a poster.
     */
    override fun getItemViewType(position: Int): Int {
        return if (seriesList?.get(position)?.streamType != AppConst.POSTER_TYPE_VIEW_ALL) {
            TYPE_MOVIE_POSTER
        } else {
            TYPE_SHOW_ALL
        }
    }

    /**
     * Non-null properties are looked up eagerly and throw at construction if the layout lacks the
     * id. The nullable ones tolerate a missing id and are used with ?.
     */
    inner class PosterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var iv_playlist_icon: ImageView = itemView.findViewById(R.id.iv_playlist_icon)
        var rlOuter: ConstraintLayout = itemView.findViewById(R.id.rl_outer)
        var cardView: CardView = itemView.findViewById(R.id.cardView)
        var tvMovieName: TextView = itemView.findViewById(R.id.tv_movie_name)
        var tvRating: TextView = itemView.findViewById(R.id.tv_rating)
        var tvMovieNameSecondary: TextView? = null
        var ivFavorite: ImageView? = null
        var shadowTop: View? = null
        var containerLock: LinearLayout? = null

        init {
            tvMovieNameSecondary = itemView.findViewById(R.id.tv_movie_name_secondary)
            ivFavorite = itemView.findViewById(R.id.iv_add_to_fav)
            shadowTop = itemView.findViewById(R.id.shadow_top)
            containerLock = itemView.findViewById(R.id.container_lock)
        }
    }

    /**
     * All views are nullable, so a layout missing any of them only skips that behavior.
     */
    inner class ShowAllViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rlOuter: ConstraintLayout? = itemView.findViewById(R.id.rl_outer)
        var tvTitle: TextView? = itemView.findViewById(R.id.tv_title)
        var background: View? = itemView.findViewById(R.id.background)
    }

    /**
     * Rebinds the first item whose seriessID matches. Later duplicates are not refreshed, and
     * nothing happens when there is no match.
     */
    fun notifyItemPosition(streamID: String) {
        try {
            if (seriesList != null && !seriesList.isEmpty()) {
                for (i in seriesList.indices) {
                    if (seriesList[i].seriessID == streamID) {
                        notifyItemChanged(i)
                        break
                    }
                }
            }
        } catch (e: Exception) {
        }
    }


    /**
     * For each ID, rebinds the first matching item. Cost grows as IDs times items. A null
     * seriessID compares as the text "null".
     */
    fun notifyStreamIDs(streamIDList: ArrayList<String>) {
        try {
            /**Will notify the items whose series ID is in the given list*/
            for (k in streamIDList.indices) {
                for (i in 0 until (seriesList?.size ?: 0)) {
                    if (streamIDList[k] == seriesList?.get(i)?.seriessID.toString()) {
                        notifyItemChanged(i)
                        break
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Focus listener for a poster card. It snapshots the holder's views at construction, so it
     * keeps animating those views even after the holder is rebound.
     */
    inner class OnFocusChangeAccountListener(
        viewHolder: PosterViewHolder,
        private val index: Int,
        private val positionItems: Int,
    ) :
        View.OnFocusChangeListener {

        private val view: View
        private val tvMovieName: TextView
        private val cardView: CardView
        private val iv_playlist_icon: ImageView

        init {
            this.view = viewHolder.rlOuter
            this.tvMovieName = viewHolder.tvMovieName
            this.cardView = viewHolder.cardView
            this.iv_playlist_icon = viewHolder.iv_playlist_icon
        }

        /**
         * Animates translationY over 200 ms. The argument is an offset in pixels, not a factor:
         * focus passes a dimension in pixels, and focus loss passes 1.0f, which is 1 px.
         */
        private fun performTranslationYAnimation(translationY: Float) {
            // Animates from the current translationY to the target, so an interrupted lift
            // continues from where it was.
            val anim = ObjectAnimator.ofFloat(view, "translationY", translationY)
            anim.duration = 200
            anim.start()
        }

        @SuppressLint("ResourceType")
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            try {
                // Cancels any delayed lift or tint still pending from the previously focused card
                // in this adapter, poster or view-all.
                handler?.removeCallbacksAndMessages(null)
                handlerGetBitmap?.removeCallbacksAndMessages(null)
            } catch (_: Exception) {
            }

            if (hasFocus) {
                // Position stored globally in AppConst so other code can read which item in the
                // row has focus.
                AppConst.CURRENT_ITEM_INDEX = positionItems
                if (context is DashboardTVActivity) {
                    context.onReceiveRowIndex(index)
                }
                // Timeline for focus at t=0: the lift and color sampling happen at 300 ms, Palette
                // then works asynchronously, and the tint starts 1000 ms after its result and runs
                // for 1000 ms. Moving focus before any step cancels the rest.
                handlerGetBitmap?.postDelayed({
                    performTranslationYAnimation(
                        context.resources.getDimensionPixelSize(
                            R.dimen.h
                        ).toFloat()
                    )
                    // The drawing cache captures the view as drawn, so a cover still loading
                    // yields the placeholder's colors.
                    iv_playlist_icon.setDrawingCacheEnabled(true)
                    val bitmap = iv_playlist_icon.getDrawingCache()

                    try {
                        // Tint the row background with a color taken from the poster
                        Palette.from(bitmap).generate { palette: Palette? ->
                            handler?.postDelayed({
                                try {
                                    tvMovieName.setSelected(true)
                                } catch (_: Exception) {
                                }
                                try {
                                    // A row index of -2 skips the background tint but keeps the
                                    // title selection.
                                    if (index != -2) {
                                        val backgroundDrawable =
                                            posterBGColorPalleteView.background
                                        // The animation starts from the view's current color. A
                                        // background that is not a ColorDrawable starts from
                                        // transparent.
                                        var currentColor = Color.TRANSPARENT
                                        if (backgroundDrawable is ColorDrawable) {
                                            currentColor =
                                                backgroundDrawable.color
                                        }
                                        val colorAnimator = ObjectAnimator.ofObject(
                                            posterBGColorPalleteView,
                                            "backgroundColor",
                                            ArgbEvaluator(),
                                            currentColor,
                                            palette?.getDarkMutedColor(1)
                                        )
                                        colorAnimator.duration = 1000
                                        colorAnimator.start()
                                    }
                                } catch (_: Exception) {
                                }
                            }, 1000)
                        }
                    } catch (_: java.lang.Exception) {

                    }
                }, 300)
            } else {
                // Focus loss runs immediately rather than through the handlers, so it is not
                // cancelled by the next focus change.
                performTranslationYAnimation(1.0f)
                try {
                    tvMovieName.setSelected(false)
                } catch (_: Exception) {
                }
            }
        }
    }

    /**
     * Focus listener for the view-all card. It swaps the background between two drawables and
     * reports the row index, with no lift or tint.
     */
    inner class OnFocusChangeAccountListenerShowAllViewHolder(
        private val viewHolder: ShowAllViewHolder, private val index: Int,
        private val positionItems: Int,
    ) :
        View.OnFocusChangeListener {
        @SuppressLint("ResourceType")
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            try {
                // Clearing here also cancels a poster's pending lift or tint when focus reaches
                // the view-all card.
                handler?.removeCallbacksAndMessages(null)
                handlerGetBitmap?.removeCallbacksAndMessages(null)
            } catch (_: Exception) {
            }
            if (hasFocus) {
                AppConst.CURRENT_ITEM_INDEX = positionItems
                viewHolder.background?.setBackgroundResource(R.drawable.shape_solid_primary_50)
                if (context is DashboardTVActivity) {
                    context.onReceiveRowIndex(index)
                }
            } else {
                viewHolder.background?.setBackgroundResource(R.drawable.shape_solid_secondary_fixed_dim)
            }
        }
    }

    /**
     * Builds a new full-screen popup on each long click. isFocusable true lets it take focus and
     * remote key presses, while isTouchable false keeps it from taking touch input. position is
     * passed to the delete path.
     */
    private fun showAddToFavPopup(
        streamDBID: String,
        categoryID: String?,
        position: Int,
        moviePoster: String?,
        name: String?,
        holder: SeriessPosterAdapter.PosterViewHolder,
        isBlocked: Boolean
    ) {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        // Inflated without a parent, so the root's layout params are ignored; the window's
        // MATCH_PARENT size applies instead.
        val popUpView: View = inflater.inflate(R.layout.show_add_to_fav_popup, null)

        popupWindow = PopupWindow(context)
        popupWindow?.setContentView(popUpView)
        popupWindow?.animationStyle = R.style.Animation
        popupWindow?.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow?.height = ViewGroup.LayoutParams.MATCH_PARENT

        popupWindow?.isTouchable = false
        popupWindow?.isFocusable = true

        val clWatchNow: ConstraintLayout = popUpView.findViewById(R.id.cl_watch_now)
        val clWatchTrailer: ConstraintLayout = popUpView.findViewById(R.id.cl_watch_trailer)
        val clAddToFav: ConstraintLayout = popUpView.findViewById(R.id.cl_add_to_fav)
        val clViewDetails: ConstraintLayout = popUpView.findViewById(R.id.cl_view_details)
        val shadowTop: View = popUpView.findViewById(R.id.shadow_top)

        tv_add_to_fav = popUpView.findViewById(R.id.tv_add_to_fav)
        tv_view_details = popUpView.findViewById(R.id.tv_view_details)

        iv_add_to_fav = popUpView.findViewById(R.id.iv_add_to_fav)
        iv_view_details = popUpView.findViewById(R.id.iv_view_details)

        val ivPoster: ImageView = popUpView.findViewById(R.id.iv_poster)
        val tvName: TextView = popUpView.findViewById(R.id.tv_movie_name)
        val tvNameSecondary: TextView = popUpView.findViewById(R.id.tv_movie_name_secondary)

        // One listener instance serves all four buttons and tells them apart by view id.
        val onFocusChangeListener = OnFocusChangeAccountListenerPopup()
        clWatchNow.onFocusChangeListener = onFocusChangeListener
        clWatchTrailer.onFocusChangeListener = onFocusChangeListener
        clAddToFav.onFocusChangeListener = onFocusChangeListener
        clViewDetails.onFocusChangeListener = onFocusChangeListener

        tvName.setText(name)

        // Locked items show the shadow and load no cover, so the poster stays at whatever the
        // layout defines.
        if (isBlocked) {
            shadowTop.visibility = View.VISIBLE
            tvNameSecondary.visibility = View.GONE
        } else {
            // Uses the same Coil settings as the card, and the same rule of hiding the overlaid
            // title once the cover loads.
            val posterLogo = moviePoster ?: ""
            shadowTop.visibility = View.GONE
            try {
                //load playlist logo img on UI
                Coil.imageLoader(ivPoster.context)
                    .enqueue(
                        ImageRequest.Builder(ivPoster.context)
                            .data(posterLogo)
                            .target(ivPoster)
                            .placeholder(R.drawable.bg_poster_loading_failed)
                            .error(R.drawable.bg_poster_loading_failed)
                            .fallback(R.drawable.bg_poster_loading_failed)
                            .scale(Scale.FILL)
                            .crossfade(750)
                            .allowHardware(false)
                            .allowRgb565(true)
                            .listener(object : ImageRequest.Listener { // Set listener for loading state
                                override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                                    super.onSuccess(request, result)
                                    try {
                                        if (!isBlocked) {
                                            tvNameSecondary.visibility = View.GONE
                                        }
                                    } catch (e: Exception) {
                                    }
                                }

                                override fun onError(request: ImageRequest, result: ErrorResult) {
                                    super.onError(request, result)
                                    try {
                                        if (!isBlocked) {
                                            tvNameSecondary.visibility = View.VISIBLE
                                        }
                                    } catch (e: Exception) {
                                    }
                                }
                            })
                            .build()
                    ) // Build and apply the request
            } catch (_: Exception) {
            }
        }

        // The label and addOrRemoveFavorite are set only inside DashboardTVActivity. Elsewhere
        // addOrRemoveFavorite keeps the previous popup's value, and anything other than "remove"
        // takes the add path.
        if (context is DashboardTVActivity) {
            var isAddedInFavourite = ""
            for (k in AppConst.seriessFavouritesList.indices) {
                if (AppConst.seriessFavouritesList[k].seriessID == streamDBID) {
                    isAddedInFavourite = "available"
                    break
                }
            }
            addOrRemoveFavorite = if (isAddedInFavourite == "available") {
                tv_add_to_fav?.setText(context.getString(R.string.remove_fav))
                "remove"
            } else {
                tv_add_to_fav?.setText(context.getString(R.string.add_fav))
                "add"
            }
        }

        // The popup closes right away. The card's badge changes later, when the Firebase
        // completion listener runs.
        clAddToFav.setOnClickListener { v: View? ->
            AppConst.seriessCalledFrom = ""
            if (addOrRemoveFavorite == "remove") {
                deleteFavoriteFromFirebaseRealtimeDatabase(
                    streamDBID.toString(),
                    holder,
                    position,
                    categoryID
                )
            } else {
                addFavoriteIntoFirebaseRealtimeDatabase(streamDBID.toString(), holder)
            }
            popupWindow?.dismiss()
        }

        // Unlocked items replay the card click, which records the position and opens details.
        // Locked items ask for the password. Either way the popup is not dismissed here.
        clViewDetails.setOnClickListener {
            if (!isBlocked) {
                holder.rlOuter.performClick()
            } else {
                showPasswordDialog()
            }
        }

        // With a null background the window draws only its content, and showAtLocation centres it
        // over the screen.
        popupWindow?.setBackgroundDrawable(null)
        popupWindow?.showAtLocation(popUpView, Gravity.CENTER, 0, 0)
    }

    /**
     * Focus styling for the popup buttons: each one scales to 1.15 when focused and back to 1.0
     * over 300 ms. The favourite and details buttons also turn white when focused and take the
     * theme's text color when focus leaves. Watch now and watch trailer only scale.
     */
    inner class OnFocusChangeAccountListenerPopup :
        View.OnFocusChangeListener {


        private fun performScaleXAnimation(scaleXValue: Float, view: View) {
            val scaleXAnim = ObjectAnimator.ofFloat(view, "scaleX", scaleXValue)
            scaleXAnim.duration = 300
            scaleXAnim.start()
        }

        private fun performScaleYAnimation(scaleYValue: Float, view: View) {
            val scaleYAnim = ObjectAnimator.ofFloat(view, "scaleY", scaleYValue)
            scaleYAnim.duration = 300
            scaleYAnim.start()
        }

        override fun onFocusChange(view: View, hasFocus: Boolean) {
            val scaleValue: Float
            if (hasFocus) {
                scaleValue = 1.15f
                if (view.id == R.id.cl_watch_now || view.id == R.id.cl_watch_trailer) {
                    //Leave it blank
                } else if (view.id == R.id.cl_add_to_fav) {
                    if (iv_add_to_fav != null)
                        // SRC_IN replaces the icon's color while keeping its alpha, so the shape
                        // stays and the tint becomes white.
                        iv_add_to_fav?.setColorFilter(
                            ResourcesCompat.getColor(
                                context.resources,
                                R.color.white, null
                            ), PorterDuff.Mode.SRC_IN
                        )

                    if (tv_add_to_fav != null)
                        tv_add_to_fav?.setTextColor(
                            ResourcesCompat.getColor(
                                context.resources,
                                R.color.white, null
                            )
                        )

                } else if (view.id == R.id.cl_view_details) {
                    if (iv_view_details != null)
                        iv_view_details?.setColorFilter(
                            ResourcesCompat.getColor(
                                context.resources,
                                R.color.white, null
                            ), PorterDuff.Mode.SRC_IN
                        )

                    if (tv_view_details != null)
                        tv_view_details?.setTextColor(
                            ResourcesCompat.getColor(
                                context.resources,
                                R.color.white, null
                            )
                        )
                }
            } else {
                scaleValue = 1.0f
                // Resolves the theme attribute blackAndWhiteText, so the unfocused color follows
                // the active theme.
                val colorAccToTheme = Common.getColorAccordingToTheme(context, R.attr.blackAndWhiteText)
                if (view.id == R.id.cl_watch_now || view.id == R.id.cl_watch_trailer) {
                    //Leave it blank
                } else if (view.id == R.id.cl_add_to_fav) {
                    // setColorFilter(int) applies its default blend mode, not the SRC_IN used on
                    // focus.
                    iv_add_to_fav?.setColorFilter(colorAccToTheme)
                    tv_add_to_fav?.setTextColor(colorAccToTheme)
                } else if (view.id == R.id.cl_view_details) {

                    iv_view_details?.setColorFilter(colorAccToTheme)
                    tv_view_details?.setTextColor(colorAccToTheme)
                }
            }
            performScaleXAnimation(scaleValue, view)
            performScaleYAnimation(scaleValue, view)
        }
    }

    /**
     * Password accepted: opens the item stored in currentlySelectedPosition by the last click or
     * long click.
     */
    override fun onSubmitButtonPressed() {
        proceedToSeriessInfoActivity(currentlySelectedPosition)
    }

    override fun onCancelButtonPressed() {
        //Leave it blank
    }

    /**
     * Passes this adapter as the callback, so the dialog's buttons land in onSubmitButtonPressed
     * or onCancelButtonPressed.
     */
    private fun showPasswordDialog() {
        Common.showPasswordDialog(
            context,
            this@SeriessPosterAdapter,
            lifecycleScope
        )
    }

    /**Will update the status of added to favPopUwindow*/
    fun updateFavoriteStatusInPopUpWindow() {
        // Acts only while the popup is showing. It recomputes add or remove from
        // AppConst.seriessFavouritesList against selectedStreamID, so it reflects the list's state
        // at the time of the call.
        try {
            if (popupWindow != null && popupWindow!!.isShowing) {
                var isAddedInFavourite = ""
                for (k in AppConst.seriessFavouritesList.indices) {
                    if (AppConst.seriessFavouritesList[k].seriessID == selectedStreamID) {
                        isAddedInFavourite = "available"
                        break
                    }
                }
                addOrRemoveFavorite = if (isAddedInFavourite == "available") {
                    tv_add_to_fav?.setText(context.getString(R.string.remove_fav))
                    "remove"
                } else {
                    tv_add_to_fav?.setText(context.getString(R.string.add_fav))
                    "add"
                }
            }
        } catch (_: Exception) {

        }
    }

}
