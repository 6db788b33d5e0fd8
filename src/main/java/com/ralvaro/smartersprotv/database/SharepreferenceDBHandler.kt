package com.ralvaro.smartersprotv.database

import android.content.Context
import com.ralvaro.smartersprotv.utils.AppConst

/** Display choices kept in the settings preferences. */
object SharepreferenceDBHandler {
    private const val KEY_SERIESS_VIEW = "seriess_view"

    /** The saved episode list layout (a Constants view name); "" when none is saved. */
    fun getSeriessView(context: Context): String? =
        context.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString(KEY_SERIESS_VIEW, "")

    fun setSeriessView(view: String, context: Context) {
        context.getSharedPreferences(AppConst.SETTINGS_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(KEY_SERIESS_VIEW, view).apply()
    }
}
