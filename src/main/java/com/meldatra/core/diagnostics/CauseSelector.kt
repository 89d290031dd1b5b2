/*
 * Maps a throwable to its direct cause, or null when none.
 */
package com.meldatra.core.diagnostics

internal object CauseSelector : (Throwable) -> Throwable? {
    override fun invoke(error: Throwable): Throwable? = error.cause
}
