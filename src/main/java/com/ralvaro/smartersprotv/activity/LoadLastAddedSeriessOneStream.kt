/*
 * Stores the user's last-added OneStream series from the database handler; a null handler or any
 * error keeps the previous list unchanged.
 */
package com.ralvaro.smartersprotv.activity

fun ImportDataActivity.loadLastAddedSeriessOneStream() {
    try {
        lastAddedSeriessListOneStream =
            liveStreamDBHandlerActivity?.getLastAddedSeriessOneStream("user", userID)!!

    } catch (e: Exception) {
    }
}
