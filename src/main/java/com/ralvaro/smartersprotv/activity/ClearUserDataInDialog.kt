/*
 * Wipes all stored data for the importing user: live, movie and series categories and streams, EPG
 * data and sources, parental skip status, user data, passwords, import status and recent info
 * rows, and then the user's API entry in the multi-user store. Each call goes through the
 * activity's nullable handler, so a missing handler skips those deletes without error.
 */
package com.ralvaro.smartersprotv.activity

import com.ralvaro.smartersprotv.utils.Common

internal fun ImportDataActivity.CustomDialogNoContentAvailable.clearUserDataInDialog(
    activity: ImportDataActivity
) {
    try {
        // The app type is read first because several deletes are keyed by it; if it is null the !!
        // throws, the catch discards the exception and nothing is deleted.
        val appType = Common.getCurrentAPPType(context)!!
        activity.liveStreamDBHandlerActivity?.makeEmptyLiveCategory(
            activity.userID, activity.loginType, "user"
        )
        activity.liveStreamDBHandlerActivity?.makeEmptyLiveStreams(activity.userID, activity.loginType, "user")
        activity.liveStreamDBHandlerActivity?.makeEmptyMovieCategory(
            activity.userID, activity.loginType, "user"
        )
        activity.liveStreamDBHandlerActivity?.makeEmptyVODStreams(activity.userID, activity.loginType, "user")
        activity.liveStreamDBHandlerActivity?.makeEmptySeriessCategories(
            activity.userID, activity.loginType, "user"
        )
        activity.liveStreamDBHandlerActivity?.makeEmptySeriessStreams(activity.userID, activity.loginType, "user")
        activity.liveStreamDBHandlerActivity?.makeEmptyEPGWithUserID(activity.userID, appType)
        activity.liveStreamDBHandlerActivity?.deleteAllEPGSources(activity.userID, appType)
        activity.liveStreamDBHandlerActivity?.deleteFromParentalPasswordSkipStatus(activity.userID)
        activity.liveStreamDBHandlerActivity?.deleteDataForUser(activity.userID)
        activity.liveStreamDBHandlerActivity?.deletePasswordDataForUser(activity.userID, appType)
        activity.liveStreamDBHandlerActivity?.deleteImportStatusForUser(activity.userID, appType)
        activity.liveStreamDBHandlerActivity?.deleteFromRecentMoviesSeriessInfoTable(activity.userID)
        activity.liveStreamDBHandlerActivity?.deleteFromRecentMoviesSeriessInfoTableOneStream(activity.userID)
        // Runs last, after the per-user tables are emptied.
        Common.multiUserDBHandler?.deleteUserAPI(activity.userID)
    } catch (_: Exception) {
    }
}
