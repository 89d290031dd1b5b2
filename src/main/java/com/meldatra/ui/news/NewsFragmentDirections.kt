/*
 * Builds NavDirections objects, each pairing an action id from ResourceIds with a Bundle of
 * arguments, in the form NavController.navigate accepts. The companion functions are the entry
 * points. Those that take arguments construct one of the three nested data classes. Those that
 * take none wrap the id in ActionOnlyNavDirections, and the share function delegates to
 * VchatMainNavDirections. Each nested class holds its arguments as read-only properties and turns
 * them into a Bundle only when arguments is read, so each receiving destination must read the same
 * key strings written here.
 */
package com.meldatra.ui.news

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections
import com.meldatra.ui.memberSelection.MemberSelectionAction
import java.io.Serializable

/**
 * The private constructor leaves the companion functions and the nested classes as the only usable
 * parts.
 */
class NewsFragmentDirections private constructor() {
    /**
     * Omitted arguments are still written to the Bundle with their default values, so the
     * destination always finds all four keys.
     */
    data class ActionNewsFragmentToBaseChatFragment(
        val sessionId: Long = 0L,
        val groupId: Long = 0L,
        val targetMsgId: Long = 0L,
        val conversationId: String = ""
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_newsFragment_to_baseChatFragment

        /**
         * This getter runs on every read, building a new Bundle from the current properties, so
         * each caller gets a separate instance.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Keys here are snake_case, unlike the camelCase keys of the member-selection
                // directions, and the destination must read these exact strings.
                result.putLong("session_id", this.sessionId)
                result.putLong("group_id", this.groupId)
                result.putLong("target_msg_id", this.targetMsgId)
                result.putString("conversation_id", this.conversationId)
                return result
            }
    }

    /**
     * preSelectedUserIds has no default and may be null. A LongArray compares by identity in the
     * generated equals, so two instances holding equal contents in different arrays are not equal.
     */
    data class ActionNewsFragmentToMemberSelectionFragment(
        val action: MemberSelectionAction,
        val preSelectedUserIds: LongArray?,
        val dataSource: String = "friends",
        val groupId: Long = 0L,
        val tagId: Long = 0L,
        val tagMemberSize: Int = 0
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_newsFragment_to_memberSelectionFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The Bundle writer is chosen by checking the declared type at runtime, Parcelable
                // first and then Serializable. An enum type would take the Serializable branch,
                // since every Java enum is Serializable. A type with neither throws when arguments
                // is read, not when the directions are built.
                if (Parcelable::class.java.isAssignableFrom(MemberSelectionAction::class.java)) {
                    result.putParcelable("action", this.action as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(MemberSelectionAction::class.java)) {
                    result.putSerializable("action", this.action as Serializable)
                } else {
                    throw UnsupportedOperationException(MemberSelectionAction::class.java.name
                            + " must implement Parcelable or Serializable or must be an Enum.")
                }

                result.putString("dataSource", this.dataSource)
                result.putLong("groupId", this.groupId)
                result.putLong("tagId", this.tagId)
                // The array, null or not, is stored as given under preSelectedUserIds.
                result.putLongArray("preSelectedUserIds", this.preSelectedUserIds)
                result.putInt("tagMemberSize", this.tagMemberSize)
                return result
            }
    }

    /**
     * This class has the same four arguments, defaults and keys as
     * ActionNewsFragmentToBaseChatFragment but is tied to the action_news_to_chat id.
     */
    data class ActionNewsToChat(
        val sessionId: Long = 0L,
        val groupId: Long = 0L,
        val targetMsgId: Long = 0L,
        val conversationId: String = ""
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_news_to_chat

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
        fun actionNewsToChat(
            sessionId: Long = 0L,
            groupId: Long = 0L,
            targetMsgId: Long = 0L,
            conversationId: String = ""
        ): NavDirections {
            return ActionNewsToChat(sessionId,
                    groupId, targetMsgId, conversationId)
        }

        /**
         * ActionOnlyNavDirections carries only the id, with an empty argument Bundle.
         */
        fun actionNewsToSearch(): NavDirections
                = ActionOnlyNavDirections(ResourceIds.action_news_to_search)

        /**
         * No local class is involved: the action id and argument keys come from
         * VchatMainNavDirections.
         */
        fun actionUnifiedShareFragment(shareType: Int = 0, maxTargets: Int = 0): NavDirections {
            return VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
        }

        fun actionNewsFragmentToBaseChatFragment(
            sessionId: Long = 0L,
            groupId: Long = 0L,
            targetMsgId: Long = 0L,
            conversationId: String = ""
        ): NavDirections {
            return ActionNewsFragmentToBaseChatFragment(sessionId,
                    groupId, targetMsgId, conversationId)
        }

        /**
         * Callers must supply action and preSelectedUserIds. The rest default to "friends", 0, 0
         * and 0, matching the data class constructor in the same positional order.
         */
        fun actionNewsFragmentToMemberSelectionFragment(
            action: MemberSelectionAction,
            preSelectedUserIds: LongArray?,
            dataSource: String = "friends",
            groupId: Long = 0L,
            tagId: Long = 0L,
            tagMemberSize: Int = 0
        ): NavDirections {
            return ActionNewsFragmentToMemberSelectionFragment(action,
                    preSelectedUserIds, dataSource, groupId, tagId, tagMemberSize)
        }

        fun actionNewsFragmentToSearchAllFragment(): NavDirections
                = ActionOnlyNavDirections(ResourceIds.action_newsFragment_to_searchAllFragment)

        fun actionNewsFragmentToAddFriendFragment(): NavDirections
                = ActionOnlyNavDirections(ResourceIds.action_newsFragment_to_addFriendFragment)

        fun actionNewsFragmentToScanQRCodeFragment(): NavDirections
                = ActionOnlyNavDirections(ResourceIds.action_newsFragment_to_scanQRCodeFragment)
    }
}
