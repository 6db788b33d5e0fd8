/*
 * Shows series on a TV screen as a slider of slides on top and category rows below, paged in a few
 * at a time from the local database, with a favourites row driven by a Firebase listener.
 * onViewCreated sets up the lists, loads the locked category IDs, the first rows and the slides on
 * the IO dispatcher, then fills the adapters and starts listening to favourites. Focus on one of
 * the last two rows makes onRowFocused page in more rows through traverseDataAndReturnList, which
 * advances nextCategoryIndex. Each favourites snapshot rebuilds AppConst.seriessFavouritesList
 * under a mutex, then the adapter redraws the changed posters and inserts or removes the
 * favourites row.
 */
package com.ralvaro.smartersprotv.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.rubensousa.dpadrecyclerview.ExtraLayoutSpaceStrategy
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.adapter.MovieSeriessCategoryAdapter
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.databinding.DialogSeriessCategoriesBinding
import com.ralvaro.smartersprotv.databinding.FragmentSeriessBinding
import com.ralvaro.smartersprotv.model.LiveStreamCategoryIdDBModel
import com.ralvaro.smartersprotv.model.RecentMoviesInfoModel
import com.ralvaro.smartersprotv.model.SeriessDBModel
import com.ralvaro.smartersprotv.model.SeriessModelClass
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import com.ralvaro.smartersprotv.utils.SmartersLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class SeriessFragment : Fragment() {

    /**
     * Set to null in onDestroyView, so code running after the view is gone must check it.
     */
    var binding: FragmentSeriessBinding? = null
    var contextt: Context? = null
    var liveStreamDBHandlerFragment: LiveStreamDBHandler? = null

    /** Every series category, in the order the rows are paged in. */
    var seriesCategoryList: ArrayList<LiveStreamCategoryIdDBModel> = ArrayList()
    /**
     * Upper bound of the paging loop in traverseDataAndReturnList and onRowFocused; it must not
     * exceed seriesCategoryList.size or the list indexing throws.
     */
    var totalCount = 0

    /** Position in seriesCategoryList of the next category traverseDataAndReturnList reads. */
    private var nextCategoryIndex = 0
    var sliderImages: ArrayList<RecentMoviesInfoModel>? = ArrayList()
    var layoutManagerMoviesSlider: RecyclerView.LayoutManager? = null
    var seriesCategoriesAdapter: SeriessCategoriesAdapter? = null

    /** Position of the favourites row among the rows. */
    var rowIndex = 0
    /**
     * Set and cleared on the main thread, so a second focus event does not start another page load
     * while one is running.
     */
    private var isFetchingMore = false

    private var firebaseDBReference: DatabaseReference? = null
    /**
     * Stays empty when the Firebase setup in onViewCreated throws.
     */
    private var rootNode = ""
    private var favouritesRef: DatabaseReference? = null
    /**
     * Kept so onDestroyView can detach the same listener instance it attached.
     */
    private var favouritesListener: ValueEventListener? = null

    /** Snapshots are handled one at a time, since each one rebuilds AppConst.seriessFavouritesList. */
    private val favouritesMutex = Mutex()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentSeriessBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contextt = requireContext()
        liveStreamDBHandlerFragment = LiveStreamDBHandler(requireContext())
        // Any Firebase setup failure is swallowed; firebaseDBReference stays null and the
        // null-safe calls in listenToFavourites then attach nothing.
        try {
            firebaseDBReference = FirebaseDatabase.getInstance().reference
            rootNode = Common.getFirebaseRootNodeAddress(contextt, AppConst.useMD5forFirebaseEncryption)
        } catch (_: Exception) {
        }
        val fragmentBinding = binding ?: return
        fragmentBinding.rvSliderMovies.setExtraLayoutSpaceStrategy(SliderExtraLayoutSpace(this))
        fragmentBinding.rvSliderMovies.addOnLayoutCompletedListener(SliderLayoutListener(this))
        fragmentBinding.rvSliderMovies.setSmoothScrollBehavior(SliderSmoothScrollConfig(LinearInterpolator()))
        fragmentBinding.rvSeriessRows.setSmoothScrollBehavior(RecyclerSmoothScrollConfig(LinearInterpolator()))
        fragmentBinding.tvCategories.setOnClickListener { showCategoriesDialog() }
        // The adapter starts with no rows; the coroutine below adds the first page once the
        // database reads finish.
        seriesCategoriesAdapter = SeriessCategoriesAdapter(
            requireContext(), ArrayList(), fragmentBinding.posterBGColorPalleteView,
            viewLifecycleOwner.lifecycleScope, liveStreamDBHandlerFragment, firebaseDBReference, rootNode
        )
        fragmentBinding.rvSeriessRows.adapter = seriesCategoriesAdapter

        // Runs in the view's lifecycle scope, so it is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val firstRows = ArrayList<SeriessModelClass>()
            // Reset so a recreated view pages again from the first category.
            nextCategoryIndex = 0
            withContext(Dispatchers.IO) {
                // The locked categories, read before any poster is bound.
                val adultCategories = liveStreamDBHandlerFragment?.getAdultCategoryIDList() ?: ArrayList()
                // Clear and add replace the shared list in place rather than assigning a new one.
                AppConst.adultCategoryIDList.clear()
                AppConst.adultCategoryIDList.addAll(adultCategories)
                loadMainContent(firstRows)
                try {
                    // A failure while loading slides is swallowed, so the rows still appear
                    // without them.
                    loadSliderImages()
                } catch (_: Exception) {
                }
            }
            val slides = sliderImages ?: ArrayList()
            fragmentBinding.rvSliderMovies.adapter = SeriessSliderAdapter(slides) { openSlide(it) }
            // The slider takes no space when there are no slides.
            fragmentBinding.rvSliderMovies.visibility = if (slides.isEmpty()) View.GONE else View.VISIBLE
            seriesCategoriesAdapter?.addRows(firstRows)
            fragmentBinding.tvNoSeriess.visibility = if (firstRows.isEmpty()) View.VISIBLE else View.GONE
            // Started only after the first rows are in the adapter, so the first snapshot is
            // applied to rows that are already shown.
            listenToFavourites()
        }
    }

    override fun onResume() {
        super.onResume()
        // The series screen queues the series whose favourite state it changed.
        if (AppConst.shouldCheckFavoriteStatusInSeriess) {
            AppConst.shouldCheckFavoriteStatusInSeriess = false
            // The IDs are copied before the shared list is cleared, so the adapter keeps its own
            // list.
            seriesCategoriesAdapter?.notifyStreamIDs(ArrayList(AppConst.seriessStreamIDsToNotify))
            AppConst.seriessStreamIDsToNotify.clear()
        }
    }

    override fun onDestroyView() {
        // Detaching stops later snapshots from launching on viewLifecycleOwner, which throws once
        // the view is gone.
        favouritesListener?.let { favouritesRef?.removeEventListener(it) }
        favouritesListener = null
        seriesCategoriesAdapter = null
        binding = null
        super.onDestroyView()
    }

    /**
     * The rows of the next categories that hold series, at most ROWS_PER_PAGE of them. Each row
     * ends with a view-all card for its category.
     */
    fun traverseDataAndReturnList(): ArrayList<SeriessModelClass> {
        val rows = ArrayList<SeriessModelClass>()
        // Categories with no series are consumed but add no row. Example: with categories A
        // (empty), B, C, D, E and nextCategoryIndex 0, the call returns rows for B, C and D and
        // leaves nextCategoryIndex at 4.
        while (nextCategoryIndex < totalCount && rows.size < ROWS_PER_PAGE) {
            val category = seriesCategoryList[nextCategoryIndex]
            nextCategoryIndex++
            val categorySeriess = liveStreamDBHandlerFragment?.getAllSeriessStreamsWithCategoryId(
                category.liveStreamCategoryID ?: "", false
            )
            if (categorySeriess.isNullOrEmpty()) continue
            val row = SeriessModelClass()
            row.id = category.id
            row.liveStreamCategoryID = category.liveStreamCategoryID
            row.liveStreamCategoryName = category.liveStreamCategoryName
            row.liveStreamCounter = categorySeriess.size
            row.parentId = category.parentId
            // nextCategoryIndex was already incremented, so this is the category's own position in
            // seriesCategoryList.
            row.currentIndexPosition = nextCategoryIndex - 1
            row.seriessList.addAll(categorySeriess)
            // The counter above was taken before this card is added, so it counts only real
            // series.
            row.seriessList.add(SeriessDBModel().also { viewAll ->
                viewAll.streamType = AppConst.POSTER_TYPE_VIEW_ALL
                viewAll.categoryId = category.liveStreamCategoryID
            })
            rows.add(row)
        }
        return rows
    }

    /** A poster of row [index] took focus: pages in more rows when it is one of the last two. */
    fun onRowFocused(index: Int) {
        val adapter = seriesCategoriesAdapter ?: return
        // With 10 rows, focus on row 8 or 9 pages in more, row 7 does not; nothing happens once
        // every category has been read.
        if (isFetchingMore || nextCategoryIndex >= totalCount || index < adapter.itemCount - 2) return
        isFetchingMore = true
        viewLifecycleOwner.lifecycleScope.launch {
            val moreRows = ArrayList<SeriessModelClass>()
            // addAll returns false when the page is empty, so the adapter is left alone.
            if (fetchMoreMoviesFromDbWork(moreRows)) {
                seriesCategoriesAdapter?.addRows(moreRows)
            }
            isFetchingMore = false
        }
    }

    /** Redraws the row of [categoryID] once the favourites snapshot in progress is applied. */
    fun notifySeriessRowWithCategoryID(categoryID: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Waiting on the mutex means the redraw sees the favourites list of any snapshot being
            // applied.
            favouritesMutex.withLock { seriesCategoriesAdapter?.notifyRowWithCategoryID(categoryID) }
        }
    }

    fun removeFavoriteRowAndNotifyAdapter() {
        AppConst.seriessFavoritesRowShowing = false
        seriesCategoriesAdapter?.removeFavoritesRow()
    }

    private fun listenToFavourites() {
        // Listens at rootNode, then PARENT_PATH_FAV, then CHILD_PATH_SERIES; with an empty
        // rootNode the path starts at the database root.
        favouritesRef = firebaseDBReference?.child(rootNode)?.child(AppConst.PARENT_PATH_FAV)
            ?.child(AppConst.CHILD_PATH_SERIES)
        val listener = object : ValueEventListener {
            // Each snapshot runs in its own coroutine, and the mutex applies them one after
            // another in launch order.
            override fun onDataChange(snapshot: DataSnapshot) {
                viewLifecycleOwner.lifecycleScope.launch {
                    favouritesMutex.withLock { updateFavourites(snapshot) }
                }
            }

            override fun onCancelled(error: DatabaseError) {
                SmartersLog.e("SeriessFragment", "favourites not readable: $error")
            }
        }
        favouritesListener = listener
        favouritesRef?.addValueEventListener(listener)
    }

    /** Applies a favourites snapshot and redraws the posters whose heart changed. */
    private suspend fun updateFavourites(snapshot: DataSnapshot) {
        // IDs are compared as sets, so a change in order alone notifies nothing. Example: before
        // {1, 2} and after {2, 3} notifies 1 and 3.
        val before = AppConst.seriessFavouritesList.map { it.seriessID ?: "" }.toSet()
        processFavoritesSnapshot(snapshot)
        val after = AppConst.seriessFavouritesList.map { it.seriessID ?: "" }.toSet()
        seriesCategoriesAdapter?.notifyStreamIDs(ArrayList((before - after) + (after - before)))
    }

    private fun openSlide(slide: RecentMoviesInfoModel) {
        viewLifecycleOwner.lifecycleScope.launch {
            // The series lookup runs off the main thread; a null result or an empty seriessID
            // opens nothing.
            val series = withContext(Dispatchers.IO) {
                liveStreamDBHandlerFragment?.getSeriessStreamsWithSeriessId(slide.streamID ?: "")
            } ?: return@launch
            if (!series.seriessID.isNullOrEmpty()) openSeriessInfoActivity(requireContext(), series)
        }
    }

    private fun showCategoriesDialog() {
        val dialog = CustomDialogSeriessCategories(contextt)
        // show() runs the dialog's onCreate, which sets the views that loadCategoriesFromDB writes
        // to, so it must come first.
        dialog.show()
        viewLifecycleOwner.lifecycleScope.launch { dialog.loadCategoriesFromDB() }
    }

    /**
     * Runs traverseDataAndReturnList on the IO dispatcher and returns whether it produced at least
     * one row.
     */
    private suspend fun fetchMoreMoviesFromDbWork(tempMoviesList: ArrayList<SeriessModelClass>): Boolean =
        withContext(Dispatchers.IO) {
            tempMoviesList.addAll(traverseDataAndReturnList())
        }

    /**
     * Written as an extension of the dialog so it can set the dialog's views and adapter while
     * reading through this fragment's database handler.
     */
    private suspend fun CustomDialogSeriessCategories.loadCategoriesFromDB() {
        containerLoadingCategories?.visibility = View.VISIBLE

        var seriessCatsList: ArrayList<LiveStreamCategoryIdDBModel> = ArrayList()
        val tempSeriessCatsList = ArrayList<LiveStreamCategoryIdDBModel>()
        withContext(Dispatchers.IO) {
            try {
                if (contextt != null) {
                    seriessCatsList =
                        liveStreamDBHandlerFragment?.allSeriessCategoriesMain ?: ArrayList()
                    // Favourites pseudo-category is always listed first
                    val liveStreamCategoryIdDBModel = LiveStreamCategoryIdDBModel()
                    liveStreamCategoryIdDBModel?.liveStreamCategoryID = SeriessCategoriesAdapter.FAVOURITES_CATEGORY_ID
                    liveStreamCategoryIdDBModel?.liveStreamCategoryName =
                        resources?.getString(R.string.favourites)
                    // The count shown is the size of the favourites list at the moment the dialog
                    // loads, not a live value.
                    liveStreamCategoryIdDBModel?.liveStreamCounter =
                        AppConst.seriessFavouritesList.size
                    tempSeriessCatsList.add(0, liveStreamCategoryIdDBModel)
                    tempSeriessCatsList.addAll(seriessCatsList)
                }
            } catch (ex: Exception) {
            }
        }
        // If the read throws, the list stays empty and the loading view stays visible.
        if (tempSeriessCatsList != null && tempSeriessCatsList.isNotEmpty()) {
            movieSeriessCategoryAdapter = MovieSeriessCategoryAdapter(
                contextt, "series", tempSeriessCatsList
            )
            setupCategoriesRecyclerView()


            containerLoadingCategories?.visibility = View.GONE
            tvNoLiveCategoryAvailable?.visibility = View.GONE
            // Focus moves into the list so the remote can pick a category at once.
            rvCategories?.requestFocus()
        }
    }

    /**
     * The context must not be null; the constructor throws on null.
     */
    class CustomDialogSeriessCategories(val contextt: Context?) :
        Dialog(contextt!!, R.style.DialogSeriessCategories) {

        var rvCategories: DpadRecyclerView? = null
        var containerLoadingCategories: View? = null
        var tvNoLiveCategoryAvailable: TextView? = null
        var movieSeriessCategoryAdapter: MovieSeriessCategoryAdapter? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val dialogBinding = DialogSeriessCategoriesBinding.inflate(layoutInflater)
            setContentView(dialogBinding.root)
            // The dialog fills the whole screen.
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            rvCategories = dialogBinding.rvCategories
            containerLoadingCategories = dialogBinding.containerLoadingCategories
            tvNoLiveCategoryAvailable = dialogBinding.tvNoLiveCategoryAvailable
        }

        fun setupCategoriesRecyclerView() {
            rvCategories?.setExtraLayoutSpaceStrategy(CategoriesExtraLayoutSpaceProvider(this))
            rvCategories?.setSmoothScrollBehavior(CategoriesSmoothScrollConfig(LinearInterpolator()))
            rvCategories?.addOnLayoutCompletedListener(CategoriesLayoutCompletedListener())
            rvCategories?.adapter = movieSeriessCategoryAdapter
        }

        class CategoriesExtraLayoutSpaceProvider(private val categories: CustomDialogSeriessCategories) :
            ExtraLayoutSpaceStrategy {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.State): Int {
                // Keeps half the list's width laid out before the focused item; rvCategories must
                // already be set by onCreate.
                return categories.rvCategories?.width!! / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.State): Int {
                return 0
            }
        }

        class CategoriesSmoothScrollConfig(private val linearInterpolator: LinearInterpolator) :
            DpadRecyclerView.SmoothScrollByBehavior {
            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? {
                return linearInterpolator
            }

            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                // Each smooth scroll takes 150 ms whatever its distance.
                return 150
            }

        }

        class CategoriesLayoutCompletedListener : DpadRecyclerView.OnLayoutCompletedListener {
            override fun onLayoutCompleted(state: RecyclerView.State) {
            }
        }


    }

    /**
     * Called only under favouritesMutex, since it clears and refills the shared favourites list.
     */
    private suspend fun processFavoritesSnapshot(snapshot: DataSnapshot) {
        val tempFavourites = ArrayList<String>()
        val favouritesServerOnly = HashMap<String, Long>()

        // Entries holding a Long value carry a timestamp; they are ordered by it before merging
        snapshot.children.forEach { eachItem ->
            if (eachItem.value != null && eachItem.value is Long) {
                favouritesServerOnly[eachItem.key] = eachItem.value as Long
            } else {
                if (!tempFavourites.contains(eachItem.key)) {
                    tempFavourites.add(eachItem.key)
                }
            }
        }

        // Example: children a=true, c=200 and b=100 give tempFavourites [a] and timestamps {c:
        // 200, b: 100}; after sorting, the result is [a, b, c].
        if (favouritesServerOnly.isNotEmpty()) {
            val sortedServerFavourites =
                favouritesServerOnly.toList()
                    .sortedBy { (_, value) -> value }
                    .toMap()

            // This sorts the keys without a timestamp as strings, so "10" comes before "9". It only
            // runs when at least one timestamped entry exists; the timestamped keys follow in order.
            tempFavourites.sort()
            sortedServerFavourites.forEach { eachItem ->
                tempFavourites.add(eachItem.key)
            }
        }

        // The list stays empty while the lookups below run, so code reading it without the mutex
        // can see it empty.
        AppConst.seriessFavouritesList.clear()

        withContext(Dispatchers.IO) {
            try {
                if (tempFavourites != null && tempFavourites.isNotEmpty()) {
                    for (favouriteSeriesID in tempFavourites) {
                        if (favouriteSeriesID != null) {
                            val favouriteSeries: SeriessDBModel? = liveStreamDBHandlerFragment?.getSeriessStreamsWithSeriessId(favouriteSeriesID)
                            // Only IDs whose local series carries the same seriessID are added; a
                            // null lookup throws here, and the catch ends the loop so later IDs
                            // are skipped.
                            if (favouriteSeriesID == favouriteSeries!!.seriessID.toString()) {
                                AppConst.seriessFavouritesList.add(favouriteSeries)
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
            }
        }

        if (AppConst.seriessFavouritesList.isNotEmpty()) {
            AppConst.seriessFavoritesRowShowing = true

            val favouritesRow = SeriessModelClass()
            // The favourites row always reports position 0 among the rows.
            favouritesRow.currentIndexPosition = 0
            favouritesRow.liveStreamCategoryID = SeriessCategoriesAdapter.FAVOURITES_CATEGORY_ID
            favouritesRow.liveStreamCategoryName = getString(R.string.favorites_camel_case)

            val tempSeriesFavList = ArrayList<SeriessDBModel>()

            // Keeps the first series for each seriessID and drops later ones with the same ID.
            AppConst.seriessFavouritesList.forEach { each ->
                if (each != null) {
                    var isDuplicate = false
                    tempSeriesFavList.forEach { eachItem ->
                        if (eachItem != null) {
                            if (eachItem.seriessID == each.seriessID) {
                                isDuplicate = true
                            }
                        }
                    }
                    if (!isDuplicate) {
                        tempSeriesFavList.add(each)
                    }
                }
            }

            favouritesRow.seriessList.addAll(tempSeriesFavList)

            try {
                // rowIndex gives where the row goes; the first favourite's category and ID are
                // passed along with it.
                seriesCategoriesAdapter?.addFavoritesInAdapter(
                    favouritesRow, rowIndex, "updateFromfirebase",
                    AppConst.seriessFavouritesList[0].categoryId,
                    AppConst.seriessFavouritesList[0].seriessID
                )
                // Set only when the adapter call did not throw.
                AppConst.shouldRefreshHomeSectionAdapters = true
            } catch (e: Exception) {
            }
        } else {
            // With no favourites left, the row is removed and the showing flag cleared.
            removeFavoriteRowAndNotifyAdapter()
        }
    }

    companion object {
        /**
         * Caps how many rows each call to traverseDataAndReturnList returns.
         */
        const val ROWS_PER_PAGE = 3
    }
}
