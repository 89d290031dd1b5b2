package com.meldatra.core.event

import java.util.concurrent.CopyOnWriteArrayList
import timber.log.Timber

/**
 * Holds the registered [VChatEventListener]s and hands each SDK event to all of them.
 */
object VChatEventManager {

    private val listeners = CopyOnWriteArrayList<VChatEventListener>()

    fun registerListener(listener: VChatEventListener) {
        listeners.addIfAbsent(listener)
    }

    fun unregisterListener(listener: VChatEventListener) {
        listeners.remove(listener)
    }

    /** Calls [event] on every listener; one listener's failure does not stop the others. */
    fun dispatch(event: (VChatEventListener) -> Unit) {
        listeners.forEach { listener ->
            runCatching { event(listener) }.onFailure { Timber.w(it, "VChatEventListener failed") }
        }
    }
}
