package com.meldatra.core.core

import kotlinx.coroutines.launch

/**
 * Invoked by [com.meldatra.openim.event.OpenIMEventHub] when OpenIM authentication drops.
 * Runs [VChatCore.handleOpenIMConnected] on the app scope; failures are ignored.
 */
internal object AuthDroppedHandler : () -> Unit {
    override fun invoke() {
        VChatCore.appScope().launch {
            // Failures are swallowed here so they do not propagate as an uncaught exception into
            // the app scope.
            runCatching { VChatCore.instance.handleOpenIMConnected() }
        }
    }
}
