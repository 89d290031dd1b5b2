/*
 * Tracks which message IDs have been deleted for one owner at a time. The IDs live in a single
 * Entries holder that is swapped atomically, so switching owners drops every earlier ID in one
 * step. The version counter rises on clear and on each newly added ID, so observers know when to
 * recheck.
 */
package com.meldatra.openim.repository

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Owner-scoped delete ledger with observable membership changes.
 *
 * Blank owners are never recorded; recording for a new owner replaces the
 * entries of the previous one.
 */
internal class DeletionLedger {
    internal class Entries(
        val owner: String,
        val ids: MutableSet<String> = ConcurrentHashMap.newKeySet(),
    )

    private val entries = AtomicReference(Entries(""))
    private val _version = MutableStateFlow(0L)
    val version: StateFlow<Long> = _version.asStateFlow()

    fun clear() {
        entries.set(Entries(""))
        _version.update { it + 1L }
    }

    fun contains(owner: String, clientMsgID: String): Boolean {
        if (owner.isBlank()) return false
        val current = entries.get()
        return current.owner == owner && clientMsgID in current.ids
    }

    fun record(owner: String, clientMsgID: String): Boolean {
        if (owner.isBlank()) return false
        var current = entries.get()
        // Retries when another thread swapped the holder first. For example, two threads recording
        // for "b" both end up adding to the same Entries.
        while (current.owner != owner) {
            val replacement = Entries(owner)
            current = if (entries.compareAndSet(current, replacement)) replacement else entries.get()
        }
        val added = current.ids.add(clientMsgID)
        // A duplicate ID returns false and leaves version unchanged, so observers only see real
        // membership changes.
        if (added) {
            _version.update { it + 1L }
        }
        return added
    }
}
