package com.ralvaro.smartersprotv.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ralvaro.smartersprotv.database.MultiUserDBHandler
import com.ralvaro.smartersprotv.utils.Common

/**
 * The common base of the app's screens. Being an AppCompat activity gives each of them the
 * lifecycle scope, the back dispatchers, the window, the intent and the preferences they use; it
 * also opens the users store (Common.multiUserDBHandler) that logins and logouts work on.
 */
open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Common.multiUserDBHandler == null) Common.multiUserDBHandler = MultiUserDBHandler(applicationContext)
    }
}
