/*
 * Holds the media screen's three navigation arguments: a session id, a group id and a role. It
 * converts them to and from a Bundle or a SavedStateHandle under the keys "sessionId", "groupId"
 * and "role". Every field defaults to 0, and both readers fall back to 0 when a key is absent, so
 * an empty Bundle gives (0, 0, 0). The writers and readers must use identical key strings. If one
 * side is renamed, the value silently comes back as the default.
 */
package com.meldatra.ui.chat.room.multimedia

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class MultimediaFileFragmentArgs(
        val sessionId: Long = 0,
        val groupId: Long = 0,
        val role: Int = 0) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("sessionId", this.sessionId)
        result.putLong("groupId", this.groupId)
        result.putInt("role", this.role)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("sessionId", this.sessionId)
        result.set("groupId", this.groupId)
        result.set("role", this.role)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MultimediaFileFragmentArgs {
            // Sets the loader the Bundle uses to unparcel its contents, before any key is read.
            bundle.classLoader = MultimediaFileFragmentArgs::class.java.classLoader
            val __sessionId : Long
            // The key check makes the fallback explicit. For example, a Bundle holding only
            // groupId=5 yields (sessionId=0, groupId=5, role=0).
            if (bundle.containsKey("sessionId")) {
                __sessionId = bundle.getLong("sessionId")
            } else {
                __sessionId = 0
            }
            val __groupId : Long
            if (bundle.containsKey("groupId")) {
                __groupId = bundle.getLong("groupId")
            } else {
                __groupId = 0
            }
            val __role : Int
            if (bundle.containsKey("role")) {
                __role = bundle.getInt("role")
            } else {
                __role = 0
            }
            return MultimediaFileFragmentArgs(__sessionId, __groupId, __role)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                MultimediaFileFragmentArgs {
            val __sessionId : Long?
            if (savedStateHandle.contains("sessionId")) {
                // A handle can contain a key whose value is null. In that case contains returns
                // true but get returns null, which throws here instead of falling back to 0.
                __sessionId = savedStateHandle.get("sessionId")
                if (__sessionId == null) {
                    throw IllegalArgumentException("Argument \"sessionId\" of type long does not support null values")
                }
            } else {
                // A missing key still falls back to 0 here; only an explicit null throws.
                __sessionId = 0
            }
            val __groupId : Long?
            if (savedStateHandle.contains("groupId")) {
                __groupId = savedStateHandle.get("groupId")
                if (__groupId == null) {
                    throw IllegalArgumentException("Argument \"groupId\" of type long does not support null values")
                }
            } else {
                __groupId = 0
            }
            val __role : Int?
            if (savedStateHandle.contains("role")) {
                // For example, a handle holding role=null throws, while a handle with no role
                // entry gives role 0.
                __role = savedStateHandle.get("role")
                if (__role == null) {
                    throw IllegalArgumentException("Argument \"role\" of type integer does not support null values")
                }
            } else {
                __role = 0
            }
            return MultimediaFileFragmentArgs(__sessionId, __groupId, __role)
        }
    }

}
