/*
 * Shows the dashboard's continue-watching row and keeps it in step with the account's
 * continue-watching series node in Firebase. onViewCreated sets up the context, database handler,
 * login preferences and string fields, hides the row, and then attaches a value listener. Because
 * the listener is attached last, every field is set before any snapshot is handled. Each snapshot
 * is passed to a coroutine on the view's lifecycle scope, and a mutex lets these coroutines run
 * loadRecentlyWatchedSeries one at a time. onDestroyView detaches the listener and drops the
 * binding, so nothing reaches a view that is gone.
 */
package com.ralvaro.smartersprotv.fragment

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.ralvaro.smartersprotv.adapter.ContinueWatchingMoviesSeriessAdapter
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.databinding.FragmentHomeBinding
import com.ralvaro.smartersprotv.preference.IjkListPreference
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common
import com.ralvaro.smartersprotv.utils.FileMediaDataSource
import com.ralvaro.smartersprotv.utils.MeasureHelper
import com.ralvaro.smartersprotv.utils.SmartersLog
import com.ralvaro.smartersprotv.utils.SurfaceRenderView
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The continue-watching row of the dashboard, fed by the account's continue-watching node in
 * Firebase through loadRecentlyWatchedSeries.
 */
class HomeFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView. Every use goes through ?., so calls
     * made outside that window do nothing.
     */
    var binding: FragmentHomeBinding? = null
    /**
     * Set in onViewCreated and null before it. It is not cleared in onDestroyView.
     */
    var contextt: Context? = null
    /**
     * A new handler is created each time the view is created.
     */
    var liveStreamDBHandlerFragment: LiveStreamDBHandler? = null
    var loginPreferencesSharedPref: SharedPreferences? = null
    /**
     * Cleared by removeContinueWatchingSeriessAndNotifyAdapter and by onDestroyView.
     */
    var adapterContinueWatchingSeriess: ContinueWatchingMoviesSeriessAdapter? = null

    /** The verification values handed to ContinueWatchingMoviesSeriessAdapter. */
    var rq = true
    /**
     * Both formats use the same zero-padded 24-hour pattern. Locale.US keeps the digits ASCII
     * whatever the device locale is.
     */
    var fr: SimpleDateFormat? = null
    var df: DateFormat? = null
    /**
     * The time when initVerificationParams ran. Nothing here refreshes it.
     */
    var dt: Date? = null
    var fmw: String? = null
    var uk: String? = null
    var ukd: String? = null
    var una: String? = null
    var unad: String? = null
    var elv: String? = null

    /**
     * Both the reference and the listener are kept so that onDestroyView can detach this exact
     * listener from this exact reference.
     */
    private var continueWatchingRef: DatabaseReference? = null
    private var continueWatchingListener: ValueEventListener? = null

    /** Snapshots are handled one at a time, since each one rebuilds the shared lists. */
    private val continueWatchingMutex = Mutex()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root itself.
        binding = FragmentHomeBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Safe to call requireContext here, since onViewCreated only runs while the fragment is
        // attached.
        contextt = requireContext()
        liveStreamDBHandlerFragment = LiveStreamDBHandler(requireContext())
        loginPreferencesSharedPref = requireContext().getSharedPreferences(
            AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE
        )
        initVerificationParams()
        // The row starts hidden and stays hidden until a snapshot is handled.
        removeContinueWatchingSeriessAndNotifyAdapter()
        listenToContinueWatching()
    }

    override fun onDestroyView() {
        // After onDestroyView, reading viewLifecycleOwner throws. Removing the listener first
        // stops onDataChange from reaching that call.
        continueWatchingListener?.let { continueWatchingRef?.removeEventListener(it) }
        continueWatchingListener = null
        adapterContinueWatchingSeriess = null
        binding = null
        super.onDestroyView()
    }

    private fun initVerificationParams() {
        // The pattern yields values shaped like yyyy/MM/dd HH:mm:ss, with each field padded to its
        // width.
        fr = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        df = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        unad = Common.ukde(MeasureHelper.pnm())
        dt = Date()
        fmw = Common.ukde(SurfaceRenderView.bCBhdXR() + IjkListPreference.mw())
        ukd = Common.ukde(FileMediaDataSource.apn())
        // uk holds the application name and una holds the package name. Both are null-safe reads
        // from contextt.
        uk = Common.getApplicationName(contextt)
        una = contextt?.packageName
        elv = Common.ukde(IjkListPreference.pZGV() + IjkListPreference.mv())
    }

    private fun listenToContinueWatching() {
        try {
            // If building the path throws, the exception is swallowed and continueWatchingRef
            // keeps its previous value, which is null on the first run. The ?. call on
            // addValueEventListener then attaches nothing, and the row stays hidden.
            val rootNode = Common.getFirebaseRootNodeAddress(contextt, AppConst.useMD5forFirebaseEncryption)
            // The path is root node / PARENT_PATH_CONTINUE_WATCHING / CHILD_PATH_SERIES.
            continueWatchingRef = FirebaseDatabase.getInstance().reference.child(rootNode)
                .child(AppConst.PARENT_PATH_CONTINUE_WATCHING).child(AppConst.CHILD_PATH_SERIES)
        } catch (_: Exception) {
        }
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // Firebase delivers onDataChange on the main thread. The view lifecycle scope
                // cancels any pending work when the view is destroyed.
                viewLifecycleOwner.lifecycleScope.launch {
                    // Kotlin's Mutex is fair. If a second snapshot arrives while the first is
                    // still being handled, it waits and then runs in arrival order.
                    continueWatchingMutex.withLock { loadRecentlyWatchedSeries(snapshot) }
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // Only logs the error. The row keeps whatever state the last snapshot left.
                SmartersLog.e("HomeFragment", "continue watching not readable: $error")
            }
        }
        continueWatchingListener = listener
        // A value listener fires once with the current data and then again on every change under
        // the node.
        continueWatchingRef?.addValueEventListener(listener)
    }

    /**
     * Shows the title and the list together. It has no effect when there is no binding.
     */
    fun showContinueWatchingSeriessRecyclerviewPreview() {
        binding?.tvContinueWatchingTitle?.visibility = View.VISIBLE
        binding?.rvContinueWatchingSeriess?.visibility = View.VISIBLE
    }

    /**
     * Detaches and forgets the adapter, then hides the title and the list.
     */
    fun removeContinueWatchingSeriessAndNotifyAdapter() {
        adapterContinueWatchingSeriess = null
        binding?.rvContinueWatchingSeriess?.adapter = null
        binding?.tvContinueWatchingTitle?.visibility = View.GONE
        binding?.rvContinueWatchingSeriess?.visibility = View.GONE
    }
}
