/*
 * Callbacks for two parallel detail paths, standard and OneStream. Each path has a nullable
 * success response and its own error callback.
 */
package com.ralvaro.smartersprotv.interfaces

import com.ralvaro.smartersprotv.callback.VODSingleStreamInfoCallback
import com.ralvaro.smartersprotv.callback.VodInfoCallback

/**
 * Answers of VodPresenter: one movie's details.
 */
interface VodInterface : BaseInterface {
    fun vodInfo(callback: VodInfoCallback?)
    fun vodInfoOneStream(callback: VODSingleStreamInfoCallback?)
    fun vodInfoError(error: String?)
    fun vodInfoErrorOneStream(error: String?)
}
