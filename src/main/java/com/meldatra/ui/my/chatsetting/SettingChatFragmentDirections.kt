/*
 * Builds the NavDirections the chat settings screen navigates with. The data class carries a
 * fromChat flag into a Bundle, and the companion's factories return that class, argument-free
 * ActionOnlyNavDirections, or the main graph's share action.
 */
package com.meldatra.ui.my.chatsetting

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.meldatra.sdk.VchatMainNavDirections

class SettingChatFragmentDirections private constructor() {
  public data class ActionSettingChatFragmentToQuickReplyNav(
    public val fromChat: Boolean = false,
  ) : NavDirections {
    public override val actionId: Int =
        com.meldatra.sdk.ResourceIds.action_settingChatFragment_to_quickReplyNav

    /**
     * A new Bundle is built on every read, so callers never share one instance.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        // The destination reads the flag under this key, so the key must match its argument name.
        result.putBoolean("fromChat", this.fromChat)
        return result
      }
  }

  public companion object {
    /**
     * Both values pass through unchanged and default to 0.
     */
    public fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections
        = VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)

    public fun actionSettingChatFragmentToQuickReplyNav(fromChat: Boolean = false): NavDirections =
        ActionSettingChatFragmentToQuickReplyNav(fromChat)

    public fun actionSettingChatFragmentToStickerFragment(): NavDirections =
        ActionOnlyNavDirections(com.meldatra.sdk.ResourceIds.action_settingChatFragment_to_stickerFragment)

    public fun actionSettingChatFragmentToBroadcastAssistantFragment(): NavDirections =
        ActionOnlyNavDirections(com.meldatra.sdk.ResourceIds.action_settingChatFragment_to_broadcastAssistantFragment)
  }
}
