/*
 * Carries the userId navigation argument for the shared-group list screen, converting it to and
 * from a Bundle or a SavedStateHandle under the key "userId". Both readers fall back to 0L when
 * the key is absent.
 */
package com.meldatra.ui.user.friendCommonGroups

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class FriendCommonGroupListFragmentArgs(
    val userId: Long = 0L
) : NavArgs {
    fun toBundle(): Bundle = Bundle().apply {
        putLong("userId", this@FriendCommonGroupListFragmentArgs.userId)
    }

    fun toSavedStateHandle(): SavedStateHandle = SavedStateHandle().apply {
        set("userId", this@FriendCommonGroupListFragmentArgs.userId)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FriendCommonGroupListFragmentArgs {
            bundle.setClassLoader(FriendCommonGroupListFragmentArgs::class.java.classLoader)
            // A missing key yields 0L instead of failing, so an empty bundle gives userId 0.
            val userId = if (bundle.containsKey("userId")) {
                bundle.getLong("userId")
            } else {
                0L
            }
            return FriendCommonGroupListFragmentArgs(userId)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): FriendCommonGroupListFragmentArgs {
            val userId = if (savedStateHandle.contains("userId")) {
                // A key that is present but holds null throws, unlike an absent key, which
                // defaults to 0L.
                savedStateHandle.get<Long>("userId") ?: throw IllegalArgumentException("Argument \"userId\" of type long does not support null values")
            } else {
                0L
            }
            return FriendCommonGroupListFragmentArgs(userId)
        }
    }
}
