package com.ralvaro.smartersprotv.activity

import android.content.Intent
import android.os.Bundle
import com.ralvaro.smartersprotv.utils.Common

/**
 * The launcher, also opened after a logout: with a saved login (an app type is set) it opens the
 * dashboard, else the login screen.
 */
class RoutingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val next = if (Common.getCurrentAPPType(this).isNullOrEmpty()) LoginActivity::class.java
        else DashboardTVActivity::class.java
        startActivity(Intent(this, next))
        finish()
    }
}
