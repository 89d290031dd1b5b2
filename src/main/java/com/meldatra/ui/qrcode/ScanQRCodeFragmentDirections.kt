/*
 * Builds NavDirections for leaving the QR-scan screen. Companion factory functions wrap their
 * arguments in action data classes, and each data class pairs a fixed navigation action id with a
 * Bundle assembled on every read of arguments. Argument keys are fixed strings that the
 * destination must read back with the same names and types. One action reuses a plain
 * ActionOnlyNavDirections with no arguments, and another delegates to VchatMainNavDirections.
 */
package com.meldatra.ui.qrcode

import android.os.Bundle

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.meldatra.sdk.R
import com.meldatra.sdk.VchatMainNavDirections

/**
 * The constructor is private, so the class is used only through its companion functions and nested
 * types.
 */
class ScanQRCodeFragmentDirections private constructor() {
  companion object {
    /**
     * Defaults put empty strings into the bundle rather than omitting the keys, so the destination
     * always receives all three.
     */
    fun actionMyQRCodeBottomSheetFragment(
      nickName: String = "",
      nameId: String = "",
      avatar: String = "",
    ): NavDirections = ActionMyQRCodeBottomSheetFragment(nickName, nameId, avatar)

    /**
     * The ten arguments map one-to-one onto the data class below. Ids default to 0L and flags to
     * false, so an id the caller leaves out reaches the destination as zero.
     */
    fun actionScanQRCodeFragmentToAddFriendResultFragment(
      friendRequestFlowId: String = "",
      userId: Long = 0L,
      groupId: Long = 0L,
      source: String = "",
      chatId: String = "",
      isCanAddFriend: Boolean = false,
      myRole: Int = 0,
      targetRole: Int = 0,
      nickname: String = "",
      faceURL: String = "",
    ): NavDirections = ActionScanQRCodeFragmentToAddFriendResultFragment(friendRequestFlowId,
        userId, groupId, source, chatId, isCanAddFriend, myRole, targetRole, nickname, faceURL)

    fun actionScanQRCodeFragmentToBaseChatFragment(
      sessionId: Long = 0L,
      groupId: Long = 0L,
      targetMsgId: Long = 0L,
      conversationId: String = "",
    ): NavDirections = ActionScanQRCodeFragmentToBaseChatFragment(sessionId, groupId, targetMsgId,
        conversationId)

    fun actionScanQRCodeFragmentToBaseOtherUserInfoFragment(userId: Long = 0L): NavDirections =
        ActionScanQRCodeFragmentToBaseOtherUserInfoFragment(userId)

    /**
     * No arguments are needed, so the generic action-only directions carry just the action id.
     */
    fun actionScanQRCodeFragmentToPersonalInfoFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_ScanQRCodeFragment_to_personalInfoFragment)

    /**
     * Delegates to VchatMainNavDirections, so the action id and bundle for this action come from
     * there.
     */
    fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
        VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }

  data class ActionMyQRCodeBottomSheetFragment(
    val nickName: String = "",
    val nameId: String = "",
    val avatar: String = "",
  ) : NavDirections {
    override val actionId: Int = R.id.actionMyQRCodeBottomSheetFragment

    /**
     * As a getter, this builds a fresh Bundle on each access. Its keys are snake_case, such as
     * nick_name, unlike the camelCase keys of the add-friend action.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("nick_name", this.nickName)
        result.putString("name_id", this.nameId)
        result.putString("avatar", this.avatar)
        return result
      }
  }

  data class ActionScanQRCodeFragmentToAddFriendResultFragment(
    val friendRequestFlowId: String = "",
    val userId: Long = 0L,
    val groupId: Long = 0L,
    val source: String = "",
    val chatId: String = "",
    val isCanAddFriend: Boolean = false,
    val myRole: Int = 0,
    val targetRole: Int = 0,
    val nickname: String = "",
    val faceURL: String = "",
  ) : NavDirections {
    override val actionId: Int = R.id.action_ScanQRCodeFragment_to_addFriendResultFragment

    /**
     * Every field is written, defaults included; for example, userId 0L and isCanAddFriend false
     * are still put under their keys.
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

  data class ActionScanQRCodeFragmentToBaseChatFragment(
    val sessionId: Long = 0L,
    val groupId: Long = 0L,
    val targetMsgId: Long = 0L,
    val conversationId: String = "",
  ) : NavDirections {
    override val actionId: Int = R.id.action_ScanQRCodeFragment_to_BaseChatFragment

    /**
     * The destination must read snake_case keys such as session_id, and a default targetMsgId of
     * 0L is written rather than left out.
     */
    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("session_id", this.sessionId)
        result.putLong("group_id", this.groupId)
        result.putLong("target_msg_id", this.targetMsgId)
        result.putString("conversation_id", this.conversationId)
        return result
      }
  }

  data class ActionScanQRCodeFragmentToBaseOtherUserInfoFragment(
    val userId: Long = 0L,
  ) : NavDirections {
    override val actionId: Int = R.id.action_ScanQRCodeFragment_to_baseOtherUserInfoFragment

    override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putLong("userId", this.userId)
        return result
      }
  }
}
