package com.ralvaro.smartersprotv.activity

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.m_2
import androidx.lifecycle.lifecycleScope
import com.rubensousa.dpadrecyclerview.a_2
import com.ralvaro.smartersprotv.adapter.RelatedSeriessAdapter
import com.ralvaro.smartersprotv.databinding.ActivitySeriessInfoBinding
import com.ralvaro.smartersprotv.interfaces.SearchTVShowsInterface
import com.ralvaro.smartersprotv.interfaces.SeriessInterface
import com.ralvaro.smartersprotv.model.SeriessDBModel
import com.ralvaro.smartersprotv.preference.IjkListPreference
import com.ralvaro.smartersprotv.presenter.SearchTVShowsPresenter
import com.ralvaro.smartersprotv.presenter.SeriessPresenter
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import com.ralvaro.smartersprotv.utils.FileMediaDataSource
import com.ralvaro.smartersprotv.utils.MeasureHelper
import com.ralvaro.smartersprotv.utils.SurfaceRenderView
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SeriessInfoActivity : BaseActivity(), SearchTVShowsInterface,
    SeriessInterface {
    var binding: ActivitySeriessInfoBinding? = null
        private set
    private var loginPreferencesSharedPref: SharedPreferences? = null
    private var seriesPresenter: SeriessPresenter? = null
    private var context: Context? = null
    private var searchTVShowsPresenter: SearchTVShowsPresenter? = null

    @JvmField
    var categoryID: String? = ""
    private var seriesID: String? = ""
    private var fr: SimpleDateFormat? = null
    private var df: DateFormat? = null
    private var dt: Date? = null
    private var fmw: String? = null
    private var uk: String? = null
    private var ukd: String? = null
    private var una: String? = null
    private var unad: String? = null
    private var elv: String? = null

    var adapterRelatedSeriess: RelatedSeriessAdapter? = null

    @JvmField
    var relatedSeriessList = ArrayList<SeriessDBModel>()
    /**
     * These lateinit credentials must be assigned before initializeSeriessSeasonsRequest(), or
     * reading them throws UninitializedPropertyAccessException.
     */
    private lateinit var userName: String
    private lateinit var password: String
    private lateinit var oneStreamToken: String
    private lateinit var currentAppType: String
    private fun fetchRelatedSeriess() {
        lifecycleScope.let { it ->
            it.launch(Dispatchers.Main) {
                val isRelated = AtomicBoolean()
                // categoryID must be non-null here, because the !! throws otherwise. An empty ID
                // counts as having no related category.
                val isValid = categoryID?.isNotEmpty()!!
                if (isValid) {
                    isRelated.set(true)
                } else {
                    // With no category the related title and list are hidden, but the adapter is
                    // still built below.
                    binding?.tvRelatedMovies?.visibility = View.GONE
                    binding?.rvRelatedSeriess?.visibility = View.GONE
                }
                // Related series are loaded on the IO dispatcher, and the adapter is built only
                // after that returns, so it receives the filled relatedSeriessList. The load runs
                // even when isRelated stays false.
                withContext(Dispatchers.IO) { loadRelatedSeriess(isRelated, this@SeriessInfoActivity) }
                // Any exception while building or attaching the adapter is dropped, including a
                // null context hitting context!!, and the related row is then left unconfigured.
                try {
                    adapterRelatedSeriess = RelatedSeriessAdapter(
                        context!!,
                        relatedSeriessList,
                        loginPreferencesSharedPref,
                        lifecycleScope
                    )
                    // Without a binding the adapter is created but never attached.
                    if (binding?.rvRelatedSeriess != null) {
                        binding?.rvRelatedSeriess
                            ?.setExtraLayoutSpaceStrategy(
                                extraLayoutSpaceStrategy(this@SeriessInfoActivity)
                            )
                        val space: Int = Common.convertPixeltoDp(35, this@SeriessInfoActivity)
                        val config = a_2(
                            a_2.b_2.MIN,
                            space,
                            0.45f,
                            true,
                            false
                        )
                        binding?.rvRelatedSeriess?.b0(config, true)
                        val smoothScrollInterpolator: Interpolator = LinearInterpolator()
                        binding?.rvRelatedSeriess
                            ?.setSmoothScrollBehavior(
                                smoothScrollBehavior(smoothScrollInterpolator)
                            )
                        binding?.rvRelatedSeriess?.setHasFixedSize(true)
                        binding?.rvRelatedSeriess?.Z(
                            false,
                            false
                        )
                        binding?.rvRelatedSeriess?.adapter = adapterRelatedSeriess

                        binding?.rvRelatedSeriess
                            ?.Q(onRelatedSeriessClick(this@SeriessInfoActivity))
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Both branches route back navigation to backPressed(). Each call registers another callback,
     * so this should run once per activity.
     */
    private fun handleBackPress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ uses the back invoked dispatcher
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                OnBackInvokedCallback { backPressed() })
        } else {
            // Fallback for Android < 13
            onBackPressedDispatcher.b(this, object : m_2(true) {
                override fun handleOnBackPressed() {
                    backPressed()
                }
            })
        }
    }

    private fun initVerificationParams() {
        // Both formatters use Locale.US so the pattern's digits and separators do not change with
        // the device locale.
        fr = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        df = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        unad = Common.ukde(
            MeasureHelper.pnm()
        )
        // Holds the time at which these parameters were initialised, not when they are used.
        dt = Date()
        fmw =
            Common.ukde(SurfaceRenderView.bCBhdXR() + IjkListPreference.mw())
        ukd =
            Common.ukde(FileMediaDataSource.apn())
        uk = Common.getApplicationName(context)
        una = context?.packageName
        elv =
            Common.ukde(IjkListPreference.pZGV() + IjkListPreference.mv())
    }

    /**
     * New presenters are created on every call. Only TYPE_API and TYPE_ONESTREAM_API send an
     * episode request, and any other app type sends nothing. context must already be set.
     */
    private fun initializeSeriessSeasonsRequest() {
        searchTVShowsPresenter = SearchTVShowsPresenter(this, this)
        seriesPresenter = SeriessPresenter(context!!, this)
        if (currentAppType == AppConst.TYPE_API) {
            seriesPresenter?.getSeriessEpisode(userName, password, seriesID)
        } else if (currentAppType == AppConst.TYPE_ONESTREAM_API) {
            seriesPresenter?.getSeriessEpisodeInfoOneStream(seriesID, oneStreamToken)
        }
    }
}
