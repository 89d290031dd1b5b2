/*
 * Runs the action on the main thread after delayMs, and its Cancelable removes that pending post.
 */
package com.meldatra.core.utils

import android.os.Handler
import android.os.Looper

/**
 * Real scheduler backed by a main-looper [Handler].
 */
class HandlerDelayScheduler : CancelableFactory {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    override fun createCancelable(
        delayMs: Long,
        action: () -> Unit,
    ): Cancelable {
        // A fresh Runnable per call means cancelling removes only this call's post.
        val runnable = Runnable { action() }
        handler.postDelayed(runnable, delayMs)
        return Cancelable { handler.removeCallbacks(runnable) }
    }
}
