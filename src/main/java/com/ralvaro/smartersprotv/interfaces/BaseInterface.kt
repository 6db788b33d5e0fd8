package com.ralvaro.smartersprotv.interfaces

/**
 * Request lifecycle shared by every presenter's listener: atStart when a request goes out,
 * onFinish when its answer (or error) is in, onFailed for an error without its own callback.
 */
interface BaseInterface {
    fun atStart()
    fun onFinish()
    fun onFailed(error: String?)
}
