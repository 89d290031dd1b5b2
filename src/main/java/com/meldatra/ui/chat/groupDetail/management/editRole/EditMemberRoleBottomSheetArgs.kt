/*
 * Carries the arguments of the edit-member-role sheet: a required GroupUser under "member" and a
 * role int under "currentUserRole", which defaults to 0. toBundle writes these keys and fromBundle
 * reads them back. toSavedStateHandle and fromSavedStateHandle do the same through a
 * SavedStateHandle, so the key strings must match across all four methods. Whether the member is
 * stored as Parcelable or Serializable is decided by reflection on GroupUser at run time, and
 * Parcelable is tried first. If GroupUser is neither, every method throws
 * UnsupportedOperationException.
 */
package com.meldatra.ui.chat.groupDetail.management.editRole

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.meldatra.core.entity.kotlin.GroupUser
import java.io.Serializable

data class EditMemberRoleBottomSheetArgs(
    val member: GroupUser,
    val currentUserRole: Int = 0
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        // The check is on the GroupUser class, not the instance, so one branch is chosen for every
        // call.
        if (Parcelable::class.java.isAssignableFrom(GroupUser::class.java)) {
            result.putParcelable("member", this.member as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(GroupUser::class.java)) {
            result.putSerializable("member", this.member as Serializable)
        } else {
            throw UnsupportedOperationException(GroupUser::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putInt("currentUserRole", this.currentUserRole)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        if (Parcelable::class.java.isAssignableFrom(GroupUser::class.java)) {
            result.set("member", this.member as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(GroupUser::class.java)) {
            result.set("member", this.member as Serializable)
        } else {
            throw UnsupportedOperationException(GroupUser::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.set("currentUserRole", this.currentUserRole)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): EditMemberRoleBottomSheetArgs = EditMemberRoleBottomSheetArgs(member = bundle.run {
            // The class loader is set before any value is read, so the stored GroupUser can be
            // rebuilt from the bundle.
            bundle.classLoader = EditMemberRoleBottomSheetArgs::class.java.classLoader
            // A missing "member" key and a key that holds null both throw
            // IllegalArgumentException, but with different messages.
            if (!bundle.containsKey("member")) {
                throw IllegalArgumentException("Required argument \"member\" is missing and does not have an android:defaultValue")
            }
            if (!Parcelable::class.java.isAssignableFrom(GroupUser::class.java) && !Serializable::class.java.isAssignableFrom(GroupUser::class.java)) {
                throw UnsupportedOperationException(GroupUser::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            get("member") as GroupUser?
        } ?: throw IllegalArgumentException("Argument \"member\" is marked as non-null but was passed a null value."),
                currentUserRole = bundle.run {
                    // A missing role falls back to 0, which matches the constructor default.
                    if (containsKey("currentUserRole")) {
                        getInt("currentUserRole")
                    } else 0
                })

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                EditMemberRoleBottomSheetArgs = EditMemberRoleBottomSheetArgs(member = savedStateHandle.run {
            if (!savedStateHandle.contains("member")) {
                throw IllegalArgumentException("Required argument \"member\" is missing and does not have an android:defaultValue")
            }
            if (!Parcelable::class.java.isAssignableFrom(GroupUser::class.java) && !Serializable::class.java.isAssignableFrom(GroupUser::class.java)) {
                throw UnsupportedOperationException(GroupUser::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            get("member") as GroupUser?
        } ?: throw IllegalArgumentException("Argument \"member\" is marked as non-null but was passed a null value"),
                currentUserRole = savedStateHandle.run {
                    // A missing key gives 0, but a key that is present and holds null throws
                    // instead of defaulting.
                    if (savedStateHandle.contains("currentUserRole")) {
                        get("currentUserRole") as Int?
                    } else 0
                } ?: throw IllegalArgumentException("Argument \"currentUserRole\" of type integer does not support null values"))
    }
}
