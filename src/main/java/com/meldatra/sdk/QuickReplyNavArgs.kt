/*
 * Carries the single boolean navigation argument fromChat and converts it to and from a Bundle or
 * a SavedStateHandle under the same "fromChat" key, with false used whenever the key is absent.
 */
package com.meldatra.sdk

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class QuickReplyNavArgs(
    val fromChat: Boolean = false,
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("fromChat", this.fromChat)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("fromChat", this.fromChat)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): QuickReplyNavArgs {
            // Points the bundle at this class's loader before any value is read from it.
            bundle.classLoader = QuickReplyNavArgs::class.java.classLoader
            val __fromChat : Boolean
            // A missing key yields the constructor default, so an empty Bundle gives
            // QuickReplyNavArgs(fromChat = false).
            if (bundle.containsKey("fromChat")) {
                __fromChat = bundle.getBoolean("fromChat")
            } else {
                __fromChat = false
            }
            return QuickReplyNavArgs(__fromChat)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): QuickReplyNavArgs {
            val __fromChat : Boolean?
            if (savedStateHandle.contains("fromChat")) {
                // A key that is present but mapped to null is rejected rather than treated as
                // false; only an absent key falls back to false.
                __fromChat = savedStateHandle["fromChat"]
                if (__fromChat == null) {
                    throw IllegalArgumentException("Argument \"fromChat\" of type boolean does not support null values")
                }
            } else {
                __fromChat = false
            }
            return QuickReplyNavArgs(__fromChat)
        }
    }
}
