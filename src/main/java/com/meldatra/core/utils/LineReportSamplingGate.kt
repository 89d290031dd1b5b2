/*
 * Holds a swappable sampling predicate in an AtomicReference; it allows everything until
 * setDecision replaces the default.
 */
package com.meldatra.core.utils

import java.util.concurrent.atomic.AtomicReference

internal class LineReportSamplingGate {
    private val decision = AtomicReference<() -> Boolean> { true }

    fun setDecision(decision: () -> Boolean) {
        this.decision.set(decision)
    }

    fun isAllowed(): Boolean = decision.get().invoke()
}
