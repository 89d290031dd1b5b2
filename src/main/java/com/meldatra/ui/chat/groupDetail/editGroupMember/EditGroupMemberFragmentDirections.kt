/*
 * Builds the navigation requests that leave the group-member editing screen, one data class per
 * action. Each class pairs a fixed action ID from ResourceIds with a Bundle that its arguments
 * getter creates anew on every read. The argument keys are the property names as literal strings.
 * The companion object's factory functions are the entry points, and each returns its data class
 * typed only as NavDirections. The share action builds no local class and hands off to
 * VchatMainNavDirections instead.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections
import java.io.Serializable

/**
 * The private constructor stops this holder from being created, so callers reach the actions only
 * through the companion object.
 */
class EditGroupMemberFragmentDirections private constructor() {
  data class ActionEditGroupMemberFragmentToEditMemberRoleBottomSheet(
    public val member: GroupUser,
    public val currentUserRole: Int = 0,
  ) : NavDirections {
    /**
     * The action ID is read once, when the instance is built, so all copies of the same action
     * carry the same ID.
     */
    public override val actionId: Int =
        ResourceIds.actionEditGroupMemberFragmentToEditMemberRoleBottomSheet

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        // The type check runs at runtime on the GroupUser class and not on the instance.
        // Parcelable wins if GroupUser implements both interfaces. If it implements neither, the
        // exception is thrown each time arguments is read, not when the action is built.
        if (Parcelable::class.java.isAssignableFrom(GroupUser::class.java)) {
          result.putParcelable("member", this.member as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(GroupUser::class.java)) {
          result.putSerializable("member", this.member as Serializable)
        } else {
          throw UnsupportedOperationException(GroupUser::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // The role goes in unconditionally, so the default of 0 is indistinguishable in the Bundle
        // from an explicit role 0.
        result.putInt("currentUserRole", this.currentUserRole)
        return result
      }
  }

  data class ActionEditGroupMemberFragmentToBaseOtherUserInfoFragment(
    public val userId: Long = 0L,
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.actionEditGroupMemberFragmentToBaseOtherUserInfoFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        // A default userId of 0L is written as-is, with no check that an ID was supplied.
        result.putLong("userId", this.userId)
        return result
      }
  }

  data class ActionEditGroupMemberFragmentToAddFriendResultFragment(
    public val friendRequestFlowId: String = "",
    public val userId: Long = 0L,
    public val groupId: Long = 0L,
    public val source: String = "",
    public val chatId: String = "",
    public val isCanAddFriend: Boolean = false,
    public val myRole: Int = 0,
    public val targetRole: Int = 0,
    public val nickname: String = "",
    public val faceURL: String = "",
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.actionEditGroupMemberFragmentToAddFriendResultFragment

    public override val arguments: Bundle
      @SuppressLint("RestrictedApi")
      get() {
        val result = Bundle()
        // All ten keys are always written, including empty strings, zeros and false from the
        // defaults, so the Bundle never lacks a key.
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

  public companion object {
    /**
     * Both parameters are forwarded in order to the data-class constructor, and currentUserRole
     * keeps the same default of 0.
     */
    public fun actionEditGroupMemberFragmentToEditMemberRoleBottomSheet(member: GroupUser,
        currentUserRole: Int = 0): NavDirections =
        ActionEditGroupMemberFragmentToEditMemberRoleBottomSheet(member, currentUserRole)


    public fun actionEditGroupMemberFragmentToBaseOtherUserInfoFragment(userId: Long = 0L):
        NavDirections = ActionEditGroupMemberFragmentToBaseOtherUserInfoFragment(userId)

    public fun actionEditGroupMemberFragmentToAddFriendResultFragment(friendRequestFlowId: String =
        "", userId: Long = 0L, groupId: Long = 0L, source: String = "", chatId: String = "",
        isCanAddFriend: Boolean = false, myRole: Int = 0, targetRole: Int = 0, nickname: String =
        "", faceURL: String = ""): NavDirections =
        ActionEditGroupMemberFragmentToAddFriendResultFragment(friendRequestFlowId, userId, groupId,
        source, chatId, isCanAddFriend, myRole, targetRole, nickname, faceURL)

    /**
     * Unified share action, delegated to the main navigation graph's directions.
     */

    public fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
        VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
