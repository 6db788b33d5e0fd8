package com.ralvaro.smartersprotv.utils

import com.ralvaro.smartersprotv.R

/** Keys of the app's fonts, read through Common.setTypeface. */
object SmartersKeyUtils {
    @JvmField
    val googlesans_regular: Int = R.font.googlesans_regular
}
