/*
 * Converts two required navigation arguments, a group id and a flag, between a typed value and
 * either a Bundle or a SavedStateHandle. The write methods and the read methods share the string
 * keys "groupId" and "isCanAddFriend", so renaming a key in one place breaks round trips. Both
 * read paths throw IllegalArgumentException when a key is absent, and the handle path also throws
 * when a key holds null.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class EditGroupMemberFragmentArgs(
    val groupId: Long,
    val isCanAddFriend: Boolean
) : NavArgs {

    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("groupId", this.groupId)
        result.putBoolean("isCanAddFriend", this.isCanAddFriend)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["groupId"] = this.groupId
        result["isCanAddFriend"] = this.isCanAddFriend
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EditGroupMemberFragmentArgs {
            // Sets the class loader before any value is read from the bundle.
            bundle.classLoader = EditGroupMemberFragmentArgs::class.java.classLoader
            // This check is required because getLong returns 0 for a missing key, so an absent id
            // would otherwise pass as group 0.
            if (!bundle.containsKey("groupId")) {
                throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
            }
            val groupId = bundle.getLong("groupId")
            // getBoolean returns false for a missing key, so this check keeps an absent flag from
            // turning into false.
            if (!bundle.containsKey("isCanAddFriend")) {
                throw IllegalArgumentException("Required argument \"isCanAddFriend\" is missing and does not have an android:defaultValue")
            }
            val isCanAddFriend = bundle.getBoolean("isCanAddFriend")
            return EditGroupMemberFragmentArgs(groupId, isCanAddFriend)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): EditGroupMemberFragmentArgs {
            if (!savedStateHandle.contains("groupId")) {
                throw IllegalArgumentException("Required argument \"groupId\" is missing and does not have an android:defaultValue")
            }
            // A key that is present but holds null passes contains, so this elvis turns that case
            // into a clear error.
            val groupId: Long = savedStateHandle["groupId"]
                ?: throw IllegalArgumentException("Argument \"groupId\" of type long does not support null values")
            if (!savedStateHandle.contains("isCanAddFriend")) {
                throw IllegalArgumentException("Required argument \"isCanAddFriend\" is missing and does not have an android:defaultValue")
            }
            // Same null guard as for groupId; a stored value that is not a Boolean fails on the
            // cast instead.
            val isCanAddFriend: Boolean = savedStateHandle["isCanAddFriend"]
                ?: throw IllegalArgumentException("Argument \"isCanAddFriend\" of type boolean does not support null values")
            return EditGroupMemberFragmentArgs(groupId, isCanAddFriend)
        }
    }
}
