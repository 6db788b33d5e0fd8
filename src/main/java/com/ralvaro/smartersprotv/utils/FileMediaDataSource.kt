package com.ralvaro.smartersprotv.utils

/** Holds one of the app's hidden strings (read through Common.ukde); it holds no text. */
object FileMediaDataSource {
    private const val APN = ""

    fun apn(): String = APN
}
