/*
 * Holds the three navigation arguments of the group detail screen and converts them to and from a
 * Bundle or a SavedStateHandle under the keys groupId, isGuestChannel and userId. In both read
 * paths a missing key falls back to the constructor defaults of 0L, false and 0L. The
 * SavedStateHandle path also rejects a key that is present but holds null.
 */
package com.meldatra.ui.chat.groupDetail

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class GroupDetailFragmentArgs(
    val groupId: Long = 0L,
    val isGuestChannel: Boolean = false,
    val userId: Long = 0L,
) : NavArgs {
    /**
     * Writes every field under the keys that fromBundle reads, so an instance converted to a
     * bundle and read back is equal to the original.
     */
    fun toBundle(): Bundle = Bundle().also {
        it.putLong("groupId", this.groupId)
        it.putBoolean("isGuestChannel", this.isGuestChannel)
        it.putLong("userId", this.userId)
    }

    /**
     * Writes the values under the same keys that fromSavedStateHandle checks and reads.
     */
    fun toSavedStateHandle(): SavedStateHandle = SavedStateHandle().also {
        it["groupId"] = this.groupId
        it["isGuestChannel"] = this.isGuestChannel
        it["userId"] = this.userId
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): GroupDetailFragmentArgs {
            bundle.classLoader = GroupDetailFragmentArgs::class.java.classLoader
            // Each key is checked with containsKey before it is read. For example, a bundle
            // holding only userId=5 gives (groupId=0L, isGuestChannel=false, userId=5L).
            return GroupDetailFragmentArgs(
                groupId = if (bundle.containsKey("groupId")) bundle.getLong("groupId") else 0L,
                isGuestChannel = if (bundle.containsKey("isGuestChannel")) {
                    bundle.getBoolean("isGuestChannel")
                } else {
                    false
                },
                userId = if (bundle.containsKey("userId")) bundle.getLong("userId") else 0L
            )
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): GroupDetailFragmentArgs = GroupDetailFragmentArgs(
            groupId = if (savedStateHandle.contains("groupId")) {
                // A key that is present but holds null throws IllegalArgumentException instead of
                // taking the default, because the fields cannot be null.
                savedStateHandle["groupId"]
                    ?: throw IllegalArgumentException(
                        """
                        Argument "groupId" of type long does not support null values
                        """.trimIndent().replace("\n", "")
                    )
            } else {
                0L
            },
            isGuestChannel = if (savedStateHandle.contains("isGuestChannel")) {
                savedStateHandle["isGuestChannel"]
                    ?: throw IllegalArgumentException(
                        """
                        Argument "isGuestChannel" of type boolean does not support null values
                        """.trimIndent().replace("\n", "")
                    )
            } else {
                false
            },
            userId = if (savedStateHandle.contains("userId"))
                savedStateHandle["userId"] ?: throw IllegalArgumentException(
                    """
                    Argument "userId" of type long does not support null values
                    """.trimIndent().replace("\n", "")
                )
            else
                0L
        )
    }
}
