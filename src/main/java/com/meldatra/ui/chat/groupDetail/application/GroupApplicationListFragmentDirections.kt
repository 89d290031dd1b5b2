/*
 * Builds NavDirections for the navigation actions that leave the group application list. Each
 * action class pairs a fixed action id from ResourceIds with an arguments Bundle built from its
 * own fields. The private constructor leaves the companion factories as the way to obtain
 * directions. Every parameter has a default, so callers pass only the values that apply. The share
 * action is not defined here and is forwarded to VchatMainNavDirections.
 */
package com.meldatra.ui.chat.groupDetail.application

import android.os.Bundle
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections

class GroupApplicationListFragmentDirections private constructor() {
  data class ActionGroupApplicationListFragmentToBaseOtherUserInfoFragment(
    val userId: Long = 0
  ) : NavDirections {
    override val actionId: Int =
        ResourceIds.actionGroupApplicationListFragmentToBaseOtherUserInfoFragment

    /**
     * The getter builds a new Bundle on every access, so changing one returned bundle does not
     * alter later reads of the arguments.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("userId", this.userId)
        return result
      }
  }

  data class ActionGroupApplicationListFragmentToAddFriendResultFragment(
    val friendRequestFlowId: String = "",
    val userId: Long = 0,
    val groupId: Long = 0,
    val source: String = "",
    val chatId: String = "",
    val isCanAddFriend: Boolean = false,
    val myRole: Int = 0,
    val targetRole: Int = 0,
    val nickname: String = "",
    val faceURL: String = ""
  ) : NavDirections {
    override val actionId: Int =
        ResourceIds.actionGroupApplicationListFragmentToAddFriendResultFragment

    /**
     * All ten fields are written even when left at their defaults, so the destination sees keys
     * such as groupId 0 or source "" instead of missing keys.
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

  companion object {
    fun actionGroupApplicationListFragmentToBaseOtherUserInfoFragment(userId: Long = 0):
        NavDirections = ActionGroupApplicationListFragmentToBaseOtherUserInfoFragment(userId)

    fun actionGroupApplicationListFragmentToAddFriendResultFragment(
      friendRequestFlowId: String = "",
      userId: Long = 0,
      groupId: Long = 0,
      source: String = "",
      chatId: String = "",
      isCanAddFriend: Boolean = false,
      myRole: Int = 0,
      targetRole: Int = 0,
      nickname: String = "",
      faceURL: String = ""
    ): NavDirections = ActionGroupApplicationListFragmentToAddFriendResultFragment(
        friendRequestFlowId, userId, groupId, source, chatId, isCanAddFriend, myRole, targetRole,
        nickname, faceURL)

    /**
     * Passes both values straight through, keeping the same defaults of 0 for each.
     */
    fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
        VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
