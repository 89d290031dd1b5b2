/*
 * Accepts a string and discards it, returning only Unit.
 */
package com.meldatra.core.diagnostics

internal object IgnoreString : (String) -> Unit {
    override fun invoke(ignored: String) = Unit
}
