package com.ralvaro.smartersprotv.interfaces

import com.google.gson.JsonElement

/**
 * Answers of SeriessPresenter: one series' info, seasons and episodes as the panel's JSON.
 */
interface SeriessInterface : BaseInterface {
    fun getSeriessEpisodeInfo(response: JsonElement?)
    fun getSeriessEpisodeInfoOneStream(response: JsonElement?)
    fun seriesError(error: String?)
    fun seriesErrorOneStream(error: String?)
}
