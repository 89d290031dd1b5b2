package com.meldatra.core.call.data.repository

import com.google.gson.Gson
import com.meldatra.core.call.domain.model.PendingCallTermination
import com.meldatra.core.preferences.PreferencesManager
import timber.log.Timber

/**
 * Persistent list of pending call terminations.
 *
 * The on-disk format is a JSON list of [PendingCallTermination] entries kept
 * in the preferences.
 */
class PendingCallTerminationStore(private val prefs: PreferencesManager) {
    companion object {
        private const val KEY_PENDING = "pending_call_terminations"
        private val LIST_TYPE = PendingCallTerminationListToken().type
    }

    /** Replace the entry with the same invitation as [entry], or append [entry] if none exists. */
    @Synchronized
    fun replaceEntry(entry: PendingCallTermination) {
        // Keeps at most one entry per invitation; the replacement always moves to the end of the
        // list.
        val remaining = loadAll().filterNot { it.invitation == entry.invitation }
        save(remaining + entry)
    }

    fun loadAll(): List<PendingCallTermination> {
        val json = prefs.getString(KEY_PENDING)
        @Suppress("TooGenericExceptionCaught")
        return try {
            // A missing key, malformed JSON or a stored JSON null all end up as an empty list.
            json?.let { prefs.gson.fromJson<List<PendingCallTermination>>(it, LIST_TYPE) }
        } catch (e: Exception) {
            Timber.e(e, "Failed to deserialize object for key: $KEY_PENDING")
            null
        } ?: emptyList()
    }

    /**
     * Remove the entries that match [invitation]. Nothing is written when no
     * entry matches.
     */
    @Synchronized
    fun removeByInvitation(invitation: String) {
        val current = loadAll()
        current.firstOrNull { it.invitation == invitation } ?: return
        save(current.filterNot { it.invitation == invitation })
    }

    /**
     * Mutators do load, change and save under this instance's lock, so concurrent calls through
     * them do not lose updates.
     */
    @Synchronized
    fun removeByRoomId(roomID: String) {
        // An empty roomID removes nothing, even entries whose roomID is empty.
        if (roomID.isEmpty()) return
        val current = loadAll()
        current.firstOrNull { it.roomID == roomID } ?: return
        save(current.filterNot { it.roomID == roomID })
    }

    @Synchronized
    fun incrementRetryCount(invitation: String) {
        val current = loadAll()
        current.firstOrNull { it.invitation == invitation } ?: return
        // Only entries for this invitation change; for example, a retryCount of 2 becomes 3 while
        // order is kept.
        val updated = current.mapTo(ArrayList(current.size)) { item ->
            if (item.invitation == invitation) {
                item.copy(retryCount = item.retryCount + 1)
            } else {
                item
            }
        }
        save(updated)
    }

    private val gson: Gson = Gson()

    /** Persist [entries] as the new pending-termination list, overwriting the previous value. */
    fun save(entries: List<PendingCallTermination>) {
        val json = gson.toJson(entries)
        prefs.atomicUpdate { putString(KEY_PENDING, json) }
    }
}
