package com.ralvaro.smartersprotv.activity

import android.os.Bundle
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.databinding.ActivityDashboardTvBinding
import com.ralvaro.smartersprotv.fragment.HomeFragment
import com.ralvaro.smartersprotv.fragment.SeriessFragment
import com.ralvaro.smartersprotv.utils.AppConst

/**
 * The dashboard: HomeFragment (the continue-watching row) above SeriessFragment (the slider and the
 * series rows).
 */
class DashboardTVActivity : BaseActivity() {

    private var seriessFragment: SeriessFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ActivityDashboardTvBinding.inflate(layoutInflater).root)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.home_fragment_container, HomeFragment())
                .replace(R.id.seriess_fragment_container, SeriessFragment())
                .commitNow()
        }
        seriessFragment =
            supportFragmentManager.findFragmentById(R.id.seriess_fragment_container) as? SeriessFragment
    }

    /** A poster of row [index] took focus; the series rows page in more when it is near their end. */
    fun onReceiveRowIndex(index: Int) {
        if (index != AppConst.rowIndexContinueWatching) {
            seriessFragment?.onRowFocused(index)
        }
    }

    /** A favourite was removed from the favourites row: the row of its category redraws its hearts. */
    fun notifySeriessRowWithCategoryID(categoryID: String) {
        seriessFragment?.notifySeriessRowWithCategoryID(categoryID)
    }
}
