package com.ralvaro.smartersprotv.utils

import android.app.Activity
import android.app.Dialog
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.util.TypedValue
import android.util.Xml
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.lifecycle.LifecycleCoroutineScope
import com.ralvaro.smartersprotv.R
import com.ralvaro.smartersprotv.callback.CustomKeyboardCallbackListener
import com.ralvaro.smartersprotv.callback.GetEpisdoeDetailsCallback
import com.ralvaro.smartersprotv.callback.SeasonsDetailCallback
import com.ralvaro.smartersprotv.database.LiveStreamDBHandler
import com.ralvaro.smartersprotv.database.MultiUserDBHandler
import com.ralvaro.smartersprotv.databinding.DialogParentalPasswordBinding
import com.ralvaro.smartersprotv.player.SmartersPlayerIJK
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.xmlpull.v1.XmlPullParser
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Shared helpers: the login state kept in the login preferences, the database handlers and
 * episode lists the screens share, conversions, theme and focus helpers, the password dialog,
 * the EPG install and the start of the player.
 */
object Common {
    var liveStreamDBHandler: LiveStreamDBHandler? = null
    var multiUserDBHandler: MultiUserDBHandler? = null

    /** Episodes of the season the series screen shows. */
    @JvmField var currentSeasonEpisodeList: List<GetEpisdoeDetailsCallback?>? = null
    /** Every episode of the series the series screen shows. */
    @JvmField var episodeList: List<GetEpisdoeDetailsCallback?>? = null
    @JvmField var seasonsList: ArrayList<SeasonsDetailCallback>? = null

    // The series screen also reaches these lists through Java-style accessors.
    fun getCurrentSeasonEpisodeList() = currentSeasonEpisodeList
    fun setCurrentSeasonEpisodeList(list: List<GetEpisdoeDetailsCallback?>?) { currentSeasonEpisodeList = list }
    fun setEpisodeList(list: List<GetEpisdoeDetailsCallback?>?) { episodeList = list }
    fun setSeasonsList(list: ArrayList<SeasonsDetailCallback>?) { seasonsList = list }

    private const val EPG_BATCH_SIZE = 500
    private val epgScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val epgInstalling = AtomicBoolean(false)

    private fun loginPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)

    private fun putLoginPref(context: Context, key: String, value: String) =
        loginPrefs(context).edit().putString(key, value).apply()

    // ---------------------------------------------------------------- login state

    fun getCurrentAPPType(context: Context): String? =
        loginPrefs(context).getString(AppConst.LOGIN_PREF_CURRENT_APP_TYPE, "")

    fun setCurrentAPPType(context: Context, appType: String) =
        putLoginPref(context, AppConst.LOGIN_PREF_CURRENT_APP_TYPE, appType)

    fun setPlaylistName(context: Context, playlistName: String) =
        putLoginPref(context, AppConst.LOGIN_PREF_PLAYLIST_NAME, playlistName)

    fun setViewedContentURL(context: Context, url: String) =
        putLoginPref(context, AppConst.LOGIN_PREF_VIEWED_CONTENT_URL, url)

    /** Id of the current user in the users store; -1 when no one is logged in. */
    fun getUserID(context: Context): Int = loginPrefs(context).getInt(AppConst.LOGIN_PREF_USER_ID, -1)

    fun setUserID(context: Context, userID: Int) =
        loginPrefs(context).edit().putInt(AppConst.LOGIN_PREF_USER_ID, userID).apply()

    fun getOneStreamToken(context: Context): String =
        loginPrefs(context).getString(AppConst.LOGIN_PREF_ONESTREAM_TOKEN, "") ?: ""

    /**
     * The login's server URL with a scheme and a trailing "/", e.g. "panel.tv:8080" gives
     * "http://panel.tv:8080/"; "" when none is saved. The OneStream API sits under it too.
     */
    fun getFormattedURL(context: Context): String? {
        var url = loginPrefs(context).getString(AppConst.LOGIN_PREF_SERVER_URL, "")?.trim() ?: ""
        if (url.isEmpty()) return ""
        if (!url.startsWith("http://", true) && !url.startsWith("https://", true)) url = "http://$url"
        return if (url.endsWith("/")) url else "$url/"
    }

    /** Base URL of the panel's XMLTV guide (`xmltv.php` sits at the server's root). */
    fun getUrlEPG(context: Context): String? = getFormattedURL(context)

    /**
     * Name of the account's node in the Firebase database: the server with the username (or the
     * OneStream token), as an MD5 hex hash, or with the characters Firebase keys refuse replaced.
     */
    fun getFirebaseRootNodeAddress(context: Context?, useMD5: Boolean): String {
        if (context == null) return ""
        val account = if (getCurrentAPPType(context) == AppConst.TYPE_ONESTREAM_API) getOneStreamToken(context)
        else loginPrefs(context).getString(AppConst.LOGIN_PREF_USERNAME, "") ?: ""
        val identity = getFormattedURL(context) + account
        if (!useMD5) return identity.replace(Regex("[.#$\\[\\]/]"), "_")
        return MessageDigest.getInstance("MD5").digest(identity.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    /** The billing state: paid only when the billing preference says so (only test code sets it). */
    fun getBillingP(prefs: SharedPreferences?): Boolean? =
        prefs?.getBoolean(AppConst.LOGIN_PREF_BILLING_P, false) ?: false

    // ---------------------------------------------------------------- scheduled playlist update

    /** True when the background playlist update is scheduled for this very playlist and user. */
    fun isCurrentPlaylistAutoUpdateScheduledPlaylist(
        context: Context, playlistName: String, username: String, password: String, userID: String
    ): Boolean {
        val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler ?: return false
        return scheduler.allPendingJobs.any {
            it.id == AppConst.PLAYLIST_UPDATE_JOB_ID &&
                it.extras.getString(AppConst.LOGIN_PREF_PLAYLIST_NAME) == playlistName &&
                it.extras.getString(AppConst.LOGIN_PREF_USERNAME) == username &&
                it.extras.getString(AppConst.LOGIN_PREF_PASSWORD) == password &&
                it.extras.getString(AppConst.LOGIN_PREF_USER_ID) == userID
        }
    }

    fun cancelCurrentlyRunningWorkerForPlaylistUpdateInBackground(context: Context) {
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as? JobScheduler)
            ?.cancel(AppConst.PLAYLIST_UPDATE_JOB_ID)
    }

    // ---------------------------------------------------------------- EPG

    /**
     * When the current user has no EPG programmes yet, downloads the panel's XMLTV guide in the
     * background and stores its programmes. One install runs at a time.
     */
    fun installEPGIfRequired(context: Context) {
        val appContext = context.applicationContext
        val appType = getCurrentAPPType(appContext)
        val url = when (appType) {
            AppConst.TYPE_API -> {
                val prefs = loginPrefs(appContext)
                getUrlEPG(appContext) + "xmltv.php?username=" +
                    URLEncoder.encode(prefs.getString(AppConst.LOGIN_PREF_USERNAME, "") ?: "", "UTF-8") +
                    "&password=" + URLEncoder.encode(prefs.getString(AppConst.LOGIN_PREF_PASSWORD, "") ?: "", "UTF-8")
            }
            AppConst.TYPE_ONESTREAM_API -> getFormattedURL(appContext) + "play/b2c/v1/xml-epg?token=" +
                URLEncoder.encode(getOneStreamToken(appContext), "UTF-8")
            else -> return
        }
        if (!epgInstalling.compareAndSet(false, true)) return
        val db = liveStreamDBHandler ?: LiveStreamDBHandler(appContext).also { liveStreamDBHandler = it }
        epgScope.launch {
            try {
                if (db.getEPGCount() == 0) downloadEPG(url, db)
            } catch (e: Exception) {
                SmartersLog.e("EPG", "EPG not installed: $e")
            } finally {
                epgInstalling.set(false)
            }
        }
    }

    /** Streams the XMLTV document and stores each programme as [channelId, start, stop, title, desc]. */
    private fun downloadEPG(url: String, db: LiveStreamDBHandler) {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 15000
        conn.readTimeout = 60000
        try {
            conn.inputStream.use { stream ->
                val parser = Xml.newPullParser()
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                parser.setInput(stream, null)
                val batch = ArrayList<Array<String>>()
                var programme: Array<String>? = null
                var event = parser.eventType
                while (event != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.START_TAG) {
                        when (parser.name) {
                            "programme" -> programme = arrayOf(
                                parser.getAttributeValue(null, "channel") ?: "",
                                parser.getAttributeValue(null, "start") ?: "",
                                parser.getAttributeValue(null, "stop") ?: "", "", ""
                            )
                            "title" -> programme?.set(3, parser.nextText())
                            "desc" -> programme?.set(4, parser.nextText())
                        }
                    } else if (event == XmlPullParser.END_TAG && parser.name == "programme") {
                        programme?.let { batch.add(it) }
                        programme = null
                        if (batch.size >= EPG_BATCH_SIZE) {
                            db.addEPGList(ArrayList(batch))
                            batch.clear()
                        }
                    }
                    event = parser.next()
                }
                if (batch.isNotEmpty()) db.addEPGList(batch)
            }
        } finally {
            conn.disconnect()
        }
    }

    // ---------------------------------------------------------------- conversions

    /** The number in [value], or 0 when it holds none ("12.0" gives 12). */
    fun parseIntZero(value: String?): Int {
        val text = value?.trim() ?: return 0
        return text.toIntOrNull() ?: text.toDoubleOrNull()?.toInt() ?: 0
    }

    /** Quality label of a video width in pixels: 4K, FHD, HD or SD; null for no width. */
    fun getVideoQualityName(width: Int): String? = when {
        width <= 0 -> null
        width >= 3840 -> "4K"
        width >= 1920 -> "FHD"
        width >= 1280 -> "HD"
        else -> "SD"
    }

    /** OneStream's ISO date-time ("2024-01-01T10:00:00.000Z") as "yyyy-MM-dd HH:mm:ss" (UTC). */
    fun convertOneStreamDateTimeStringToHumanReadableDate(dateTime: String): String? {
        val text = dateTime.trim()
        val formats = listOf("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'")
        for (pattern in formats) {
            try {
                val date = utcFormat(pattern).parse(text) ?: continue
                return utcFormat(HUMAN_DATE_PATTERN).format(date)
            } catch (_: Exception) {
            }
        }
        return null
    }

    /** A "yyyy-MM-dd HH:mm:ss" (UTC) date as epoch seconds, as Xtream's "added"; 0 when unreadable. */
    fun convertDateToTimeStamp(date: String?): Long {
        if (date.isNullOrBlank()) return 0L
        return try {
            (utcFormat(HUMAN_DATE_PATTERN).parse(date.trim())?.time ?: 0L) / 1000L
        } catch (_: Exception) {
            0L
        }
    }

    private const val HUMAN_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss"

    private fun utcFormat(pattern: String) =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /** [dp] density-independent pixels in screen pixels. */
    fun convertDpToPixel(dp: Int, context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

    // ---------------------------------------------------------------- theme, locale, views

    /** The colour the theme gives [attr]; the theme's primary text colour when it gives none. */
    fun getColorAccordingToTheme(context: Context?, attr: Int): Int {
        if (context == null) return 0
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) {
            context.theme.resolveAttribute(android.R.attr.textColorPrimary, value, true)
        }
        return if (value.resourceId != 0) ContextCompat.getColor(context, value.resourceId) else value.data
    }

    /** True when the app's locale is written right to left. */
    fun isSelectedLocaleRTL(context: Context?): Boolean {
        val locale = context?.let { ConfigurationCompat.getLocales(it.resources.configuration)[0] } ?: Locale.getDefault()
        return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL
    }

    /** True when the app shows a dark theme (AppCompat's isLightTheme off, else the night UI mode). */
    fun getNightMode(context: Context?): Boolean {
        if (context == null) return false
        val value = TypedValue()
        if (context.theme.resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true)) {
            return value.data == 0
        }
        return context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK ==
            Configuration.UI_MODE_NIGHT_YES
    }

    /** Animates the layout's next constraint change (the caller applies a ConstraintSet next). */
    fun beginLayoutTransition(layout: ConstraintLayout?) {
        if (layout == null) return
        TransitionManager.beginDelayedTransition(layout, ChangeBounds().setDuration(300))
    }

    /** Takes [view] and its children out of D-pad focus. */
    fun blockFocus(view: View?) {
        if (view == null) return
        if (view is ViewGroup) view.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        view.isFocusable = false
    }

    /** Gives [view] and its children D-pad focus again. */
    fun unBlockFocus(view: View?) {
        if (view == null) return
        if (view is ViewGroup) view.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        view.isFocusable = true
    }

    fun getApplicationName(context: Context?): String? =
        context?.applicationInfo?.loadLabel(context.packageManager)?.toString()

    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /** Base URL of TMDB's images: the address preference, else AppConst.TMDB_IMAGE_BASE_URL_SMALL. */
    fun getTMDBImageBaseURL(context: Context): String =
        context.getSharedPreferences(AppConst.ADDRESSES_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            .getString(AppConst.PREF_TMDB_IMAGE_BASE_URL, null) ?: AppConst.TMDB_IMAGE_BASE_URL_SMALL

    /** Records a screen view in the app's log. */
    fun logFirebaseAnalytics(screenName: String, screenClass: String) {
        SmartersLog.e("analytics", "screen_view: $screenName ($screenClass)")
    }

    /** Decodes one of the app's hidden strings. This build decodes nothing: the answer is always empty. */
    fun ukde(encoded: String?): String = ""

    // ---------------------------------------------------------------- dialogs and player

    /**
     * Asks for the user's parental password. A right password (or, while the user has none, the
     * new one, which is then saved) closes the dialog and calls onSubmitButtonPressed; Cancel or
     * Back call onCancelButtonPressed.
     */
    fun showPasswordDialog(
        context: Context,
        listener: CustomKeyboardCallbackListener,
        lifecycleScope: LifecycleCoroutineScope
    ) {
        val db = liveStreamDBHandler ?: LiveStreamDBHandler(context.applicationContext).also { liveStreamDBHandler = it }
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Inflated against a parent so the layout's own width is kept.
        val binding = DialogParentalPasswordBinding.inflate(LayoutInflater.from(context), android.widget.FrameLayout(context), false)
        dialog.setContentView(binding.root, binding.root.layoutParams)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setOnCancelListener { listener.onCancelButtonPressed() }
        lifecycleScope.launch {
            val hasPassword = withContext(Dispatchers.IO) { db.hasParentalPassword() }
            binding.tvPasswordMessage.setText(
                if (hasPassword) R.string.utils_password_enter else R.string.utils_password_create
            )
        }
        binding.btnPasswordSubmit.setOnClickListener {
            val entered = binding.etPassword.text.toString()
            if (entered.isEmpty()) {
                showToast(context, context.getString(R.string.utils_password_empty))
                return@setOnClickListener
            }
            lifecycleScope.launch {
                val accepted = withContext(Dispatchers.IO) {
                    if (db.hasParentalPassword()) db.checkParentalPassword(entered) else db.setParentalPassword(entered)
                }
                if (accepted) {
                    dialog.dismiss()
                    listener.onSubmitButtonPressed()
                } else {
                    binding.etPassword.setText("")
                    showToast(context, context.getString(R.string.utils_password_wrong))
                }
            }
        }
        binding.btnPasswordCancel.setOnClickListener {
            dialog.dismiss()
            listener.onCancelButtonPressed()
        }
        dialog.show()
        binding.etPassword.requestFocus()
    }

    /**
     * Starts the player for an episode. The URL played is [url], else [streamUrl], else for an
     * Xtream account the panel's `series/<username>/<password>/<episodeId>.<containerExtension>`.
     */
    fun playWithPlayerSeriess(
        context: Context?,
        streamUrl: String,
        episodeId: String,
        type: String,
        containerExtension: String,
        @Suppress("UNUSED_PARAMETER") startPosition: String,
        title: String,
        @Suppress("UNUSED_PARAMETER") extra: Any?,
        url: String?
    ) {
        if (context == null) return
        val playUrl = when {
            !url.isNullOrEmpty() -> url
            streamUrl.isNotEmpty() -> streamUrl
            getCurrentAPPType(context) == AppConst.TYPE_API -> {
                val prefs = loginPrefs(context)
                getFormattedURL(context) + "series/" + prefs.getString(AppConst.LOGIN_PREF_USERNAME, "") + "/" +
                    prefs.getString(AppConst.LOGIN_PREF_PASSWORD, "") + "/" + episodeId + "." + containerExtension
            }
            else -> ""
        }
        val intent = Intent(context, SmartersPlayerIJK::class.java)
            .putExtra("url", playUrl)
            .putExtra("title", title)
            .putExtra("episode_id", episodeId)
            .putExtra("type", type)
            .putExtra("container_extension", containerExtension)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
