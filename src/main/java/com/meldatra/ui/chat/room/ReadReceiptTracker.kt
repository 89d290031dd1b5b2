package com.meldatra.ui.chat.room

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class ReadReceiptTracker {
    private val version = MutableStateFlow(0L)

    // Owner the IDs were loaded for; lookups for another owner get null.
    private var loadedBy: Any? = null
    private var loadedIds: Set<Any?>? = null

    val versionFlow: StateFlow<Long> = version.asStateFlow()

    /**
     * Clears the tracked owner and loaded IDs.
     */
    fun reset() {
        // Does not bump the version, so collectors of versionFlow are not told about a reset.
        loadedBy = null
        loadedIds = null
    }

    /**
     * Records the loaded ID set for [loadedBy] and bumps the version.
     */
    fun markLoaded(
        loadedBy: Any,
        ids: Set<Any?>,
    ) {
        this.loadedBy = loadedBy
        // Copied, so later changes to a mutable caller set do not affect lookups.
        loadedIds = ids.toSet()
        version.value = version.value + 1
    }

    /**
     * Returns the loaded ID set only when it was loaded for [current].
     */
    fun getLoadedIdsFor(current: Any): Set<Any?>? {
        val ids = loadedIds
        // Owners are compared with equals. After a reset, or a load for another owner, the result
        // is null.
        return if (ids != null && loadedBy == current) ids else null
    }
}
