/*
 * Builds the NavDirections for each navigation that starts from the contacts screen. Actions
 * without arguments wrap a ResourceIds action id in ActionOnlyNavDirections. Actions that carry
 * arguments use the nested data classes, whose arguments getter packs the fields into a Bundle
 * under fixed keys that the destination must read back. The share action is delegated to
 * VchatMainNavDirections rather than built here. The private constructor leaves the companion
 * functions as the only entry points.
 */
package com.meldatra.ui.contacts

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections
import com.meldatra.ui.memberSelection.MemberSelectionAction
import java.io.Serializable

class ContactsFragmentDirections private constructor() {
    companion object {

        /**
         * The share action comes from the shared main navigation directions, so its action id is
         * not a contacts-screen id.
         */
        fun actionUnifiedShareFragment(
            shareType: Int = 0,
            maxTargets: Int = 0
        ): NavDirections = VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)

        fun actionContactsFragmentToAddFriendFragment(): NavDirections = ActionOnlyNavDirections(
            ResourceIds.action_contactsFragment_to_addFriendFragment)

        /**
         * Defaults of 0 and an empty string are passed through unchanged and written into the
         * Bundle just like real values.
         */
        fun actionContactsFragmentToBaseChatFragment(
            sessionId: Long = 0,
            groupId: Long = 0,
            targetMsgId: Long = 0,
            conversationId: String = ""
        ): NavDirections = ActionContactsFragmentToBaseChatFragment(sessionId, groupId,
                targetMsgId, conversationId)

        fun actionContactsFragmentToContactTagsFragment(userId: Long = 0): NavDirections =
                ActionContactsFragmentToContactTagsFragment(userId)

        fun actionContactsFragmentToGroupInvitationListFragment(): NavDirections =
                ActionOnlyNavDirections(ResourceIds.action_contactsFragment_to_groupInvitationListFragment)

        fun actionContactsFragmentToGroupsFragment(): NavDirections =
                ActionOnlyNavDirections(ResourceIds.action_contactsFragment_to_groupsFragment)

        /**
         * preSelectedUserIds has no default, so callers must pass it explicitly, even when it is
         * null.
         */
        fun actionContactsFragmentToMemberSelectionFragment(
            action: MemberSelectionAction,
            preSelectedUserIds: LongArray?,
            dataSource: String = "friends",
            groupId: Long = 0L,
            tagId: Long = 0L,
            tagMemberSize: Int = 0
        ): NavDirections = ActionContactsFragmentToMemberSelectionFragment(action, preSelectedUserIds,
                dataSource, groupId, tagId, tagMemberSize)

        fun actionContactsFragmentToScanQRCodeFragment(): NavDirections = ActionOnlyNavDirections(
            ResourceIds.action_contactsFragment_to_scanQRCodeFragment)

        fun actionContactsFragmentToSearchAllFragment(): NavDirections = ActionOnlyNavDirections(
            ResourceIds.action_contactsFragment_to_searchAllFragment)

        fun actionContactsFragmentToUserApplicationListFragment(): NavDirections =
                ActionOnlyNavDirections(ResourceIds.action_contactsFragment_to_userApplicationListFragment)

        fun actionContactsFragmentToBaseOtherUserInfoFragment(userId: Long = 0): NavDirections =
                ActionContactsFragmentToBaseOtherUserInfoFragment(userId)
    }

    /**
     * The keys here are snake_case ("session_id" and so on), unlike the camelCase keys of the
     * other actions, so the receiving screen must read these exact names.
     */
    data class ActionContactsFragmentToBaseChatFragment(
        val sessionId: Long = 0,
        val groupId: Long = 0,
        val targetMsgId: Long = 0,
        val conversationId: String = ""
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_contactsFragment_to_baseChatFragment

        /**
         * The getter builds a new Bundle on every read, so changes made to one returned Bundle do
         * not appear in the next.
         */
        override val arguments: Bundle get() {
            val result = Bundle()
            result.putLong("session_id", this.sessionId)
            result.putLong("group_id", this.groupId)
            result.putLong("target_msg_id", this.targetMsgId)
            result.putString("conversation_id", this.conversationId)
            return result
        }
    }

    /**
     * This action and the user-info action both pass only "userId", but each has its own action
     * id.
     */
    data class ActionContactsFragmentToContactTagsFragment(
        val userId: Long = 0
    ) : NavDirections {
        override val actionId: Int =
                ResourceIds.action_contactsFragment_to_contactTagsFragment

        override val arguments: Bundle get() {
            val result = Bundle()
            result.putLong("userId", this.userId)
            return result
        }
    }

    data class ActionContactsFragmentToMemberSelectionFragment(
        val action: MemberSelectionAction,
        val preSelectedUserIds: LongArray?,
        val dataSource: String = "friends",
        val groupId: Long = 0L,
        val tagId: Long = 0L,
        val tagMemberSize: Int = 0
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_contactsFragment_to_memberSelectionFragment

        override val arguments: Bundle get() {
            val result = Bundle()
            // The class is checked at runtime. Parcelable is tried first and Serializable second,
            // and a type that is neither throws on every read of arguments. A Kotlin enum
            // implements Serializable and takes the second branch.
            if (Parcelable::class.java.isAssignableFrom(MemberSelectionAction::class.java)) {
                result.putParcelable("action", this.action as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(MemberSelectionAction::class.java)) {
                result.putSerializable("action", this.action as Serializable)
            } else {
                throw UnsupportedOperationException(MemberSelectionAction::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            result.putString("dataSource", this.dataSource)
            result.putLong("groupId", this.groupId)
            result.putLong("tagId", this.tagId)
            // A null preSelectedUserIds is stored as a null array under its key, not left out.
            result.putLongArray("preSelectedUserIds", this.preSelectedUserIds)
            result.putInt("tagMemberSize", this.tagMemberSize)
            return result
        }
    }

    data class ActionContactsFragmentToBaseOtherUserInfoFragment(
        val userId: Long = 0
    ) : NavDirections {
        override val actionId: Int =
                ResourceIds.action_contactsFragment_to_baseOtherUserInfoFragment

        override val arguments: Bundle get() {
            val result = Bundle()
            result.putLong("userId", this.userId)
            return result
        }
    }
}
