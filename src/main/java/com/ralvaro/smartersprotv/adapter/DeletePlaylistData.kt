/*
 * Wipes one user's stored data: Common.liveStreamDBHandler clears live, movie, series, EPG,
 * password, import and recent tables, then Common.multiUserDBHandler removes the user entry.
 */
package com.ralvaro.smartersprotv.adapter

import com.ralvaro.smartersprotv.utils.Common

/**
 * Each step is a safe call, so a null handler silently skips it; nothing here makes the calls one
 * transaction.
 */
internal fun deletePlaylistData(userID: Int, currentUserLoginType: String) {
    // All six content-clearing calls pass the same "user" third argument.
    Common.liveStreamDBHandler?.makeEmptyLiveCategory(
        userID,
        currentUserLoginType,
        "user"
    )
    Common.liveStreamDBHandler?.makeEmptyLiveStreams(
        userID,
        currentUserLoginType,
        "user"
    )
    Common.liveStreamDBHandler?.makeEmptyMovieCategory(userID, currentUserLoginType, "user")
    Common.liveStreamDBHandler?.makeEmptyVODStreams(
        userID,
        currentUserLoginType,
        "user"
    )
    Common.liveStreamDBHandler?.makeEmptySeriessCategories(
        userID,
        currentUserLoginType,
        "user"
    )
    Common.liveStreamDBHandler?.makeEmptySeriessStreams(
        userID,
        currentUserLoginType,
        "user"
    )
    // From here, some deletions key on userID alone, others also on login type.
    Common.liveStreamDBHandler?.makeEmptyEPGWithUserID(userID, currentUserLoginType)
    Common.liveStreamDBHandler?.deleteAllEPGSources(userID, currentUserLoginType)
    Common.liveStreamDBHandler?.deleteFromParentalPasswordSkipStatus(userID)
    Common.liveStreamDBHandler?.deleteDataForUser(userID)
    Common.liveStreamDBHandler?.deletePasswordDataForUser(userID, currentUserLoginType)
    Common.liveStreamDBHandler?.deleteImportStatusForUser(userID, currentUserLoginType)
    Common.liveStreamDBHandler?.deleteFromRecentMoviesSeriessInfoTable(userID)
    Common.liveStreamDBHandler?.deleteFromRecentMoviesSeriessInfoTableOneStream(userID)
    // The user entry is removed last, after every per-user table call.
    Common.multiUserDBHandler?.deleteUserAPI(userID)
}
