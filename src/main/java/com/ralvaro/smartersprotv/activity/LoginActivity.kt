package com.ralvaro.smartersprotv.activity

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.Toast

import com.ralvaro.smartersprotv.utils.AppConst

import org.json.JSONObject

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class LoginActivity {
    class ClickRun(private val view: View?) : Runnable {
        /**
         * Does nothing when the view is null.
         */
        override fun run() {
            view?.performClick()
        }
    }

    class DemoThread(
        private val activity: LoginActivity,
        private val deviceId: String
    ) : Thread() {
        /**
         * Runs on its own thread because it does blocking network I/O. The device id is
         * URL-encoded so any characters survive in the query.
         */
        override fun run() {
            var responseText: String
            try {
                val url = URL("https://api.example/api/autodemo.php?action=activate&device_id=${URLEncoder.encode(deviceId, "UTF-8")}")
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 15000
                conn.readTimeout = 15000
                val stream = conn.inputStream
                val reader = BufferedReader(InputStreamReader(stream))
                val sb = StringBuilder()
                var line: String?
                while (reader.readLine().also { line = it } != null) {
                    // Lines are joined without separators, which is harmless for a JSON body.
                    sb.append(line)
                }
                reader.close()
                conn.disconnect()
                responseText = sb.toString()
            } catch (e: Exception) {
                // On failure the exception text replaces the body. ShowResult then normally fails
                // to parse it and shows the generic connection toast.
                responseText = e.message ?: "Error de conexion"
            }

            // Toasts and dialogs must be created on the UI thread.
            activity.runOnUiThread(ShowResult(activity, responseText))
        }
    }

    class ShowResult(private val activity: LoginActivity, private val response: String) : Runnable {
        override fun run() {
            try {
                val json = JSONObject(response)
                // success is checked before expired, so a response with both flags logs in.
                // Missing credential fields reach demoLogin as empty strings.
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

    class DemoBlockedResult(
        private val activity: LoginActivity,
        private val message: String
    ) : Runnable {
        override fun run() {
            val prefs = activity.getSharedPreferences(AppConst.LOGIN_SHARED_PREFERENCE, Context.MODE_PRIVATE)
            // The stored MAC server URL is removed before the dialog opens. The dialog cannot be
            // cancelled, so the user has to press the button to dismiss it.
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
