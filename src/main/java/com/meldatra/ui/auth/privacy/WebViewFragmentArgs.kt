/*
 * Carries the single int argument type for WebViewFragment, defaulting to 1, and converts it to
 * and from a Bundle or SavedStateHandle under the key "type". Each reader falls back to 1 when the
 * key is absent, so a round trip keeps the value.
 */
package com.meldatra.ui.auth.privacy

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class WebViewFragmentArgs(
    val type: Int = 1,
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putInt("type", this.type)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["type"] = this.type
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WebViewFragmentArgs {
            // Sets the bundle's class loader to this class's loader before any value is read.
            bundle.classLoader = WebViewFragmentArgs::class.java.classLoader
            val __type : Int
            if (bundle.containsKey("type")) {
                __type = bundle.getInt("type")
            } else {
                __type = 1
            }
            return WebViewFragmentArgs(__type)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): WebViewFragmentArgs {
            val __type : Int?
            if (savedStateHandle.contains("type")) {
                __type = savedStateHandle["type"]
                // A key that is present with a null value throws here, instead of falling back to
                // 1.
                if (__type == null) {
                    throw IllegalArgumentException("Argument \"type\" of type integer does not support null values")
                }
            } else {
                __type = 1
            }
            return WebViewFragmentArgs(__type)
        }
    }
}
