package com.meldatra.core.diagnostics

import java.security.KeyStore

// Removes the diagnostics key from the Android keystore.
internal object LineKeyDeleter : () -> Unit {

    override fun invoke() {
        val keyStore = KeyStore.getInstance("AndroidKeyStore")
        // The AndroidKeyStore must be loaded with null before an entry can be removed.
        keyStore.load(null)
        keyStore.deleteEntry("vchat.line-diagnostics.v1")
    }
}
