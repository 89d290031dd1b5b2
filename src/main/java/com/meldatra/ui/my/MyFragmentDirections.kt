/*
 * Builds the navigation requests that leave the MyFragment screen, each pairing an action id from
 * ResourceIds with an argument Bundle. Actions that carry data are data classes whose fields are
 * copied into a Bundle under fixed string keys. Actions without data use ActionOnlyNavDirections.
 * The share action is handed to VchatMainNavDirections. Callers go through the companion
 * factories, since the outer class cannot be instantiated.
 */
package com.meldatra.ui.my

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections

/**
 * The private constructor leaves the companion factories and nested data classes as the only
 * usable members.
 */
class MyFragmentDirections private constructor() {
data class ActionMyFragmentToMyQRCodeFragment(
  val nickName: String = "",
  val nameId: String = "",
  val avatar: String = ""
) : NavDirections {
  override val actionId: Int = ResourceIds.action_myFragment_to_myQRCodeFragment

  /**
   * A new Bundle is built on every read, so later changes to the fields cannot leak into a Bundle
   * already handed out.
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

data class ActionMyFragmentToMyCollectFragment(
  val chatSessionId: Long = 0L,
  val groupId: Long = 0L,
  val roomName: String = "",
  val broadcastPickMode: Boolean = false
) : NavDirections {
  override val actionId: Int = ResourceIds.action_myFragment_to_myCollectFragment

  /**
   * Defaults of 0L and false are written as ordinary values, so a receiver cannot tell an omitted
   * argument from a real zero or false.
   */
  override val arguments: Bundle
    get() {
      val result = Bundle()
      result.putLong("chat_session_id", this.chatSessionId)
      result.putLong("group_id", this.groupId)
      result.putString("room_name", this.roomName)
      result.putBoolean("broadcast_pick_mode", this.broadcastPickMode)
      return result
    }
}

data class ActionMyFragmentToSettingSafeFragment(
  val telCode: String = "",
  val phone: String = ""
) : NavDirections {
  override val actionId: Int = ResourceIds.action_myFragment_to_settingSafeFragment

  /**
   * These keys are camelCase while the other actions use snake_case, so a rename must match
   * exactly what the receiver reads.
   */
  override val arguments: Bundle
    get() {
      val result = Bundle()
      result.putString("telCode", this.telCode)
      result.putString("phone", this.phone)
      return result
    }
}

  companion object {
    fun actionMyFragmentToPersonalInfoFragment(): NavDirections =
        ActionOnlyNavDirections(ResourceIds.action_myFragment_to_personalInfoFragment)

    fun actionMyFragmentToMyQRCodeFragment(
      nickName: String = "",
      nameId: String = "",
      avatar: String = ""
    ): NavDirections =
        ActionMyFragmentToMyQRCodeFragment(nickName, nameId, avatar)

    fun actionMyFragmentToMyCollectFragment(
      chatSessionId: Long = 0L,
      groupId: Long = 0L,
      roomName: String = "",
      broadcastPickMode: Boolean = false
    ): NavDirections =
        ActionMyFragmentToMyCollectFragment(chatSessionId, groupId, roomName, broadcastPickMode)

    fun actionMyFragmentToSettingChatFragment(): NavDirections =
        ActionOnlyNavDirections(ResourceIds.action_myFragment_to_settingChatFragment)

    fun actionMyFragmentToSettingNotificationFragment(): NavDirections =
        ActionOnlyNavDirections(ResourceIds.action_myFragment_to_settingNotificationFragment)

    fun actionMyFragmentToSettingMyPrivacyFragment(): NavDirections =
        ActionOnlyNavDirections(ResourceIds.action_myFragment_to_settingMyPrivacyFragment)

    fun actionMyFragmentToSettingCommonFragment(): NavDirections =
        ActionOnlyNavDirections(ResourceIds.action_myFragment_to_settingCommonFragment)

    fun actionMyFragmentToSettingSafeFragment(telCode: String = "", phone: String = ""):
        NavDirections = ActionMyFragmentToSettingSafeFragment(telCode, phone)

    /**
     * Both values default to 0, and the action id comes from VchatMainNavDirections, not from
     * ResourceIds.
     */
    fun actionUnifiedShareFragment(
      shareType: Int = 0,
      maxTargets: Int = 0
    ): NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
