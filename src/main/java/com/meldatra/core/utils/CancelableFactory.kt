package com.meldatra.core.utils

/** Schedules [action] to run after [delayMs]; the returned [Cancelable] calls it off. */
interface CancelableFactory {
    fun createCancelable(delayMs: Long, action: () -> Unit): Cancelable
}
