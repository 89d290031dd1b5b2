/*
 * Builds the navigation actions that lead out of the group admin management screen. Each action
 * pairs a destination action ID from ResourceIds with the arguments that destination reads.
 * Callers use the companion factory functions. These construct one of the nested data classes, or
 * delegate to VchatMainNavDirections for the share action, and return it as NavDirections. The
 * navigator reads actionId and then the arguments getter, which packs each property into a new
 * Bundle keyed by the property's name. Instances hold no shared state, so calls can happen in any
 * order.
 */
package com.meldatra.ui.chat.groupDetail.management

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections
import java.io.Serializable

/**
 * The private constructor and the absence of any call to it inside the class mean this class is
 * never instantiated; it only groups the nested action types and the companion factories.
 */
class GroupAdminManagementFragmentDirections private constructor() {
  /**
   * Every parameter has a default, so callers can pass only some of them, but the arguments getter
   * still writes all ten keys, so the destination finds each key present even when it was left
   * unset.
   */
  data class ActionGroupAdminManagementFragmentToAddFriendResultFragment(
    public val friendRequestFlowId: String = "",
    public val userId: Long = 0,
    public val groupId: Long = 0,
    public val source: String = "",
    public val chatId: String = "",
    public val isCanAddFriend: Boolean = false,
    public val myRole: Int = 0,
    public val targetRole: Int = 0,
    public val nickname: String = "",
    public val faceURL: String = "",
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.actionGroupAdminManagementFragmentToAddFriendResultFragment

    public override val arguments: Bundle
      get() {
        // A fresh Bundle is built on every read of arguments, so changing one returned Bundle does
        // not affect later reads or the data class's own values.
        val result = Bundle()
        result.putString("friendRequestFlowId", this.friendRequestFlowId)
        result.putLong("userId", this.userId)
        result.putLong("groupId", this.groupId)
        result.putString("source", this.source)
        result.putString("chatId", this.chatId)
        result.putBoolean("isCanAddFriend", this.isCanAddFriend)
        result.putInt("myRole", this.myRole)
        result.putInt("targetRole", this.targetRole)
        result.putString("nickname", this.nickname)
        result.putString("faceURL", this.faceURL)
        return result
      }
  }

  /**
   * groupId has no default here, so this action cannot be constructed without a group id, unlike
   * the user-info action whose userId falls back to 0.
   */
  data class ActionGroupAdminManagementFragmentToAddGroupAdminFragment(
    public val groupId: Long,
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.actionGroupAdminManagementFragmentToAddGroupAdminFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("groupId", this.groupId)
        return result
      }
  }

  data class ActionGroupAdminManagementFragmentToBaseOtherUserInfoFragment(
    public val userId: Long = 0,
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.actionGroupAdminManagementFragmentToBaseOtherUserInfoFragment

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("userId", this.userId)
        return result
      }
  }

  data class ActionGroupAdminManagementFragmentToEditMemberRoleBottomSheet(
    public val member: GroupUser,
    public val currentUserRole: Int = 0,
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.actionGroupAdminManagementFragmentToEditMemberRoleBottomSheet

    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The Bundle method is chosen by checking GroupUser's class at runtime, and Parcelable
        // wins if GroupUser implements both interfaces. If it implements neither, constructing the
        // action still succeeds, and the exception is thrown only when arguments is read during
        // navigation.
        if (Parcelable::class.java.isAssignableFrom(GroupUser::class.java)) {
          result.putParcelable("member", this.member as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(GroupUser::class.java)) {
          result.putSerializable("member", this.member as Serializable)
        } else {
          throw UnsupportedOperationException(GroupUser::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        result.putInt("currentUserRole", this.currentUserRole)
        return result
      }
  }

  companion object {
    /**
     * The share action's ID and arguments come from VchatMainNavDirections rather than from a
     * nested class here, so changes to it belong there.
     */
    public fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
        VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)

    public fun
        /**
         * The factory forwards its parameters positionally in declaration order, so reordering the
         * data class's constructor parameters would silently swap same-typed values such as source
         * and chatId or myRole and targetRole.
         */
        actionGroupAdminManagementFragmentToAddFriendResultFragment(friendRequestFlowId: String = "",
        userId: Long = 0, groupId: Long = 0, source: String = "", chatId: String = "",
        isCanAddFriend: Boolean = false, myRole: Int = 0, targetRole: Int = 0, nickname: String = "",
        faceURL: String = ""): NavDirections =
        ActionGroupAdminManagementFragmentToAddFriendResultFragment(friendRequestFlowId,
        userId, groupId, source, chatId, isCanAddFriend, myRole, targetRole, nickname, faceURL)

    public fun actionGroupAdminManagementFragmentToAddGroupAdminFragment(groupId: Long):
        NavDirections = ActionGroupAdminManagementFragmentToAddGroupAdminFragment(groupId)

    public fun
        actionGroupAdminManagementFragmentToBaseOtherUserInfoFragment(userId: Long = 0):
        NavDirections = ActionGroupAdminManagementFragmentToBaseOtherUserInfoFragment(userId)

    public fun
        actionGroupAdminManagementFragmentToEditMemberRoleBottomSheet(member: GroupUser,
        currentUserRole: Int = 0): NavDirections =
        ActionGroupAdminManagementFragmentToEditMemberRoleBottomSheet(member, currentUserRole)
  }
}
