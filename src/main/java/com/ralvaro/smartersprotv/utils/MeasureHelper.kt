package com.ralvaro.smartersprotv.utils

/** Holds one of the app's hidden strings (read through Common.ukde); it holds no text. */
object MeasureHelper {
    private const val PNM = ""

    fun pnm(): String = PNM
}
