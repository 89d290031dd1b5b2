package com.meldatra.core.core

import com.meldatra.core.database.dao.ProcessedDeletedMessageDao
import com.meldatra.core.database.dao.TagCacheDao
import com.meldatra.core.preferences.OrgSpKeyCleanupPolicy
import com.meldatra.core.preferences.PreferencesManager
import com.meldatra.core.utils.FileUtils
import com.meldatra.openim.client.SdkLogFiles
import io.sentry.Sentry
import io.sentry.SentryLevel
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Cleans up user data when the organization changes.
 */
class OrgChangeDataCleaner(
    private val preferencesManager: PreferencesManager,
    private val tagCacheDao: TagCacheDao,
    private val processedDeletedMessageDao: ProcessedDeletedMessageDao,
    private val openImDataDir: File,
    /**
     * Cache-only directories deleted by [cleanCachesBestEffort].
     */
    private val bestEffortCacheDirs: List<File>,
    /** Deletes a legacy SharedPreferences file by name. */
    private val legacySpDeleter: (String) -> Unit,
    /** Clears the Glide disk cache. */
    private val glideDiskCacheClearer: () -> Unit,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) {
    companion object {
        /** Legacy SharedPreferences file names deleted via [legacySpDeleter]. */
        val excludedDirNames = listOf("MakeMoney", "search_history")

        /** Extensions of OpenIM media files that may be deleted from [openImDataDir]. */
        val mediaExtensions: Set<String> = setOf(
            "jpg", "jpeg", "png", "gif", "webp", "bmp", "heic", "heif",
            "mp4", "mov", "avi", "mkv", "webm",
            "mp3", "m4a", "aac", "wav", "amr", "ogg"
        )

        /** 32-char hex OpenIM media id/hash filename (case-insensitive). */
        val hexIdPattern = Regex("^[a-fA-F0-9]{32}$")

        /** SQLite artifact suffixes that must be preserved. */
        val sqliteSuffixes: List<String> = listOf(".db", "-wal", "-shm")

        /**
         * True if [fileName] is OpenIM media (`{32 hex}.{known ext}`) and is safe to delete.
         * Excludes any SQLite artifact (`.db` / `-wal` / `-shm`) and any non-matching file.
         */
        fun isDeletableFile(fileName: String): Boolean {
            // contains, not endsWith, so a SQLite suffix anywhere in the name rejects it;
            // "OpenIM_x.db-wal" and "a.db.jpg" are both kept.
            if (sqliteSuffixes.any { fileName.contains(it) }) return false
            // A name with no dot gives "", which is not a media extension, so it is kept.
            // Lowercasing lets "IMG.JPG"-style extensions match.
            val ext = fileName.substringAfterLast('.', "").lowercase(Locale.ROOT)
            if (ext !in mediaExtensions) return false
            // Everything before the last dot must be exactly 32 hex chars, so "a.b.jpg" fails and
            // "0123456789abcdef0123456789ABCDEF.png" passes.
            return hexIdPattern.matches(fileName.substringBeforeLast('.', ""))
        }

        /**
         * Partially mask a code for diagnostic logging: only the first char is kept,
         * a blank code is shown as "(blank)".
         */
        fun maskCode(code: String): String =
            if (code.isBlank()) "(blank)" else "${code.take(1)}***"

        /** Collapse digit runs so dynamic key names don't explode Sentry grouping. */
        fun normalizeKey(key: String): String = key.replace(Regex("\\d+"), "#")

        /** Sentry message title naming the failed gate. */
        private fun describeCleanup(trigger: OrgCleanupTrigger, spCommitOk: Boolean, openImDbComplete: Boolean): String {
            // This when is exhaustive over the enum, so a new trigger will not compile until it
            // gets a label here.
            val base = when (trigger) {
                OrgCleanupTrigger.CROSS_BRAND_CHANGE -> "cross-brand org change cleanup"
                OrgCleanupTrigger.SHARED_USER_LOGOUT -> "shared app user logout organization cleanup"
            }
            return when {
                // The first failed gate names the title, with SP failure ahead of DB. This is only
                // called when anomaly is true, so the else branch means unclassified keys.
                !spCommitOk -> "$base: SP commit failed"
                !openImDbComplete -> "$base: OpenIM db delete incomplete"
                else -> "$base: unclassified SP keys"
            }
        }
    }

    /**
     * Perform the organization data cleanup.
     *
     * @param newEntryCode The entryCode that caused the org change.
     * @param newClientId Organization identity resolved from entryCode.
     * @param context Pre-captured context (previous clientId, login state).
     * @param trigger Why this cleanup runs (diagnostic only).
     */
    suspend fun clean(
        newEntryCode: String,
        newClientId: String,
        context: OrgChangeContext,
        trigger: OrgCleanupTrigger
    ): OrgCleanupResult = withContext(ioDispatcher) {
        // Clear Room cache tables
        tagCacheDao.deleteAll()
        // Neither Room delete is wrapped, so if either throws, clean aborts before any file or SP
        // step.
        processedDeletedMessageDao.deleteAll()

        // Delete the OpenIM database files of the previous org.
        val matched = openImDataDir.listFiles()
            ?.filter { it.isFile && it.name.startsWith("OpenIM_") && it.name.contains(".db") }
            ?: emptyList()
        // count calls delete on every matched file, so one failure does not stop the rest; deleted
        // is the number that succeeded.
        val deleted = matched.count { it.delete() }
        // If listFiles returns null, matched is empty and 0 == 0, so the step reports complete.
        if (deleted != matched.size) {
            Timber.tag("OrgIsolation").e(
                "OpenIM db delete incomplete: matched=%d deleted=%d", matched.size, deleted
            )
        }

        // Empty the SDK log files. Non-fatal.
        runCatching { emptySdkLogs() }.onFailure { t: Throwable ->
            Timber.tag("OrgIsolation").w(t, "sdk log cleanup failed (non-fatal)")
        }

        // Delete the legacy SP files. Non-fatal.
        excludedDirNames.forEach { name ->
            runCatching { legacySpDeleter(name) }.onFailure { t: Throwable ->
                Timber.tag("OrgIsolation").w(t, "legacy SP file cleanup failed (non-fatal)")
            }
        }

        // Clear the SP keys classified for cleanup and write the new org markers in one commit.
        val unclassifiedKeys = mutableListOf<String>()
        var clearedCount = 0
        // The removals and the two marker writes go in one update; spOk is its commit result.
        val spOk = preferencesManager.atomicUpdate {
            for (key in preferencesManager.getAllKeys()) {
                when (OrgSpKeyCleanupPolicy.classify(key)) {
                    OrgSpKeyCleanupPolicy.Classification.CLEAR -> {
                        remove(key)
                        clearedCount += 1
                    }
                    // Unknown keys are kept, never removed; they are only counted and reported.
                    OrgSpKeyCleanupPolicy.Classification.UNKNOWN -> unclassifiedKeys += key
                    else -> Unit
                }
            }
            // These are written after the key loop, so they are part of the same commit as the
            // removals.
            putString("last_effective_entry_code", newEntryCode)
            putString("last_effective_client_id", newClientId)
        }

        reportTelemetry(
            newEntryCode, newClientId, context, trigger,
            clearedCount, spOk, matched.size, deleted, unclassifiedKeys
        )
        // Callers can spot an incomplete DB delete by comparing the two counts.
        OrgCleanupResult(spOk, matched.size, deleted)
    }

    private fun reportTelemetry(
        newEntryCode: String,
        newClientId: String,
        context: OrgChangeContext,
        trigger: OrgCleanupTrigger,
        clearedCount: Int,
        spOk: Boolean,
        matched: Int,
        deleted: Int,
        unclassifiedKeys: List<String>
    ) {
        // Always keep a local log; severity splits on spCommitOk.
        if (spOk) {
            // The entry code is masked, e.g. "ABC123" is logged as "A***"; client ids are logged
            // as-is.
            Timber.tag("OrgIsolation").w(
                "organization cleanup done: " +
                    "trigger=%s, clientId %s -> %s, newEntryCode=%s, wasLoggedIn=%s, spKeys=%d, spCommitOk=%s, openImDb matched=%d deleted=%d, unclassified=%d",
                trigger.label, context.previousClientId, newClientId, maskCode(newEntryCode), context.wasLoggedIn,
                clearedCount, spOk, matched, deleted, unclassifiedKeys.size
            )
        } else {
            Timber.tag("OrgIsolation").e(
                "organization cleanup SP commit FAILED: " +
                    "trigger=%s, clientId %s -> %s, newEntryCode=%s, wasLoggedIn=%s, spKeys=%d, spCommitOk=%s, openImDb matched=%d deleted=%d, unclassified=%d",
                trigger.label, context.previousClientId, newClientId, maskCode(newEntryCode), context.wasLoggedIn,
                clearedCount, spOk, matched, deleted, unclassifiedKeys.size
            )
        }

        // A Sentry message is sent only if a gate fails (spCommitOk=false
        // OR matched!=deleted OR unclassified non-empty).
        val openImDbComplete = matched == deleted
        // The Sentry gate also fires when the commit succeeded. For example, matched=2, deleted=2
        // and one unknown key still reports, at WARNING level.
        val anomaly = !spOk || !openImDbComplete || unclassifiedKeys.isNotEmpty()
        if (!anomaly) return
        try {
            Sentry.captureMessage(describeCleanup(trigger, spOk, openImDbComplete)) { scope ->
                scope.level = if (spOk) SentryLevel.WARNING else SentryLevel.ERROR
                scope.setTag("cleanup_trigger", trigger.label)
                scope.setTag("prev_client_id", context.previousClientId)
                scope.setTag("new_client_id", newClientId)
                scope.setTag("was_logged_in", context.wasLoggedIn.toString())
                scope.setTag("cleared_room", "true")
                scope.setTag("cleared_sp_keys", clearedCount.toString())
                scope.setTag("sp_commit_ok", spOk.toString())
                scope.setTag("openim_db_matched", matched.toString())
                scope.setTag("openim_db_deleted", deleted.toString())
                scope.setTag("unclassified_sp_keys", unclassifiedKeys.size.toString())
                // This is the count of files left behind, e.g. matched=3, deleted=1 gives "2".
                if (!openImDbComplete) scope.setTag("openim_db_delete_failed", (matched - deleted).toString())
                // Digit runs collapse, e.g. "draft_123" and "draft_9" both become "draft_#". Names
                // are joined with ", ".
                scope.setExtra("unclassified_key_names", unclassifiedKeys.joinToString { normalizeKey(it) })
            }
        } catch (t: Throwable) {
            // Never let diagnostics break the cleanup itself.
            Timber.tag("OrgIsolation").w(t, "sentry report failed (non-fatal)")
        }
    }

    /**
     * Best-effort deletion of org-owned caches: Glide's disk cache, [bestEffortCacheDirs], the
     * OpenIM `media_cache` directory and OpenIM media files left in [openImDataDir]. Every step is
     * non-fatal; the result of the last step is returned.
     */
    suspend fun cleanCachesBestEffort() = withContext(ioDispatcher) {
        // Each step has its own runCatching, so a failure is logged and the next step still runs.
        runCatching { glideDiskCacheClearer() }.onFailure { t ->
            Timber.tag("OrgIsolation").w(t, "glide disk cache clear failed (non-fatal)")
        }
        for (dir in bestEffortCacheDirs) {
            runCatching { FileUtils.deleteRecursively(dir) }.onFailure { t ->
                Timber.tag("OrgIsolation").w(t, "cache dir cleanup failed (non-fatal)")
            }
        }
        // media_cache is removed here whether or not it is listed in bestEffortCacheDirs.
        runCatching { FileUtils.deleteRecursively(File(openImDataDir, "media_cache")) }.onFailure { t ->
            Timber.tag("OrgIsolation").w(t, "media_cache cleanup failed (non-fatal)")
        }
        // Media files stored directly in openImDataDir.
        runCatching { deleteDeletableFiles() }.onFailure { t ->
            Timber.tag("OrgIsolation").w(t, "legacy root media cleanup failed (non-fatal)")
        }
    }

    /**
     * Deletes OpenIM media files directly in [openImDataDir] that match [isDeletableFile].
     */
    private fun deleteDeletableFiles() {
        // A null listing (missing or unreadable dir) deletes nothing; single delete failures are
        // ignored.
        openImDataDir.listFiles()
            ?.filter { it.isFile && isDeletableFile(it.name) }
            ?.forEach { it.delete() }
    }

    /** Empties the SDK log files in place. */
    @Throws(IOException::class)
    private fun emptySdkLogs() {
        SdkLogFiles.emptyAll(SdkLogFiles.directory(openImDataDir))
    }
}
