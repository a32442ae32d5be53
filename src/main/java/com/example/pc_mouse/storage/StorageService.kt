package com.example.pc_mouse.storage

import android.content.Context
import android.content.SharedPreferences

/**
 * What the app keeps between starts: the PC's address from the last QR code and the chosen
 * language. MainActivity calls init before anything reads it.
 */
object StorageService {
    private const val PREFS_NAME = "pc_mouse"
    private const val KEY_IP = "ip"
    private const val KEY_PORT = "port"
    private const val KEY_LANGUAGE = "language"

    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun saveConnectionInfo(ip: String, port: Int) {
        prefs?.edit()?.putString(KEY_IP, ip)?.putInt(KEY_PORT, port)?.apply()
    }

    // null until a QR code has been scanned
    fun getConnectionInfo(): Pair<String, Int>? {
        val ip = prefs?.getString(KEY_IP, null) ?: return null
        return ip to (prefs?.getInt(KEY_PORT, 0) ?: 0)
    }

    fun saveLanguage(code: String) {
        prefs?.edit()?.putString(KEY_LANGUAGE, code)?.apply()
    }

    fun getLanguage(): String? = prefs?.getString(KEY_LANGUAGE, null)
}
