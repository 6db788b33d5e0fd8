package com.ralvaro.smartersprotv.utils

/** Holds one of the app's hidden strings (read through Common.ukde); it holds no text. */
object SurfaceRenderView {
    private const val B_C_B_HDX_R = ""

    fun bCBhdXR(): String = B_C_B_HDX_R
}
