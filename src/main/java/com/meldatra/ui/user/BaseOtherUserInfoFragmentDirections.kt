package com.meldatra.ui.user

import android.os.Bundle
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections

/**
 * Directions for BaseOtherUserInfoFragment
 * Defines navigation actions from the other user info page
 */
class BaseOtherUserInfoFragmentDirections private constructor() {

    /**
     * Action to navigate to AddFriendResultFragment
     */
    data class ActionBaseOtherUserInfoFragmentToAddFriendResultFragment(
        val friendRequestFlowId: String = "",
        val userId: Long = 0L,
        val groupId: Long = 0L,
        val source: String = "",
        val chatId: String = "",
        val isCanAddFriend: Boolean = false,
        val myRole: Int = 0,
        val targetRole: Int = 0,
        val nickname: String = "",
        val faceURL: String = ""
    ) : NavDirections {
        /**
         * The action id comes from ResourceIds and must refer to an action defined on this
         * fragment's destination, or navigating with it fails.
         */
        override val actionId = ResourceIds.action_baseOtherUserInfoFragment_to_addFriendResultFragment

        /**
         * A fresh Bundle is built on every read, so changing a property through copy() changes
         * what the next navigation sends.
         */
        override val arguments: Bundle
            get() = Bundle().apply {
                // Key strings must match the destination's declared argument names. Empty strings
                // and 0 defaults are always written, so the receiver cannot tell "absent" from
                // "empty".
                putString("friendRequestFlowId", friendRequestFlowId)
                putLong("userId", userId)
                putLong("groupId", groupId)
                putString("source", source)
                putString("chatId", chatId)
                putBoolean("isCanAddFriend", isCanAddFriend)
                putInt("myRole", myRole)
                putInt("targetRole", targetRole)
                putString("nickname", nickname)
                putString("faceURL", faceURL)
            }
    }

    /**
     * Action to navigate to BaseChatFragment
     */
    data class ActionBaseOtherUserInfoFragmentToBaseChatFragment(
        val sessionId: Long = 0L,
        val groupId: Long = 0L,
        val targetMsgId: Long = 0L,
        val conversationId: String = ""
    ) : NavDirections {
        override val actionId = ResourceIds.action_baseOtherUserInfoFragment_to_baseChatFragment

        override val arguments: Bundle
            get() = Bundle().apply {
                // These keys are snake_case, unlike the camelCase keys of the other actions, so
                // they must match the chat destination's argument names exactly or the values are
                // lost.
                putLong("session_id", sessionId)
                putLong("group_id", groupId)
                putLong("target_msg_id", targetMsgId)
                putString("conversation_id", conversationId)
            }
    }

    /**
     * Action to navigate to FriendCommonGroupListFragment
     */
    data class ActionBaseOtherUserInfoFragmentToFriendCommonGroupListFragment(
        val userId: Long = 0L
    ) : NavDirections {
        override val actionId = ResourceIds.action_baseOtherUserInfoFragment_to_friendCommonGroupListFragment

        override val arguments: Bundle
            get() = Bundle().apply {
                putLong("userId", userId)
            }
    }

    /**
     * Action to navigate to TagFragment
     */
    data class ActionBaseOtherUserInfoFragmentToTagFragment(
        val userId: Long = 0L
    ) : NavDirections {
        override val actionId = ResourceIds.action_baseOtherUserInfoFragment_to_tagFragment

        override val arguments: Bundle
            get() = Bundle().apply {
                putLong("userId", userId)
            }
    }

    /**
     * Action to navigate to FriendRemarkFragment
     */
    data class ActionBaseOtherUserInfoFragmentToFriendRemarkFragment(
        val friendUserId: Long = 0L,
        val remarkName: String = ""
    ) : NavDirections {
        override val actionId = ResourceIds.action_baseOtherUserInfoFragment_to_friendRemarkFragment

        override val arguments: Bundle
            get() = Bundle().apply {
                putLong("friendUserId", friendUserId)
                putString("remarkName", remarkName)
            }
    }

    /**
     * The constructor is private, so these factories are the only way in. Each one returns plain
     * NavDirections, which hides the concrete data class from callers.
     */
    companion object {
        /**
         * Create action to navigate to AddFriendResultFragment
         * @param friendRequestFlowId The friend request flow ID
         * @param userId The user ID
         * @param groupId The group ID
         * @param source The source of the friend request
         * @param chatId The chat ID
         * @param isCanAddFriend Whether the user can be added as friend
         * @param myRole The user's role
         * @param targetRole The target user's role
         * @param nickname The user's nickname
         * @param faceURL The user's avatar URL
         * @return NavDirections for AddFriendResultFragment
         */
        fun actionBaseOtherUserInfoFragmentToAddFriendResultFragment(
            friendRequestFlowId: String = "",
            userId: Long = 0L,
            groupId: Long = 0L,
            source: String = "",
            chatId: String = "",
            isCanAddFriend: Boolean = false,
            myRole: Int = 0,
            targetRole: Int = 0,
            nickname: String = "",
            faceURL: String = ""
        ): NavDirections {
            // Arguments are passed by position, so their order must follow the data class's
            // parameter order. Swapping two same-typed values here, such as myRole and targetRole,
            // would still compile.
            return ActionBaseOtherUserInfoFragmentToAddFriendResultFragment(
                friendRequestFlowId, userId, groupId, source, chatId,
                isCanAddFriend, myRole, targetRole, nickname, faceURL
            )
        }

        /**
         * Create action to navigate to BaseChatFragment
         * @param sessionId The session ID
         * @param groupId The group ID
         * @param targetMsgId The target message ID
         * @param conversationId The conversation ID
         */
        fun actionBaseOtherUserInfoFragmentToBaseChatFragment(
            sessionId: Long = 0L,
            groupId: Long = 0L,
            targetMsgId: Long = 0L,
            conversationId: String = ""
        ): NavDirections {
            // This call is positional too. sessionId, groupId and targetMsgId are all Long, so any
            // reordering compiles silently.
            return ActionBaseOtherUserInfoFragmentToBaseChatFragment(
                sessionId,
                groupId,
                targetMsgId,
                conversationId
            )
        }

        /**
         * Create action to navigate to FriendCommonGroupListFragment
         * @param userId The target user ID
         */
        fun actionBaseOtherUserInfoFragmentToFriendCommonGroupListFragment(userId: Long = 0L): NavDirections {
            return ActionBaseOtherUserInfoFragmentToFriendCommonGroupListFragment(userId)
        }

        /**
         * Create action to navigate to FriendRemarkFragment
         * @param friendUserId The friend's user ID
         * @param remarkName The remark name
         * @return NavDirections for FriendRemarkFragment
         */
        fun actionBaseOtherUserInfoFragmentToFriendRemarkFragment(
            friendUserId: Long = 0L,
            remarkName: String = ""
        ): NavDirections {
            return ActionBaseOtherUserInfoFragmentToFriendRemarkFragment(friendUserId, remarkName)
        }

        /**
         * Create action to navigate to TagFragment
         * @param userId The target user ID
         */
        fun actionBaseOtherUserInfoFragmentToTagFragment(userId: Long = 0L): NavDirections {
            return ActionBaseOtherUserInfoFragmentToTagFragment(userId)
        }

        /**
         * Create action to navigate to UnifiedShareFragment
         * @param shareType The share type
         * @param maxTargets The maximum number of targets
         */
        fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections {
            // This action is delegated to the shared VchatMainNavDirections rather than defined
            // here. Its id and argument keys therefore come from that class.
            return VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
        }
    }
}
