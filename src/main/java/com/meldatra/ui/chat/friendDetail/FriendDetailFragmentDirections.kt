/*
 * Builds the navigation requests that leave the friend detail screen. Each companion factory wraps
 * its parameters in a nested data class, and each class pairs a fixed action id from ResourceIds
 * with an arguments Bundle that the navigation controller reads. The share action is the one
 * exception: it hands off to VchatMainNavDirections instead of a local class. Argument key strings
 * must match the destination's declared argument names, or the value will not reach that screen.
 */
package com.meldatra.ui.chat.friendDetail

import android.os.Bundle
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections

/**
 * Navigation directions from the friend detail screen, in the safe-args layout.
 */
class FriendDetailFragmentDirections private constructor() {
    /**
     * The factory defaults mirror the constructor defaults of the nested classes, so calling with
     * no arguments gives the same bundle as building the class directly.
     */
    companion object {
        /** Matches `actionFriendDetailFragmentToBaseOtherUserInfoFragment` in the nav graph. */
        fun actionFriendDetailFragmentToBaseOtherUserInfoFragment(userId: Long = 0L): NavDirections =
            ActionFriendDetailFragmentToBaseOtherUserInfoFragment(userId)

        /** Matches `actionFriendDetailFragmentToSearchChatHistoryFragment`. */
        fun actionFriendDetailFragmentToSearchChatHistoryFragment(
            chatSessionId: Long = 0L,
            groupId: Long = 0L,
        ): NavDirections =
            ActionFriendDetailFragmentToSearchChatHistoryFragment(chatSessionId, groupId)

        /** Matches `actionFriendDetailFragmentToGroupSpotterFragment`. */
        fun actionFriendDetailFragmentToGroupSpotterFragment(
            reportType: Int = 1,
            reportedUserId: String = "",
            groupId: String = "",
            conversationId: String = "",
            clientMsgId: String = "",
        ): NavDirections =
            ActionFriendDetailFragmentToGroupSpotterFragment(
                reportType, reportedUserId, groupId, conversationId, clientMsgId,
            )

        /** Matches `actionFriendDetailFragmentToMultimediaFileFragment`. */
        fun actionFriendDetailFragmentToMultimediaFileFragment(
            sessionId: Long = 0L,
            groupId: Long = 0L,
            role: Int = 0,
        ): NavDirections =
            ActionFriendDetailFragmentToMultimediaFileFragment(sessionId, groupId, role)

        /** Global action, delegated to the main nav graph directions. */
        fun actionUnifiedShareFragment(
            shareType: Int = 0,
            maxTargets: Int = 0,
        ): NavDirections =
            VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
    }

    data class ActionFriendDetailFragmentToBaseOtherUserInfoFragment(
        val userId: Long = 0L,
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_friendDetailFragment_to_baseOtherUserInfoFragment
        /**
         * The getter builds a new Bundle on every read from the immutable constructor properties,
         * so editing one returned bundle does not affect later reads.
         */
        override val arguments: Bundle
            get() = Bundle().apply {
                // With the default, the destination receives 0L under "userId" rather than a
                // missing key.
                putLong("userId", userId)
            }
    }

    data class ActionFriendDetailFragmentToSearchChatHistoryFragment(
        val chatSessionId: Long = 0L,
        val groupId: Long = 0L,
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_friendDetailFragment_to_searchChatHistoryFragment
        /**
         * Both ids are always written, so a zero groupId is sent explicitly, not left out.
         */
        override val arguments: Bundle
            get() = Bundle().apply {
                putLong("chatSessionId", chatSessionId)
                putLong("groupId", groupId)
            }
    }

    /**
     * reportType defaults to 1, unlike the zero defaults elsewhere in this class, and every string
     * defaults to empty.
     */
    data class ActionFriendDetailFragmentToGroupSpotterFragment(
        val reportType: Int = 1,
        val reportedUserId: String = "",
        val groupId: String = "",
        val conversationId: String = "",
        val clientMsgId: String = "",
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_friendDetailFragment_to_groupSpotterFragment
        override val arguments: Bundle
            get() = Bundle().apply {
                // These keys use snake_case while the other actions use camelCase, so
                // reportedUserId travels as "reported_user_id".
                putInt("report_type", reportType)
                putString("reported_user_id", reportedUserId)
                putString("group_id", groupId)
                putString("conversation_id", conversationId)
                putString("client_msg_id", clientMsgId)
            }
    }

    data class ActionFriendDetailFragmentToMultimediaFileFragment(
        val sessionId: Long = 0L,
        val groupId: Long = 0L,
        val role: Int = 0,
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_friendDetailFragment_to_multimediaFileFragment
        /**
         * The role is written as an Int and the two ids as Longs, so the destination must read
         * each key with the matching type.
         */
        override val arguments: Bundle
            get() = Bundle().apply {
                putLong("sessionId", sessionId)
                putLong("groupId", groupId)
                putInt("role", role)
            }
    }
}
