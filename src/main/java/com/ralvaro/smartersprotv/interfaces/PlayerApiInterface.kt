/*
 * Callbacks through which panel requests report back. Live, VOD and series content each have
 * categories and streams, and each of these has three paths: a list answer, a OneStream answer
 * wrapped in a single object, and its own failure callback with a nullable message. Every response
 * parameter is nullable, so implementations must handle null. atProcess sits between the
 * BaseInterface calls atStart and onFinish.
 */
package com.ralvaro.smartersprotv.interfaces

import com.ralvaro.smartersprotv.callback.GetSeriessStreamCallback
import com.ralvaro.smartersprotv.callback.GetSeriessStreamCallbackOneStream
import com.ralvaro.smartersprotv.callback.GetSeriessStreamCategoriesCallback
import com.ralvaro.smartersprotv.callback.LiveStreamCategoriesCallback
import com.ralvaro.smartersprotv.callback.LiveStreamCategoriesCallbackOneStream
import com.ralvaro.smartersprotv.callback.LiveStreamsCallback
import com.ralvaro.smartersprotv.callback.LiveStreamsCallbackOneStreamAPI
import com.ralvaro.smartersprotv.callback.VodCategoriesCallback
import com.ralvaro.smartersprotv.callback.VodStreamsCallback
import com.ralvaro.smartersprotv.callback.VodStreamsCallbackOneStream

/**
 * Answers of PlayerApiPresenter: the panel's categories and streams.
 */
interface PlayerApiInterface : BaseInterface {
    /** Called when an answer has arrived and is being handed over. */
    fun atProcess()

    fun getLiveStreamCategories(response: List<LiveStreamCategoriesCallback>?)
    /**
     * All three OneStream category callbacks share LiveStreamCategoriesCallbackOneStream, for
     * live, VOD and series alike.
     */
    fun getLiveStreamCategoriesOneStream(response: LiveStreamCategoriesCallbackOneStream?)
    fun getLiveStreamCatFailed(error: String?)

    fun getLiveStreams(response: List<LiveStreamsCallback>?)
    fun getLiveStreamsOneStreamAPI(response: LiveStreamsCallbackOneStreamAPI?)
    fun getLiveStreamFailed(error: String?)

    fun getVODStreamCategories(response: List<VodCategoriesCallback>?)
    fun getVODStreamCategoriesOneStream(response: LiveStreamCategoriesCallbackOneStream?)
    fun getVODStreamCatFailed(error: String?)

    fun getVODStreams(response: List<VodStreamsCallback>?)
    fun getVODStreamsOneStreamAPI(response: VodStreamsCallbackOneStream?)
    fun getVODStreamsFailed(error: String?)

    fun getSeriessCategories(response: List<GetSeriessStreamCategoriesCallback>?)
    fun getSeriessCategoriesOneStream(response: LiveStreamCategoriesCallbackOneStream?)
    fun getSeriessStreamCatFailed(error: String?)

    /**
     * This is the only list answer typed as MutableList, so the receiver may change it in place.
     */
    fun getSeriessStreams(response: MutableList<GetSeriessStreamCallback>?)
    fun getSeriessStreamsOneStreamAPI(response: GetSeriessStreamCallbackOneStream?)
    fun getSeriessStreamsFailed(error: String?)
}
