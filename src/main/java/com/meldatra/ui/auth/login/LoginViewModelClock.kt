/*
 * Supplies the current time as milliseconds since boot, including time spent asleep.
 */
package com.meldatra.ui.auth.login

import android.os.SystemClock

internal object LoginViewModelClock : (() -> Long) {
    override fun invoke(): Long {
        return SystemClock.elapsedRealtime()
    }
}
