/*
 * Builds the NavDirections for leaving the add-admin screen. One goes to the member-role bottom
 * sheet carrying a GroupUser and a role int. The other goes to the share screen by delegating to
 * VchatMainNavDirections. The outer class has a private constructor and is used only through its
 * companion factories.
 */
package com.meldatra.ui.chat.groupDetail.management.addAdmin

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.sdk.R
import com.meldatra.sdk.VchatMainNavDirections
import java.io.Serializable

class AddGroupAdminFragmentDirections private constructor() {
    data class ActionAddGroupAdminFragmentToEditMemberRoleBottomSheet(
        val member: GroupUser,
        val currentUserRole: Int = 0
    ) : NavDirections {
        override val actionId: Int = R.id.actionAddGroupAdminFragmentToEditMemberRoleBottomSheet

        /**
         * A new Bundle is built on every read of arguments.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                when {
                    // GroupUser's class is checked at runtime: Parcelable is tried first and
                    // Serializable second. A type implementing neither throws
                    // UnsupportedOperationException only when arguments is read, not when the
                    // action is built.
                    Parcelable::class.java.isAssignableFrom(GroupUser::class.java) -> result.putParcelable("member", this.member as Parcelable)
                    Serializable::class.java.isAssignableFrom(GroupUser::class.java) -> result.putSerializable("member", this.member as Serializable)
                    else -> throw UnsupportedOperationException("${GroupUser::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
                }

                // currentUserRole is 0 unless the caller passes a role.
                result.putInt("currentUserRole", this.currentUserRole)
                return result
            }
    }

    companion object {
        fun actionAddGroupAdminFragmentToEditMemberRoleBottomSheet(
            member: GroupUser,
            currentUserRole: Int = 0
        ): NavDirections {
            return ActionAddGroupAdminFragmentToEditMemberRoleBottomSheet(member, currentUserRole)
        }

        fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections {
            // Forwards to the global share action, so shareType and maxTargets default to 0 there
            // as here.
            return VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
        }
    }
}
