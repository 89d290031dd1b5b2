/*
 * Keeps a list of departed-cleanup intents as JSON under one preferences key. Each public method
 * loads the whole list, changes it and writes the full list back. Because every public method is
 * @Synchronized, those read-modify-write steps do not interleave within one store instance. A
 * caller first uses claim to get or create an intent, then may mark it "accepted_pending", and
 * finally removes it by owner and request id.
 */
package com.meldatra.core.departedcleanup

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.meldatra.core.preferences.PreferencesManager
import timber.log.Timber

class DepartedCleanupIntentStore(
    private val prefs: PreferencesManager,
) {

    private val gson = Gson()

    /**
     * Deduplicates by owner, group and target user, and calls newRequestId only when nothing
     * matches. Calling it twice with the same three ids gives the same requestId, first with
     * replay=false and then with replay=true. It returns null when the write fails, so no unsaved
     * request id escapes.
     */
    @Synchronized
    fun claim(
        ownerUserId: String,
        groupId: String,
        targetUserId: String,
        newRequestId: () -> String,
    ): Claim? {
        val intents = loadIntents()
        intents.firstOrNull { it.matches(ownerUserId, groupId, targetUserId) }?.let {
            return Claim(intent = it, replay = true)
        }

        val intent = DepartedCleanupIntent(
            ownerUserId = ownerUserId,
            groupId = groupId,
            targetUserId = targetUserId,
            requestId = newRequestId(),
            state = "unknown",
        )

        return if (persist(intents + intent)) {
            Claim(intent = intent, replay = false)
        } else {
            null
        }
    }

    @Synchronized
    fun remove(ownerUserId: String, requestId: String) {
        val intents = loadIntents()
        val updated = intents.filterNot { it.ownerUserId == ownerUserId && it.requestId == requestId }
        // Nothing matched, so the write is skipped.
        if (updated.size == intents.size) return
        if (!persist(updated)) Timber.w("DepartedCleanupIntentStore: removal not persisted, requestId=%s", requestId)
    }

    @Synchronized
    fun markAcceptedPending(ownerUserId: String, requestId: String) {
        val intents = loadIntents()
        val target = intents.firstOrNull {
            it.ownerUserId == ownerUserId && it.requestId == requestId
        } ?: return
        // The state is already set, so the redundant write is avoided.
        if (target.state == "accepted_pending") return

        val updated = target.copy(state = "accepted_pending")
        // Identity comparison replaces only the found element, even if an equal duplicate exists.
        val newList = intents.map { if (it === target) updated else it }
        if (!persist(newList)) {
            Timber.w("DepartedCleanupIntentStore: state not persisted, requestId=%s", requestId)
        }
    }

    private fun loadIntents(): List<DepartedCleanupIntent> {
        val json = prefs.getString(KEY_PENDING_DEPARTED_CLEANUPS)
        // A missing key yields an empty list. An unparseable value is logged and also treated as
        // empty, so the next successful persist overwrites it.
        val loaded: List<DepartedCleanupIntent?>? = if (json == null) {
            emptyList()
        } else {
            try {
                prefs.gson.fromJson<List<DepartedCleanupIntent?>>(
                    json,
                    object : TypeToken<List<DepartedCleanupIntent>>() {}.type,
                )
            } catch (e: Exception) {
                Timber.e(e, "Failed to deserialize object for key: $KEY_PENDING_DEPARTED_CLEANUPS")
                emptyList()
            }
        }
        // orEmpty covers a null parse result. Null elements and entries with any blank or null
        // field are dropped.
        return loaded.orEmpty().filterNotNull().filter { it.isValid() }
    }

    private fun persist(intents: List<DepartedCleanupIntent>): Boolean {
        val json = gson.toJson(intents)
        // Returns the success flag from prefs.atomicUpdate. Callers treat false as "not saved".
        return prefs.atomicUpdate { putString(KEY_PENDING_DEPARTED_CLEANUPS, json) }
    }

    /**
     * replay is true when the intent was already stored before this claim.
     */
    data class Claim(
        val intent: DepartedCleanupIntent,
        val replay: Boolean,
    )

    /**
     * Matching ignores requestId and state.
     */
    private fun DepartedCleanupIntent.matches(
        ownerUserId: String,
        groupId: String,
        targetUserId: String,
    ): Boolean {
        return this.ownerUserId == ownerUserId &&
            this.groupId == groupId &&
            this.targetUserId == targetUserId
    }

    // Gson may leave non-null fields as null, so null counts as blank here.
    private fun DepartedCleanupIntent.isValid(): Boolean {
        return listOf<String?>(ownerUserId, groupId, targetUserId, requestId, state).all { !it.isNullOrBlank() }
    }

    companion object {
        private const val KEY_PENDING_DEPARTED_CLEANUPS = "pending_departed_cleanups"
    }
}
