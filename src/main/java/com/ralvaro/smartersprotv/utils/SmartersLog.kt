/*
 * Writes each message to Android's log at error priority.
 */
package com.ralvaro.smartersprotv.utils

import android.util.Log

/** The app's log. */
object SmartersLog {
    fun e(tag: String, msg: String?) {
        // A null message is logged as an empty string.
        Log.e(tag, msg ?: "")
    }
}
