package com.ralvaro.smartersprotv.fragment

import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.database.DataSnapshot
import com.rubensousa.dpadrecyclerview.DpadRecyclerView
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.adapter.MovieSeriessCategoryAdapter
import com.ralvaro.smartersprotv.model.LiveStreamCategoryIdDBModel
import com.ralvaro.smartersprotv.model.SeriessDBModel
import com.ralvaro.smartersprotv.model.SeriessModelClass
import com.ralvaro.smartersprotv.utils.AppConst
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import Q4.e_2

class SeriessFragment : Fragment() {

    /**
     * Returns the result of addAll, so false means the traversal produced no items and the list is
     * unchanged.
     */
    private suspend fun fetchMoreMoviesFromDbWork(tempMoviesList: ArrayList<SeriessModelClass>): Boolean =
        withContext(Dispatchers.IO) {
            tempMoviesList.addAll(traverseDataAndReturnList())
        }

    private suspend fun CustomDialogSeriessCategories.loadCategoriesFromDB() {
        containerLoadingCategories?.visibility = View.VISIBLE

        var seriessCatsList: ArrayList<LiveStreamCategoryIdDBModel> = ArrayList()
        val tempSeriessCatsList = ArrayList<LiveStreamCategoryIdDBModel>()
        // Any exception here is swallowed. If contextt is null the list stays empty.
        withContext(Dispatchers.IO) {
            try {
                if (contextt != null) {
                    seriessCatsList =
                        liveStreamDBHandlerFragment?.allSeriessCategoriesMain ?: ArrayList()
                    // Favourites pseudo-category is always listed first
                    val liveStreamCategoryIdDBModel = LiveStreamCategoryIdDBModel()
                    // The "-1" ID marks the favourites pseudo-category, the same ID the favourites
                    // row uses below.
                    liveStreamCategoryIdDBModel?.liveStreamCategoryID = "-1"
                    liveStreamCategoryIdDBModel?.liveStreamCategoryName =
                        resources?.getString(R.string.favourites)
                    liveStreamCategoryIdDBModel?.liveStreamCounter =
                        AppConst.seriessFavouritesList.size
                    tempSeriessCatsList.add(0, liveStreamCategoryIdDBModel)
                    tempSeriessCatsList.addAll(seriessCatsList)
                }
            } catch (ex: Exception) {
            }
        }
        // Only a non-empty list replaces the adapter and hides the loading views. Otherwise the
        // loading container keeps its visible state.
        if (tempSeriessCatsList != null && tempSeriessCatsList.isNotEmpty()) {
            movieSeriessCategoryAdapter = MovieSeriessCategoryAdapter(
                contextt, "series", tempSeriessCatsList
            )
            setupCategoriesRecyclerView()


            containerLoadingCategories?.visibility = View.GONE
            tvNoLiveCategoryAvailable?.visibility = View.GONE
            rvCategories?.requestFocus()
        }
    }

    class CustomDialogSeriessCategories {

        class CategoriesExtraLayoutSpaceProvider(private val categories: CustomDialogSeriessCategories) :
            e_2 {
            override fun calculateStartExtraLayoutSpace(state: RecyclerView.B_2): Int {
                // rvCategories must be set before layout. Half its width is laid out ahead, e.g.
                // 1080 px wide gives 540 px.
                return categories.rvCategories?.width!! / 2
            }

            override fun calculateEndExtraLayoutSpace(state: RecyclerView.B_2): Int {
                return 0
            }
        }

        class CategoriesSmoothScrollConfig(private val linearInterpolator: LinearInterpolator) :
            DpadRecyclerView.h_2 {
            override fun configSmoothScrollByInterpolator(dx: Int, dy: Int): Interpolator? {
                return linearInterpolator
            }

            override fun configSmoothScrollByDuration(dx: Int, dy: Int): Int {
                // Every smooth scroll takes a fixed 150 ms at linear speed, whatever the distance.
                return 150
            }

        }

        class CategoriesLayoutCompletedListener : DpadRecyclerView.d_2 {
            override fun onLayoutCompleted(state: RecyclerView.B_2) {
            }
        }


    }

    private suspend fun processFavoritesSnapshot(tempSnapshot: DataSnapshot) {
        val tempFavourites = ArrayList<String>()
        val favouritesServerOnly = HashMap<String, Long>()

        // Entries holding a Long value carry a timestamp; they are ordered by it before merging
        tempSnapshot.children.forEach { eachItem ->
            if (eachItem.value != null && eachItem.value is Long) {
                favouritesServerOnly[eachItem.key] = eachItem.value as Long
            } else {
                if (!tempFavourites.contains(eachItem.key)) {
                    tempFavourites.add(eachItem.key)
                }
            }
        }

        if (favouritesServerOnly.isNotEmpty()) {
            val sortedServerFavourites =
                favouritesServerOnly.toList()
                    .sortedBy { (_, value) -> value }
                    .toMap()

            sortedServerFavourites.forEach { eachItem ->
                tempFavourites.add(eachItem.key)
            }
            // This sorts all keys as strings, so "10" comes before "9". It only runs when at least
            // one timestamped entry exists.
            tempFavourites.sort()
        }

        // The shared list is cleared on the calling thread before being refilled on IO.
        AppConst.seriessFavouritesList.clear()

        withContext(Dispatchers.IO) {
            try {
                if (tempFavourites != null && tempFavourites.isNotEmpty()) {
                    for (eachMovieFavourite in tempFavourites) {
                        if (eachMovieFavourite != null) {
                            val tempModel: SeriessDBModel? = liveStreamDBHandlerFragment?.getSeriessStreamsWithSeriessId(eachMovieFavourite)
                            // If the lookup returns null, this throws and the catch ends the whole
                            // loop, so later keys are not added. An ID that does not match its key
                            // is skipped.
                            if (eachMovieFavourite == tempModel!!.seriessID.toString()) {
                                AppConst.seriessFavouritesList.add(tempModel)
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
            }
        }

        if (AppConst.seriessFavouritesList.isNotEmpty()) {
            AppConst.seriessFavoritesRowShowing = true

            val tempSeriesFavCat = SeriessModelClass()
            tempSeriesFavCat.currentIndexPosition = 0
            tempSeriesFavCat.liveStreamCategoryID = "-1"
            tempSeriesFavCat.liveStreamCategoryName = getString(R.string.favorites_camel_case)

            val tempSeriesFavList = ArrayList<SeriessDBModel>()

            AppConst.seriessFavouritesList.forEach { each ->
                if (each != null) {
                    // This is set when the seriessID is already present, so only the first
                    // occurrence of each ID is kept, in list order.
                    var noDuplicate = false
                    tempSeriesFavList.forEach { eachItem ->
                        if (eachItem != null) {
                            if (eachItem.seriessID == each.seriessID) {
                                noDuplicate = true
                            }
                        }
                    }
                    if (!noDuplicate) {
                        tempSeriesFavList.add(each)
                    }
                }
            }

            tempSeriesFavCat.seriessList.addAll(tempSeriesFavList)

            try {
                // Index 0 is safe because the list was checked as non-empty. If this throws, the
                // refresh flag is left unchanged.
                seriesCategoriesAdapter?.addFavoritesInAdapter(
                    tempSeriesFavCat, rowIndex, "updateFromfirebase",
                    AppConst.seriessFavouritesList[0].categoryId,
                    AppConst.seriessFavouritesList[0].seriessID
                )
                AppConst.shouldRefreshHomeSectionAdapters = true
            } catch (e: Exception) {
            }
        } else {
            // With no favourites resolved, the favourites row is removed instead of updated.
            removeFavoriteRowAndNotifyAdapter()
        }
    }
}
