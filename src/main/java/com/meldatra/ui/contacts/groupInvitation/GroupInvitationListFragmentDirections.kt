/*
 * Builds navigation actions for the group invitation list. One action opens the chat screen with
 * its arguments packed into a Bundle, and the other forwards to a shared unified-share action. The
 * private constructor leaves the companion factories as the only way to get them.
 */
package com.meldatra.ui.contacts.groupInvitation

import android.os.Bundle
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections

class GroupInvitationListFragmentDirections private constructor() {
  public data class ActionGroupInvitationListFragmentToBaseChatFragment(
    public val sessionId: Long = 0L,
    public val groupId: Long = 0L,
    public val targetMsgId: Long = 0L,
    public val conversationId: String = "",
  ) : NavDirections {
    public override val actionId: Int =
        ResourceIds.action_groupInvitationListFragment_to_baseChatFragment

    public override val arguments: Bundle
      get() {
        // A new Bundle is built on every access, and unset values are stored as 0 or an empty
        // string under fixed keys.
        val result = Bundle()
        result.putLong("session_id", this.sessionId)
        result.putLong("group_id", this.groupId)
        result.putLong("target_msg_id", this.targetMsgId)
        result.putString("conversation_id", this.conversationId)
        return result
      }
  }

  public companion object {
    public fun actionGroupInvitationListFragmentToBaseChatFragment(
      sessionId: Long = 0L,
      groupId: Long = 0L,
      targetMsgId: Long = 0L,
      conversationId: String = "",
    ): NavDirections =
        ActionGroupInvitationListFragmentToBaseChatFragment(sessionId, groupId, targetMsgId,
        conversationId)

    /**
     * Delegates to VchatMainNavDirections with the same defaults of 0, so this screen exposes the
     * shared action without defining its own.
     */
    public fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections =
        VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
  }
}
