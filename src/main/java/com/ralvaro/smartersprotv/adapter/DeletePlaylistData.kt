package com.ralvaro.smartersprotv.adapter

import android.content.Context
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.database.MultiUserDBHandler
import com.ralvaro.smartersprotv.utils.Common

/**
 * Clears every stored record for one playlist user. A handler not yet made is made here, so no
 * table is skipped.
 */
internal fun deletePlaylistData(context: Context, userID: Int, currentUserLoginType: String) {
    if (Common.liveStreamDBHandler == null) Common.liveStreamDBHandler = LiveStreamDBHandler(context.applicationContext)
    if (Common.multiUserDBHandler == null) Common.multiUserDBHandler = MultiUserDBHandler(context.applicationContext)
    // Category and stream tables are cleared with the same "user" argument.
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
    Common.liveStreamDBHandler?.makeEmptyEPGWithUserID(userID, currentUserLoginType)
    Common.liveStreamDBHandler?.deleteAllEPGSources(userID, currentUserLoginType)
    Common.liveStreamDBHandler?.deleteFromParentalPasswordSkipStatus(userID)
    Common.liveStreamDBHandler?.deleteDataForUser(userID)
    Common.liveStreamDBHandler?.deletePasswordDataForUser(userID, currentUserLoginType)
    Common.liveStreamDBHandler?.deleteImportStatusForUser(userID, currentUserLoginType)
    Common.liveStreamDBHandler?.deleteFromRecentMoviesSeriessInfoTable(userID)
    Common.liveStreamDBHandler?.deleteFromRecentMoviesSeriessInfoTableOneStream(userID)
    // The account itself is removed last, after every table keyed by this userID has been cleared.
    Common.multiUserDBHandler?.deleteUserAPI(userID)
}
