/*
 * A command that does nothing; invoking it only returns Unit.
 */
package com.meldatra.core.diagnostics

internal object NoOpCommand : () -> Unit {
    override fun invoke() = Unit
}
