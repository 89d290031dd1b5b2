/*
 * Supplies wall-clock time as epoch milliseconds through a plain () -> Long function.
 */
package com.meldatra.core.remotediagnostic

internal object SystemClock : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
