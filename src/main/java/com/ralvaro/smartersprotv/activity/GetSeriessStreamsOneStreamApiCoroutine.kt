/*
 * Follows the list-based series import but for the one-stream response: empty the stored series
 * streams, insert the response's series list, record success in the BooleanRef, then mark series
 * as downloaded.
 */
package com.ralvaro.smartersprotv.activity

import com.ralvaro.smartersprotv.callback.GetSeriessStreamCallbackOneStream
import com.ralvaro.smartersprotv.utils.AppConst
import kotlin.jvm.internal.Ref

internal fun ImportDataActivity.getSeriessStreamsOneStreamApiCoroutine(
    activity: ImportDataActivity,
    seriesStreamsSavedToDB: Ref.BooleanRef,
    getSeriessStreamCallback: GetSeriessStreamCallbackOneStream
) {
    try {
        activity.liveStreamDBHandlerActivity?.makeEmptySeriessStreams(
            activity.userID, activity.loginType, "user"
        )
        try {
            activity.emptySeriess = false
            seriesStreamsSavedToDB.element =
                activity.liveStreamDBHandlerActivity?.addAllSeriessStreamsOneStreamAPI(
                    getSeriessStreamCallback.seriessStreamsList
                )!!

        } catch (e: Exception) {
            // Reached on a null handler or a failed insert; the import status below is still
            // updated.
            seriesStreamsSavedToDB.element = false
        }
        activity.liveStreamDBHandlerActivity?.updateImportStatus("series", AppConst.DOWNLOADED_STATUS)
    } catch (_: java.lang.Exception) {
    }
}
