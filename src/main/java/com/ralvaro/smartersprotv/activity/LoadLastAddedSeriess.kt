/*
 * Stores the user's last-added series from the database handler in the Xtream Codes list; a null
 * handler or any error leaves the old list.
 */
package com.ralvaro.smartersprotv.activity

fun ImportDataActivity.loadLastAddedSeriess() {
    try {
        lastAddedSeriessListXtreamCodes =
            liveStreamDBHandlerActivity?.getLastAddedSeriess("user", userID)!!

    } catch (e: Exception) {
    }
}
