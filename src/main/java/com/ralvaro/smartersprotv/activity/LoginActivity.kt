/*
 * Logs a device in by asking an activation server for a demo account, then hands over to the
 * import screen. The request runs on DemoThread, off the main thread, and its reply text, or the
 * error message, comes back to the UI thread in ShowResult. ShowResult then logs in, shows an
 * expiry dialog or shows a toast. saveLoginAndImport writes the login preferences, app type,
 * playlist name and user id before starting ImportDataActivity, which reads them in its onCreate,
 * so that order must be kept.
 */
package com.ralvaro.smartersprotv.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Toast

import com.ralvaro.smartersprotv.databinding.ActivityLoginBinding
import com.ralvaro.smartersprotv.utils.AppConst
import com.ralvaro.smartersprotv.utils.Common

import org.json.JSONObject

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * The login screen: one button starts the demo activation for this device, and the screen presses
 * it itself when it opens. demoLogin turns the answer (or an account handed to MacLoginRun) into a
 * saved Xtream codes login and starts the import; oneStreamLogin does the same for a OneStream
 * server and token.
 */
class LoginActivity : BaseActivity() {
    private var binding: ActivityLoginBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        binding?.btnDemo?.setOnClickListener {
            // ANDROID_ID identifies the device to the activation server; a null value is sent as
            // an empty id.
            val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            DemoThread(this, deviceId).start()
        }
        binding?.btnDemo?.requestFocus()
        // Posted to the main looper, so the click runs after onCreate returns and the activation
        // starts without user input.
        Handler(Looper.getMainLooper()).post(ClickRun(binding?.btnDemo))
    }

    /**
     * Saves the account as the current TYPE_API login (login preferences, app type, playlist name,
     * the user in the users store and its id), then starts the import.
     */
    fun demoLogin(serverUrl: String, username: String, password: String) {
        getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(AppConst.LOGIN_PREF_USERNAME, username)
            .putString(AppConst.LOGIN_PREF_PASSWORD, password)
            .apply()
        // The username also serves as the playlist name.
        saveLoginAndImport(AppConst.TYPE_API, serverUrl, username, username, password)
    }

    /**
     * Saves the server and token as the current TYPE_ONESTREAM_API login, then starts the import.
     * The token stands for the account in the users store, as the username does for TYPE_API.
     */
    fun oneStreamLogin(serverUrl: String, token: String) {
        getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(AppConst.LOGIN_PREF_ONESTREAM_TOKEN, token)
            .apply()
        saveLoginAndImport(AppConst.TYPE_ONESTREAM_API, serverUrl, "OneStream", token, "")
    }

    private fun saveLoginAndImport(appType: String, serverUrl: String, playlistName: String, username: String, password: String) {
        getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE).edit()
            .putString(AppConst.LOGIN_PREF_SERVER_URL, serverUrl)
            .putString(AppConst.LOGIN_PREF_PLAYLIST_NAME, playlistName)
            .apply()
        Common.setCurrentAPPType(this, appType)
        Common.setPlaylistName(this, playlistName)
        // The user id is -1 when Common has no multi-user handler.
        val userID = Common.multiUserDBHandler
            ?.addMultiUserAPI(playlistName, username, password, serverUrl, appType) ?: -1
        Common.setUserID(this, userID)
        startActivity(Intent(this, ImportDataActivity::class.java))
    }

    class ClickRun(private val view: View?) : Runnable {
        override fun run() {
            view?.performClick()
        }
    }

    class DemoThread(
        private val activity: LoginActivity,
        private val deviceId: String
    ) : Thread() {
        override fun run() {
            // Any failure, including a 15-second connect or read timeout, turns the exception
            // message into the reply text. That text is not a JSON object, so ShowResult shows the
            // connection toast.
            var responseText: String
            try {
                // The activation server comes from the address preferences (default https://api.example).
                val server = activity.getSharedPreferences(AppConst.ADDRESSES_SHARED_PREFERENCE, Context.MODE_PRIVATE)
                    .getString(AppConst.PREF_DEMO_SERVER_URL, "https://api.example")?.trimEnd('/')
                val url = URL("$server/api/autodemo.php?action=activate&device_id=${URLEncoder.encode(deviceId, "UTF-8")}")
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 15000
                conn.readTimeout = 15000
                val stream = conn.inputStream
                val reader = BufferedReader(InputStreamReader(stream))
                val sb = StringBuilder()
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    sb.append(line)
                }
                reader.close()
                conn.disconnect()
                responseText = sb.toString()
            } catch (e: Exception) {
                responseText = e.message ?: "Error de conexion"
            }

            // Dialogs, toasts and starting the import must run on the main thread.
            activity.runOnUiThread(ShowResult(activity, responseText))
        }
    }

    class ShowResult(private val activity: LoginActivity, private val response: String) : Runnable {
        override fun run() {
            try {
                val json = JSONObject(response)
                // success is checked before expired. A missing dns field becomes "".
                if (json.optBoolean("success")) {
                    val dnsUrl = json.optString("dns_url", "")
                    val dnsUsername = json.optString("dns_username", "")
                    val dnsPassword = json.optString("dns_password", "")
                    activity.demoLogin(dnsUrl, dnsUsername, dnsPassword)
                } else if (json.optBoolean("expired")) {
                    val msg = json.optString("message", "Su demo ha expirado. Contacte al proveedor para activar su cuenta completa.")
                    AlertDialog.Builder(activity)
                        .setTitle("Demo Expirado")
                        .setMessage(msg)
                        .setPositiveButton("Aceptar", null)
                        .show()
                } else {
                    val error = json.optString("error", "Demo no disponible")
                    Toast.makeText(activity, error, Toast.LENGTH_LONG).show()
                }
            } catch (e: Exception) {
                Toast.makeText(activity, "Error de conexion", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Runnable form of demoLogin, so a login can be posted to the UI thread in the same way as
     * ShowResult.
     */
    class MacLoginRun(
        private val activity: LoginActivity,
        private val serverUrl: String,
        private val username: String,
        private val password: String
    ) : Runnable {
        override fun run() {
            activity.demoLogin(serverUrl, username, password)
        }
    }

    /**
     * Removes the MAG server preference, then shows a dialog that only its button can close.
     */
    class DemoBlockedResult(
        private val activity: LoginActivity,
        private val message: String
    ) : Runnable {
        override fun run() {
            val prefs = activity.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            prefs.edit().remove(AppConst.LOGIN_PREF_SERVER_URL_MAG).apply()
            AlertDialog.Builder(activity)
                .setTitle("Demo Expirado")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Aceptar", null)
                .show()
        }
    }
}
