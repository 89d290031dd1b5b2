/*
 * Carries the three navigation arguments of the group-sign screen and converts them to and from a
 * Bundle or a SavedStateHandle under the same string keys. Each reader falls back to 0L or false
 * when a key is absent, so an empty Bundle yields groupId 0 with both flags off. The
 * SavedStateHandle reader also rejects a key that is present but holds null.
 */
package com.meldatra.ui.chat.groupDetail.updateSign

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class UpdateGroupSignFragmentArgs(
    val groupId: Long = 0L,
    val isAdmin: Boolean = false,
    val isOwner: Boolean = false,
) : NavArgs {
    /**
     * Writes every field unconditionally, so fromBundle on this output finds all three keys and
     * round-trips the same values.
     */
    fun toBundle(): Bundle = Bundle().apply {
        putLong("groupId", groupId)
        putBoolean("isAdmin", isAdmin)
        putBoolean("isOwner", isOwner)
    }

    fun toSavedStateHandle(): androidx.lifecycle.SavedStateHandle {
        val result = androidx.lifecycle.SavedStateHandle()
        result["groupId"] = groupId
        result["isAdmin"] = isAdmin
        result["isOwner"] = isOwner
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): UpdateGroupSignFragmentArgs {
            // Attaches this class's loader to the Bundle before any value is read from it.
            bundle.classLoader = UpdateGroupSignFragmentArgs::class.java.classLoader
            val __groupId : Long
            if (bundle.containsKey("groupId")) {
                __groupId = bundle.getLong("groupId")
            } else {
                __groupId = 0L
            }
            val __isAdmin : Boolean
            if (bundle.containsKey("isAdmin")) {
                __isAdmin = bundle.getBoolean("isAdmin")
            } else {
                __isAdmin = false
            }
            val __isOwner : Boolean
            if (bundle.containsKey("isOwner")) {
                __isOwner = bundle.getBoolean("isOwner")
            } else {
                __isOwner = false
            }
            return UpdateGroupSignFragmentArgs(__groupId, __isAdmin, __isOwner)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: androidx.lifecycle.SavedStateHandle): UpdateGroupSignFragmentArgs {
            val __groupId : Long
            if (savedStateHandle.contains("groupId")) {
                // contains() is true even when the stored value is null, so that case throws
                // IllegalArgumentException instead of taking the 0L default; the Bundle reader has
                // no such check.
                __groupId = savedStateHandle["groupId"] ?: throw IllegalArgumentException("Argument \"groupId\" of type long does not support null values")
            } else {
                __groupId = 0L
            }
            val __isAdmin : Boolean
            if (savedStateHandle.contains("isAdmin")) {
                __isAdmin = savedStateHandle["isAdmin"] ?: throw IllegalArgumentException("Argument \"isAdmin\" of type boolean does not support null values")
            } else {
                __isAdmin = false
            }
            val __isOwner : Boolean
            if (savedStateHandle.contains("isOwner")) {
                __isOwner = savedStateHandle["isOwner"] ?: throw IllegalArgumentException("Argument \"isOwner\" of type boolean does not support null values")
            } else {
                __isOwner = false
            }
            return UpdateGroupSignFragmentArgs(__groupId, __isAdmin, __isOwner)
        }
    }
}
