/*
 * Replaces the in-memory series category list with the fetched list, then rewrites the user's
 * stored series categories by emptying them before inserting the same list.
 */
package com.ralvaro.smartersprotv.activity

import com.ralvaro.smartersprotv.callback.GetSeriessStreamCategoriesCallback

internal fun ImportDataActivity.getSeriessCategoriesCoroutine(
    activity: ImportDataActivity,
    getSeriessStreamCategoriesCallback: List<GetSeriessStreamCategoriesCallback>
) {
    activity.seriesCategoriesList.clear()
    activity.seriesCategoriesList.addAll(getSeriessStreamCategoriesCallback)
    try {
        activity.liveStreamDBHandlerActivity?.makeEmptySeriessCategories(
            activity.userID, activity.loginType, "user"
        )
        // Throws if the list is not an ArrayList; the catch then leaves the stored categories
        // empty.
        activity.liveStreamDBHandlerActivity?.addSeriessCategories(
            getSeriessStreamCategoriesCallback as ArrayList<GetSeriessStreamCategoriesCallback>,
            "user",
            activity.userID
        )
    } catch (_: java.lang.Exception) {
    }
}
