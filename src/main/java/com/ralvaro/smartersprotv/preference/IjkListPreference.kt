package com.ralvaro.smartersprotv.preference

/** Holds pieces of the app's hidden strings (read through Common.ukde); they hold no text. */
object IjkListPreference {
    private const val MW = ""
    private const val P_Z_G_V = ""
    private const val MV = ""

    fun mw(): String = MW

    fun pZGV(): String = P_Z_G_V

    fun mv(): String = MV
}
