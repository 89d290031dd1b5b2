/*
 * Wraps LineDiagnosticKeys as a no-argument function that returns keys.loadOrCreateKey() on each
 * call.
 */
package com.meldatra.core.diagnostics

import javax.crypto.SecretKey

internal class SecretKeyCommand(
    private val keys: LineDiagnosticKeys
) : () -> SecretKey {
    override fun invoke(): SecretKey = keys.loadOrCreateKey()
}
