/*
 * Builds the navigation actions that leave the search-history screen: one opens the chat at a
 * target message, and the other hands off to the shared share action in VchatMainNavDirections.
 * The outer class cannot be instantiated; its companion functions build the actions.
 */
package com.meldatra.ui.search.chat

import android.os.Bundle
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections

class SearchChatHistoryFragmentDirections private constructor() {
    data class ActionSearchChatHistoryFragmentToBaseChatFragment(
        val sessionId: Long = 0L,
        val groupId: Long = 0L,
        val targetMsgId: Long = 0L,
        val conversationId: String = ""
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_searchChatHistoryFragment_to_baseChatFragment

        /**
         * A fresh Bundle is built on every read, with snake_case keys that differ from the
         * camelCase property names, so the destination's argument names have to match these keys.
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

    companion object {
        fun actionSearchChatHistoryFragmentToBaseChatFragment(
            sessionId: Long = 0L,
            groupId: Long = 0L,
            targetMsgId: Long = 0L,
            conversationId: String = ""
        ): NavDirections =
            ActionSearchChatHistoryFragmentToBaseChatFragment(sessionId, groupId, targetMsgId,
                conversationId)

        /**
         * Returns the shared action as is, so its action id and arguments come from
         * VchatMainNavDirections.
         */
        fun actionUnifiedShareFragment(shareType: Int = 0,
                maxTargets: Int = 0):
                NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType,
                maxTargets)
    }
}
