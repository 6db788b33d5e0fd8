package com.ralvaro.smartersprotv.callback

import com.google.gson.annotations.SerializedName

/**
 * Play links of a OneStream movie or episode, one per container.
 */
class Links {
    @SerializedName("mp4")
    var mp4: String? = null

    @SerializedName("mkv")
    var mkv: String? = null
}
