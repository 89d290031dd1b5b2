/*
 * Backs the KeyValueStore interface with a private SharedPreferences file; reads fall back to the
 * supplied default or null, and each write opens its own editor and saves with apply.
 */
package com.meldatra.core.utils

import android.content.Context
import android.content.SharedPreferences

class ConversationTelemetryStore(context: Context) : KeyValueStore {

    companion object {
        private const val PREFS_NAME = "conversation_list_telemetry"
    }

    /**
     * The application context keeps a passed-in Activity from being retained.
     */
    private val prefs: SharedPreferences = context.applicationContext
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override fun getLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    override fun getString(key: String): String? = prefs.getString(key, null)

    override fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    override fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }
}
