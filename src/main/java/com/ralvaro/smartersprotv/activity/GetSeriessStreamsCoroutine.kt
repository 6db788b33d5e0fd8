/*
 * Replaces the user's stored series streams with the fetched list, reports through the shared
 * BooleanRef whether the insert succeeded, then marks the series import as downloaded.
 */
package com.ralvaro.smartersprotv.activity

import com.ralvaro.smartersprotv.callback.GetSeriessStreamCallback
import com.ralvaro.smartersprotv.utils.AppConst
import kotlin.jvm.internal.Ref

internal fun ImportDataActivity.getSeriessStreamsCoroutine(
    activity: ImportDataActivity,
    getSeriessStreamCallback: List<GetSeriessStreamCallback>,
    seriesStreamsSavedToDB: Ref.BooleanRef
) {
    try {
        activity.liveStreamDBHandlerActivity?.makeEmptySeriessStreams(
            activity.userID, activity.loginType, "user"
        )
        try {
            activity.setEmptySeriess(false)
            // A null handler makes the !! throw; a failing cast or insert also lands in the inner
            // catch, which records false.
            seriesStreamsSavedToDB.element =
                activity.liveStreamDBHandlerActivity?.addAllSeriessStreams(
                    getSeriessStreamCallback as ArrayList<GetSeriessStreamCallback>,
                    "user",
                    activity.userID
                )!!

        } catch (e: Exception) {
            seriesStreamsSavedToDB.element = false
        }
        // Runs whether the save succeeded or not.
        activity.liveStreamDBHandlerActivity?.updateImportStatus("series", AppConst.DOWNLOADED_STATUS)
    } catch (_: java.lang.Exception) {
    }
}
