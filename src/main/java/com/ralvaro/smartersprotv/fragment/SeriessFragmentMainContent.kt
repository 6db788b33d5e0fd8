/*
 * Rebuilds SeriessFragment's series category list from the fragment's database handler, sets
 * totalCount from its size and appends the result of traverseDataAndReturnList to the caller's
 * list. If the handler returns no categories, one category with id "-3" carrying the series stream
 * count is added in their place. Any exception, including a null handler hitting the !!, is
 * swallowed, so the caller's list can stay unfilled.
 */
package com.ralvaro.smartersprotv.fragment

import com.ralvaro.smartersprotv.model.LiveStreamCategoryIdDBModel
import com.ralvaro.smartersprotv.model.SeriessModelClass

fun SeriessFragment.loadMainContent(tempSeriessList: ArrayList<SeriessModelClass>) {
    try {
        seriesCategoryList.clear()
        seriesCategoryList = liveStreamDBHandlerFragment?.allSeriessCategoriesMain!!
        if (seriesCategoryList.isEmpty()) {
            val uncategoriesCount =
                liveStreamDBHandlerFragment?.getSeriessStreamsCount(
                    "series"
                ) ?: 0
            // A zero count, or a null handler through ?: 0, leaves the list empty, so totalCount
            // becomes 0.
            if (uncategoriesCount > 0) {
                seriesCategoryList.add(
                    LiveStreamCategoryIdDBModel().also { uncategorised ->
                        uncategorised.id = 0
                        uncategorised.liveStreamCategoryID = "-3"
                        uncategorised.liveStreamCategoryName = "Uncategories"
                        uncategorised.parentId = 0
                        uncategorised.currentIndexPosition = 0
                        uncategorised.liveStreamCounter = uncategoriesCount
                    })

            }
        }

        totalCount = seriesCategoryList.size
        tempSeriessList.addAll(traverseDataAndReturnList())
    } catch (e: Exception) {
    }
}
