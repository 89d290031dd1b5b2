/*
 * Builds Navigation directions for leaving the search-all screen. A data class turns chat-opening
 * parameters into a Bundle under fixed keys. Companion factories return that class, an
 * argument-less action, or a share action delegated to VchatMainNavDirections.
 */
package com.meldatra.ui.search.all

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections

class SearchAllFragmentDirections private constructor() {
  data class ActionSearchAllFragmentToBaseChatFragment(
    public val sessionId: Long = 0L,
    public val groupId: Long = 0L,
    public val targetMsgId: Long = 0L,
    public val conversationId: String = "",
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.action_searchAllFragment_to_baseChatFragment

    public override val arguments: Bundle
      get() {
        // Builds a new Bundle on every read; the key strings must match the argument names the
        // destination reads, and omitted values arrive as 0 or the empty string.
        val result = Bundle()
        result.putLong("session_id", this.sessionId)
        result.putLong("group_id", this.groupId)
        result.putLong("target_msg_id", this.targetMsgId)
        result.putString("conversation_id", this.conversationId)
        return result
      }
  }

  public companion object {
    public fun actionSearchAllFragmentToBaseChatFragment(
      sessionId: Long = 0L,
      groupId: Long = 0L,
      targetMsgId: Long = 0L,
      conversationId: String = "",
    ): NavDirections = ActionSearchAllFragmentToBaseChatFragment(sessionId, groupId, targetMsgId,
        conversationId)

    /**
     * Carries no arguments, so only the action id is sent.
     */
    public fun actionSearchAllFragmentToSearchChatMessagesResultFragment(): NavDirections =
        ActionOnlyNavDirections(ResourceIds.action_searchAllFragment_to_searchChatMessagesResultFragment)

    public fun actionUnifiedShareFragment(
      shareType: Int = 0,
      maxTargets: Int = 0,
    ): NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
