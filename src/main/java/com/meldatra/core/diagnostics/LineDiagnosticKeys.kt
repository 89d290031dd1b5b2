/*
 * Supplies the AES key kept in the Android Keystore under a fixed alias, creating it on first use.
 */
package com.meldatra.core.diagnostics

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import java.security.KeyStore

import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

internal object LineDiagnosticKeys {
    fun loadOrCreateKey(): SecretKey {
        // Loading with null parameters opens the device keystore. A key already stored under the
        // alias is returned before anything is generated.
        val store = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (store.getKey(alias, null) as? SecretKey)?.let { return it }
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        // The new 256-bit key is limited to GCM with no padding, for both encryption and
        // decryption.
        generator.init(
            KeyGenParameterSpec.Builder(
                alias,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setKeySize(256)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .build()
        )
        return generator.generateKey()
    }

    /**
     * A different alias would make the next lookup miss the existing key and generate a new one.
     */
    private const val alias = "vchat.line-diagnostics.v1"
}
