package com.ralvaro.smartersprotv.callback

/**
 * Answer of the password dialog (Common.showPasswordDialog).
 */
interface CustomKeyboardCallbackListener {
    fun onSubmitButtonPressed()
    fun onCancelButtonPressed()
}
