/*
 * Mirrors the fetched one-stream series categories into the activity's list and into the database,
 * emptying the stored series categories before inserting.
 */
package com.ralvaro.smartersprotv.activity

import com.ralvaro.smartersprotv.callback.LiveStreamCategoriesCallbackOneStream

internal fun ImportDataActivity.getSeriessCategoriesOneStreamCoroutine(
    activity: ImportDataActivity,
    getSeriessStreamCategoriesCallback: LiveStreamCategoriesCallbackOneStream
) {
    activity.oneStreamSeriessCategoriesNameAndIDList.clear()
    // A null category list leaves the in-memory list empty, while that null is still passed to the
    // insert below.
    activity.oneStreamSeriessCategoriesNameAndIDList.addAll(getSeriessStreamCategoriesCallback.categoryList ?: emptyList())
    try {
        activity.liveStreamDBHandlerActivity?.makeEmptySeriessCategories(
            activity.userID, activity.loginType, "user"
        )
        activity.liveStreamDBHandlerActivity?.addSeriessCategoriesOneStream(
            getSeriessStreamCategoriesCallback.categoryList
        )
    } catch (_: java.lang.Exception) {
    }
}
