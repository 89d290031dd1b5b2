/*
 * Converts a single boolean navigation argument, "fromChat", between a typed value and either a
 * Bundle or a SavedStateHandle. Each writer is paired with a reader that uses the same string key,
 * so the key must change in all four places together. A missing key yields false, matching the
 * constructor default.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class QuickReplyManageFragmentArgs(
    val fromChat: Boolean = false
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
        fun fromBundle(bundle: Bundle): QuickReplyManageFragmentArgs {
            // The class loader is set on the bundle before any value is read from it.
            bundle.setClassLoader(QuickReplyManageFragmentArgs::class.java.classLoader)
            val _fromChat: Boolean
            // Absence of the key is not an error; it falls back to false.
            if (bundle.containsKey("fromChat")) {
                _fromChat = bundle.getBoolean("fromChat")
            } else {
                _fromChat = false
            }
            return QuickReplyManageFragmentArgs(_fromChat)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): QuickReplyManageFragmentArgs {
            val _fromChat: Boolean?
            if (savedStateHandle.contains("fromChat")) {
                _fromChat = savedStateHandle.get<Boolean>("fromChat")
                // A key that is present but holds null is rejected, unlike an absent key, which
                // defaults to false.
                if (_fromChat == null) {
                    throw IllegalArgumentException("Argument \"fromChat\" of type boolean does not support null values")
                }
            } else {
                _fromChat = false
            }
            return QuickReplyManageFragmentArgs(_fromChat)
        }
    }
}
