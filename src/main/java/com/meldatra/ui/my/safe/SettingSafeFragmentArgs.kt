/*
 * Carries a telephone code and phone number between navigation destinations and converts them to
 * and from a Bundle or a SavedStateHandle under the keys "telCode" and "phone". Both readers
 * follow the same rule: a missing key gives an empty string, while a key that holds null throws
 * IllegalArgumentException.
 */
package com.meldatra.ui.my.safe

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class SettingSafeFragmentArgs(
    val telCode: String = "",
    val phone: String = ""
) : NavArgs {
    
    /**
     * Both values are always written and are never null, so passing the result to fromBundle gives
     * back an equal instance.
     */
    fun toBundle(): Bundle = Bundle().apply {
        putString("telCode", telCode)
        putString("phone", phone)
    }

    fun toSavedStateHandle(): SavedStateHandle = SavedStateHandle().apply {
        set("telCode", telCode)
        set("phone", phone)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SettingSafeFragmentArgs {
            bundle.classLoader = SettingSafeFragmentArgs::class.java.classLoader
            // containsKey separates an absent key from a key stored with null. The absent key
            // falls back to the constructor default, and the null is rejected; for example, an
            // empty Bundle yields SettingSafeFragmentArgs("", "").
            val telCode = if (bundle.containsKey("telCode")) {
                bundle.getString("telCode") ?: throw IllegalArgumentException("Argument \"telCode\" is marked as non-null but was passed a null value.")
            } else ""
            
            val phone = if (bundle.containsKey("phone")) {
                bundle.getString("phone") ?: throw IllegalArgumentException("Argument \"phone\" is marked as non-null but was passed a null value.")
            } else ""
            
            return SettingSafeFragmentArgs(telCode, phone)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SettingSafeFragmentArgs {
            // Mirrors fromBundle, so arguments restored from a SavedStateHandle follow the same
            // absent-versus-null rule.
            val telCode: String = if (savedStateHandle.contains("telCode")) {
                savedStateHandle.get<String>("telCode")
                    ?: throw IllegalArgumentException("Argument \"telCode\" is marked as non-null but was passed a null value")
            } else ""
            
            val phone: String = if (savedStateHandle.contains("phone")) {
                savedStateHandle.get<String>("phone")
                    ?: throw IllegalArgumentException("Argument \"phone\" is marked as non-null but was passed a null value")
            } else ""
            
            return SettingSafeFragmentArgs(telCode, phone)
        }
    }
}
