package com.meldatra.core.preferences

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import timber.log.Timber

/**
 * PreferencesManager - Centralized SharedPreferences management
 *
 * Single preferences file: vchat_prefs
 * Automatic migration from legacy files: MakeMoney, search_history
 */
class PreferencesManager(private val context: Context) {

    /**
     * Opened on first use, but the init block reads it straight away, so the file is opened during
     * construction.
     */
    private val prefsLazy: Lazy<SharedPreferences> = lazy {
        context.getSharedPreferences("vchat_prefs", Context.MODE_PRIVATE)
    }

    private val prefs: SharedPreferences get() = prefsLazy.value

    val gson = Gson()

    init {
        // Runs before any getter or setter on this instance can be called, so callers always see
        // the copied legacy keys.
        migrateLegacyPreferences()
    }

    fun getStringOrDefault(key: String, defaultValue: String = ""): String {
        // getString is platform-typed, so the Elvis keeps the result non-null even if null comes
        // back.
        return prefs.getString(key, defaultValue) ?: defaultValue
    }

    // ==================== OpenIM Properties ====================

    /**
     * OpenIM user ID
     */
    var openImUserId: String
        get() = getStringOrDefault("openim_user_id", "")
        set(value) = setString("openim_user_id", value)

    /**
     * OpenIM IM token
     */
    var openImImToken: String
        get() = getStringOrDefault("openim_im_token", "")
        set(value) = setString("openim_im_token", value)

    /**
     * OpenIM Chat token
     */
    var openImChatToken: String
        get() = getStringOrDefault("openim_chat_token", "")
        set(value) = setString("openim_chat_token", value)

    // ==================== App Configuration ====================

    /**
     * Upgrade URL
     */
    val upgradeUrl: String
        get() = getStringOrDefault("SP_UPGRADE_URL", "")

    /**
     * Last effective client ID
     */
    var lastEffectiveClientId: String
        get() = getStringOrDefault("last_effective_client_id", "")
        set(value) = setString("last_effective_client_id", value)

    /**
     * Last effective entry code
     */
    var lastEffectiveEntryCode: String
        get() = getStringOrDefault("last_effective_entry_code", "")
        set(value) = setString("last_effective_entry_code", value)

    /**
     * User's entry code
     */
    var entryCode: String
        get() = getStringOrDefault("entry_code", "")
        set(value) = setString("entry_code", value)

    /**
     * Tag member limit
     */
    var tagMemberLimit: Int
        get() = getInt("tag_member_limit", 0)
        set(value) = setInt("tag_member_limit", value)

    /**
     * Tag upgrade message prompt
     */
    var tagUpgradeMessage: String
        get() = getStringOrDefault("tag_upgrade_message", "")
        set(value) = setString("tag_upgrade_message", value)

    // ==================== Generic Methods ====================

    fun getString(key: String): String? {
        return prefs.getString(key, null)
    }

    /**
     * A null value removes the key, the same as remove(key).
     */
    fun setString(key: String, value: String?) {
        prefs.edit().putString(key, value).apply()
    }

    fun getInt(key: String, default: Int = 0): Int {
        return prefs.getInt(key, default)
    }

    fun setInt(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    fun getBoolean(key: String, default: Boolean = false): Boolean {
        return prefs.getBoolean(key, default)
    }

    fun setBoolean(key: String, value: Boolean) {
        prefs.edit().putBoolean(key, value).apply()
    }

    fun getFloat(key: String, default: Float): Float {
        return prefs.getFloat(key, default)
    }

    fun setFloat(key: String, value: Float) {
        prefs.edit().putFloat(key, value).apply()
    }

    /**
     * Get object from SharedPreferences using Gson
     */
    fun getObject(key: String, clazz: Class<*>): Any? {
        // A missing key gives null, and malformed JSON is logged and also gives null, so callers
        // cannot tell the two apart.
        return prefs.getString(key, null)?.let {
            try {
                gson.fromJson(it, clazz)
            } catch (e: Exception) {
                Timber.e(e, "Failed to deserialize object for key: $key")
                null
            }
        }
    }

    /**
     * Save object to SharedPreferences using Gson
     */
    fun setObject(key: String, value: Any?) {
        // Saving null stores the string "null", which getObject reads back as null.
        val json = gson.toJson(value)
        prefs.edit().putString(key, json).apply()
    }

    /**
     * Remove a key from SharedPreferences
     */
    fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }

    // ==================== Utility Methods ====================

    /**
     * Get all keys
     */
    fun getAllKeys(): Set<String> {
        // Copied so the caller holds a snapshot that later edits do not change.
        return prefs.all.keys.toSet()
    }

    /**
     * Edit preferences in a transaction
     */
    @Synchronized
    fun atomicUpdate(block: SharedPreferences.Editor.() -> Unit): Boolean {
        val editor = prefs.edit()
        block(editor)
        // commit writes synchronously and reports success, unlike the setters above, which use
        // apply. @Synchronized only orders calls made through this method.
        return editor.commit()
    }

    // ==================== Migration Methods ====================

    /**
     * Migrate data from legacy SharedPreferences files
     *
     * This is a one-time operation that runs automatically when the manager is created.
     * It copies all data from old files to the unified vchat_prefs file.
     *
     * IMPORTANT: Must be called in init block to ensure it runs before any SharedPreferences access
     */
    private fun migrateLegacyPreferences() {
        val migrationKey = "_migration_completed"

        // The flag is kept in vchat_prefs itself. Once it is set, data added to legacy files later
        // is never copied.
        if (prefs.getBoolean(migrationKey, false)) {
            return // Already migrated
        }

        Timber.d("PreferencesManager: Starting migration from legacy preferences")

        // If either file throws, the flag stays unset and everything is copied again on the next
        // construction.
        try {
            // Migrate from MakeMoney.xml
            migrateFrom("MakeMoney")

            // Migrate from search_history.xml
            migrateFrom("search_history")

            // Mark migration as completed
            prefs.edit().putBoolean(migrationKey, true).apply()
            Timber.d("PreferencesManager: Migration completed successfully")
        } catch (e: Exception) {
            Timber.e(e, "PreferencesManager: Migration failed")
        }
    }

    /**
     * Migrate data from a specific legacy file
     *
     * @param legacyFileName The old SharedPreferences file name
     */
    private fun migrateFrom(legacyFileName: String) {
        // The legacy file is read but never cleared.
        val legacyPrefs = context.getSharedPreferences(legacyFileName, Context.MODE_PRIVATE)

        // Get all data from legacy file
        val allData = legacyPrefs.all
        if (allData.isEmpty()) {
            Timber.d("PreferencesManager: No data to migrate from $legacyFileName")
            return
        }

        Timber.d("PreferencesManager: Migrating ${allData.size} entries from $legacyFileName")

        // Legacy values overwrite keys of the same name already in vchat_prefs. When both legacy
        // files share a key, search_history wins because it is copied last.
        val editor = prefs.edit()

        // Copy each entry based on its type
        for ((key, value) in allData) {
            // SharedPreferences stores only these types, and its sets are always string sets, so
            // the cast holds.
            when (value) {
                is String -> editor.putString(key, value)
                is Int -> editor.putInt(key, value)
                is Boolean -> editor.putBoolean(key, value)
                is Float -> editor.putFloat(key, value)
                is Long -> editor.putLong(key, value)
                is Set<*> -> @Suppress("UNCHECKED_CAST") editor.putStringSet(key, value as Set<String>)
            }
        }

        editor.apply()
    }

    companion object
}
