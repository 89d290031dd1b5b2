/*
 * Supplies the current wall-clock time in milliseconds as a plain function value.
 */
package com.meldatra.core.kickpurge

class ClockMillis : () -> Long {
    override fun invoke(): Long = System.currentTimeMillis()
}
