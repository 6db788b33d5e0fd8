// STAND-IN for the app's purchase screen (the in-app billing service can't be had here).
// It shows the billing state the app keeps (Common.getBillingP: unpaid unless test code set it)
// and offers no way to pay; Back closes it.
package com.ralvaro.smartersprotv.activity

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common

class APPInPurchaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_in_purchase)
        val billingPrefs = getSharedPreferences(AppConst.LOGIN_PREF_BILLING_P, MODE_PRIVATE)
        val purchased = Common.getBillingP(billingPrefs) == true
        val status = findViewById<TextView>(R.id.tv_purchase_status)
        status.setText(
            if (purchased) R.string.series_purchase_purchased else R.string.series_purchase_not_purchased
        )
        status.setTextColor(
            ResourcesCompat.getColor(
                resources,
                if (purchased) R.color.series_purchased else R.color.series_not_purchased,
                null
            )
        )
        val back = findViewById<TextView>(R.id.tv_purchase_back)
        back.setOnClickListener { finish() }
        back.requestFocus()
    }
}
