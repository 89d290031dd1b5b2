/*
 * Supplies Navigation directions out of the chat-message search results. One data class packs the
 * chat target into a Bundle, and companion factories create it or forward a share action to
 * VchatMainNavDirections.
 */
package com.meldatra.ui.search.all

import android.os.Bundle
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections

class SearchChatMessagesResultFragmentDirections private constructor() {
  data class ActionSearchChatMessagesResultFragmentToBaseChatFragment(
    public val sessionId: Long = 0L,
    public val groupId: Long = 0L,
    public val targetMsgId: Long = 0L,
    public val conversationId: String = "",
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.action_searchChatMessagesResultFragment_to_baseChatFragment

    public override val arguments: Bundle
      get() {
        // Uses the same four keys as the search-all direction, so both routes hand the chat
        // destination its arguments under the same names; for example, targetMsgId 42 is stored as
        // a long under target_msg_id.
        val result = Bundle()
        result.putLong("session_id", this.sessionId)
        result.putLong("group_id", this.groupId)
        result.putLong("target_msg_id", this.targetMsgId)
        result.putString("conversation_id", this.conversationId)
        return result
      }
  }

  public companion object {
    public fun actionSearchChatMessagesResultFragmentToBaseChatFragment(
      sessionId: Long = 0L,
      groupId: Long = 0L,
      targetMsgId: Long = 0L,
      conversationId: String = "",
    ): NavDirections =
        ActionSearchChatMessagesResultFragmentToBaseChatFragment(sessionId, groupId, targetMsgId,
        conversationId)

    /**
     * Passes shareType and maxTargets straight through; both default to 0.
     */
    public fun actionUnifiedShareFragment(
      shareType: Int = 0,
      maxTargets: Int = 0,
    ): NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
