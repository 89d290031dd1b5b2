/*
 * Builds the navigation actions that leave the shared-group list. One action opens the chat screen
 * with a session id, group id, target message id and conversation id. The other is a share action
 * that is passed on to the main graph's directions.
 */
package com.meldatra.ui.user.friendCommonGroups

import android.os.Bundle
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections

/**
 * The private constructor means callers use only the companion factories.
 */
class FriendCommonGroupListFragmentDirections private constructor() {
    data class ActionFriendCommonGroupListFragmentToBaseChatFragment(
        val sessionId: Long = 0L,
        val groupId: Long = 0L,
        val targetMsgId: Long = 0L,
        val conversationId: String = ""
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_friendCommonGroupListFragment_to_baseChatFragment

        /**
         * The Bundle is rebuilt on each read with snake_case keys. All four values are always put,
         * so the defaults 0L and "" are sent rather than left out.
         */
        override val arguments: Bundle get() = Bundle().apply {
            putLong("session_id", this@ActionFriendCommonGroupListFragmentToBaseChatFragment.sessionId)
            putLong("group_id", this@ActionFriendCommonGroupListFragmentToBaseChatFragment.groupId)
            putLong("target_msg_id", this@ActionFriendCommonGroupListFragmentToBaseChatFragment.targetMsgId)
            putString("conversation_id", this@ActionFriendCommonGroupListFragmentToBaseChatFragment.conversationId)
        }
    }

    companion object {
        fun actionFriendCommonGroupListFragmentToBaseChatFragment(
            sessionId: Long = 0L,
            groupId: Long = 0L,
            targetMsgId: Long = 0L,
            conversationId: String = ""
        ): NavDirections = ActionFriendCommonGroupListFragmentToBaseChatFragment(sessionId, groupId, targetMsgId, conversationId)

        /**
         * Both values are forwarded unchanged to the main graph's share action.
         */
        fun actionUnifiedShareFragment(
            shareType: Int = 0,
            maxTargets: Int = 0
        ): NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
    }
}
