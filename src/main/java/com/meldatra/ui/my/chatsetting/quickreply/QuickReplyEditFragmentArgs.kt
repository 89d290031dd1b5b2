/*
 * Carries the single boolean navigation argument "fromChat" for the quick reply edit screen and
 * converts it to and from a Bundle and a SavedStateHandle. Both readers fall back to false when
 * the key is absent, so a missing argument never fails, while both writers always store the key,
 * so a round trip keeps the value.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class QuickReplyEditFragmentArgs(
    val fromChat: Boolean = false
) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): com.meldatra.ui.my.chatsetting.quickreply.QuickReplyEditFragmentArgs {
            bundle.setClassLoader(com.meldatra.ui.my.chatsetting.quickreply.QuickReplyEditFragmentArgs::class.java.classLoader)
            val fromChat: Boolean
            if (bundle.containsKey("fromChat")) {
                fromChat = bundle.getBoolean("fromChat")
            } else {
                fromChat = false
            }
            return com.meldatra.ui.my.chatsetting.quickreply.QuickReplyEditFragmentArgs(fromChat)
        }
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): com.meldatra.ui.my.chatsetting.quickreply.QuickReplyEditFragmentArgs {
            val fromChat : Boolean
            if (savedStateHandle.contains("fromChat")) {
                // A key that is present but mapped to null throws here instead of defaulting to
                // false; the Bundle path cannot hit this case because getBoolean returns a
                // primitive.
                fromChat = savedStateHandle.get<Boolean?>("fromChat") ?: throw IllegalArgumentException("Argument \"fromChat\" of type boolean does not support null values")
            } else {
                fromChat = false
            }
            return com.meldatra.ui.my.chatsetting.quickreply.QuickReplyEditFragmentArgs(fromChat)
        }
    }

    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("fromChat", this.fromChat)
        return result
    }

    /**
     * Each call builds a new handle that holds only this one entry.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("fromChat",
                    this.fromChat)
        return result
    }
}
