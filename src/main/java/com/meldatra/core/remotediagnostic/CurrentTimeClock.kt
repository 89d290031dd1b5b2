/*
 * Clock function returning the current wall-clock time in epoch milliseconds.
 */
package com.meldatra.core.remotediagnostic

internal object CurrentTimeClock : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
