/*
 * Builds the NavDirections objects used to leave the add-friend screen. The two data classes hold
 * argument values and copy them into a fresh Bundle, under fixed string keys, whenever their
 * arguments property is read. The companion functions are the way callers create these objects.
 * Destinations that take no arguments use ActionOnlyNavDirections, and the share action is handed
 * to VchatMainNavDirections. Each key must match the name the receiving destination reads.
 */
package com.meldatra.ui.contacts.addFriend

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections

/**
 * The private constructor means this class is never instantiated; only its nested types and
 * companion functions are used.
 */
class AddFriendFragmentDirections private constructor() {
  data class ActionAddFriendFragmentToAddFriendResultFragment(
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
    override val actionId: Int
      get() = ResourceIds.action_addFriendFragment_to_addFriendResultFragment

    /**
     * Every field is written on each read, so default values such as an empty string or 0 are
     * still sent rather than left out.
     */
    override val arguments: Bundle
      get() {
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

  data class ActionAddFriendFragmentToBaseOtherUserInfoFragment(
    public val userId: Long = 0,
  ) : NavDirections {
    override val actionId: Int
      get() = ResourceIds.action_addFriendFragment_to_baseOtherUserInfoFragment

    /**
     * With the default argument, userId is sent as 0L.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("userId", this.userId)
        return result
      }
  }

  companion object {
    /**
     * Arguments are passed to the constructor by position. userId and groupId are both Long, so
     * swapping them would still compile but would send each value under the other key.
     */
    public fun actionAddFriendFragmentToAddFriendResultFragment(
      friendRequestFlowId: String = "",
      userId: Long = 0,
      groupId: Long = 0,
      source: String = "",
      chatId: String = "",
      isCanAddFriend: Boolean = false,
      myRole: Int = 0,
      targetRole: Int = 0,
      nickname: String = "",
      faceURL: String = "",
    ): NavDirections =
        ActionAddFriendFragmentToAddFriendResultFragment(
        friendRequestFlowId,
          userId,
          groupId,
          source,
          chatId,
          isCanAddFriend,
          myRole,
          targetRole,
          nickname,
          faceURL,
      )

    public fun actionAddFriendFragmentToBaseOtherUserInfoFragment(userId: Long = 0):
        NavDirections = ActionAddFriendFragmentToBaseOtherUserInfoFragment(userId)

    public fun actionAddFriendFragmentToPersonalInfoFragment(): NavDirections =
        ActionOnlyNavDirections(ResourceIds.action_addFriendFragment_to_personalInfoFragment)

    public fun actionAddFriendFragmentToScanQRCodeFragment(): NavDirections =
        ActionOnlyNavDirections(ResourceIds.action_addFriendFragment_to_scanQRCodeFragment)

    /**
     * Defaults of 0 are passed through unchanged to the shared action.
     */
    public fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
        VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
