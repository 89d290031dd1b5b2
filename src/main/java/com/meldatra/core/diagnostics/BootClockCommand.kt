/*
 * Makes a DiagnosticClock snapshot that pairs wall-clock time with time since boot, tagged with
 * the fixed boot id.
 */
package com.meldatra.core.diagnostics

import android.os.SystemClock

internal class BootClockCommand(
    private val bootId: String
) : () -> DiagnosticClock {
    /**
     * elapsedRealtime ignores wall-clock changes, so it orders events within one boot.
     */
    override fun invoke(): DiagnosticClock = DiagnosticClock(
        utcMillis = System.currentTimeMillis(),
        elapsedMillis = SystemClock.elapsedRealtime(),
        boot = bootId
    )
}
