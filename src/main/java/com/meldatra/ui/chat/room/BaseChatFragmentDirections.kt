/*
 * Builds the navigation actions that leave the base chat screen, each pairing an action id with a
 * Bundle of arguments for the target destination. Every nested data class implements
 * NavDirections: its actionId is set from a resource id, and its arguments getter builds a fresh
 * Bundle on each read, writing each property under a key string that the receiving destination
 * must read back by the same name. The companion object's factory functions are the entry points;
 * each returns the plain NavDirections type and keeps the same defaults as the matching
 * constructor. Two factories wrap only an action id, and one forwards to VchatMainNavDirections.
 */
package com.meldatra.ui.chat.room

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.entity.kotlin.MultimediaFileCategory
import com.meldatra.sdk.R
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.VchatMainNavDirections
import com.meldatra.ui.memberSelection.MemberSelectionAction
import java.io.Serializable

/**
 * The private constructor stops any instance of this holder from being made outside it, so callers
 * reach the actions only through the nested classes or the companion functions.
 */
class BaseChatFragmentDirections private constructor() {
    /**
     * All four values are required and have no defaults, and userName and userAvatar are non-null
     * Strings.
     */
    data class ActionBaseChatFragmentToFriendDetailFragment(
        val chatSessionId: Long,
        val userName: String,
        val userAvatar: String,
        val userId: Long
    ) : NavDirections {
        /**
         * Set once per instance when the object is built; navigation reads it to pick which action
         * to follow.
         */
        override val actionId: Int = ResourceIds.action_baseChatFragment_to_friendDetailFragment

        override val arguments: Bundle
            get() {
                // A new Bundle is created on every read of arguments, so a caller that edits the
                // returned Bundle does not change what a later read produces.
                val result = Bundle()
                // Keys here are camelCase and match the property names; renaming a key without
                // changing the destination's argument breaks the hand-off.
                result.putLong("chatSessionId", this.chatSessionId)
                result.putString("userName", this.userName)
                result.putString("userAvatar", this.userAvatar)
                result.putLong("userId", this.userId)
                return result
            }
    }

    /**
     * Every value has a default, so actionBaseChatFragmentToMessageDetailFragment() with no
     * arguments sends 0, 0, an empty room name, role 0, a null message and false.
     */
    data class ActionBaseChatFragmentToMessageDetailFragment(
        val extraChatSessionId: Long = 0,
        val extraGroupId: Long = 0,
        val extraRoomName: String = "",
        val extraRole: Int = 0,
        val extraChatMessage: ChatMessageEntity? = null,
        val extraHideDelete: Boolean = false
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_baseChatFragment_to_messageDetailFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // These keys use an extra_ prefix and snake_case, so they differ from the property
                // names; the destination has to read these exact strings.
                result.putLong("extra_chat_session_id", this.extraChatSessionId)
                result.putLong("extra_group_id", this.extraGroupId)
                result.putString("extra_room_name", this.extraRoomName)
                result.putInt("extra_role", this.extraRole)
                // The check is on the declared class, not on the value, so the same branch runs on
                // every call. The group-profile action passes ChatMessageEntity straight to
                // putParcelable, so the type is Parcelable and this first branch is the one taken.
                // The nullable cast lets a null message be stored as a null entry.
                if (Parcelable::class.java.isAssignableFrom(ChatMessageEntity::class.java)) {
                    result.putParcelable("extra_chat_message", this.extraChatMessage as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(ChatMessageEntity::class.java)) {
                    result.putSerializable("extra_chat_message",
                        this.extraChatMessage as Serializable?)
                }

                // Written after the message entry; key order in a Bundle has no effect on how
                // values are read back.
                result.putBoolean("extra_hide_delete", this.extraHideDelete)
                return result
            }
    }

    /**
     * The identifiers here are Strings rather than the Long ids used by the other actions, and
     * reportType defaults to 1 rather than 0.
     */
    data class ActionBaseChatFragmentToGroupSpotterFragment(
        val reportType: Int = 1,
        val reportedUserId: String = "",
        val groupId: String = "",
        val conversationId: String = "",
        val clientMsgId: String = ""
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_baseChatFragment_to_groupSpotterFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // With no arguments, the Bundle holds report_type = 1 and empty strings for
                // reported_user_id, group_id, conversation_id and client_msg_id.
                result.putInt("report_type", this.reportType)
                result.putString("reported_user_id", this.reportedUserId)
                result.putString("group_id", this.groupId)
                result.putString("conversation_id", this.conversationId)
                result.putString("client_msg_id", this.clientMsgId)
                return result
            }
    }

    /**
     * Carries a single flag, which defaults to true so that callers from chat can omit it.
     */
    data class ActionBaseChatFragmentToQuickReplyNav(val fromChat: Boolean = true) : NavDirections {
        override val actionId: Int = ResourceIds.action_baseChatFragment_to_quickReplyNav

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putBoolean("fromChat", this.fromChat)
                return result
            }
    }

    /**
     * All ten values are defaulted, so callers name only the ones they need; unset ids stay 0 and
     * unset strings stay empty.
     */
    data class ActionBaseChatFragmentToAddFriendResultFragment(
        val friendRequestFlowId: String = "",
        val userId: Long = 0,
        val groupId: Long = 0,
        val source: String = "",
        val chatId: String = "",
        val isCanAddFriend: Boolean = false,
        val myRole: Int = 0,
        val targetRole: Int = 0,
        val nickname: String = "",
        val faceURL: String = ""
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_baseChatFragment_to_addFriendResultFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Keys match the property names exactly, including the mixed case of
                // isCanAddFriend and faceURL.
                result.putString("friendRequestFlowId", this.friendRequestFlowId)
                result.putLong("userId", this.userId)
                result.putLong("groupId", this.groupId)
                result.putString("source", this.source)
                result.putString("chatId", this.chatId)
                result.putBoolean("isCanAddFriend", this.isCanAddFriend)
                result.putInt("myRole", this.myRole)
                result.putInt("targetRole", this.targetRole)
                result.putString("nickname", this.nickname)
                result.putString("faceURL", this.faceURL)
                return result
            }
    }

    /**
     * userId defaults to 0 when the caller passes nothing.
     */
    data class ActionBaseChatFragmentToBaseOtherUserInfoFragment(val userId: Long = 0) :
        NavDirections {
        override val actionId: Int = ResourceIds.action_baseChatFragment_to_baseOtherUserInfoFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("userId", this.userId)
                return result
            }
    }

    data class ActionBaseChatFragmentToEmoDetailFragment(val imageUrl: String = "") : NavDirections {
        override val actionId: Int = ResourceIds.action_baseChatFragment_to_emoDetailFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The key image_url differs from the property name imageUrl.
                result.putString("image_url", this.imageUrl)
                return result
            }
    }

    /**
     * The Bundle carries both a group id and a user id, plus the guest-channel flag, which
     * defaults to false.
     */
    data class ActionBaseChatFragmentToGroupDetailFragment(
        val groupId: Long = 0,
        val isGuestChannel: Boolean = false,
        val userId: Long = 0
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_baseChatFragment_to_groupDetailFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("groupId", this.groupId)
                result.putBoolean("isGuestChannel", this.isGuestChannel)
                result.putLong("userId", this.userId)
                return result
            }
    }

    /**
     * Keys are snake_case (chat_session_id, group_id, room_name, broadcast_pick_mode) while the
     * properties are camelCase.
     */
    data class ActionBaseChatFragmentToMyCollectFragment(
        val chatSessionId: Long = 0,
        val groupId: Long = 0,
        val roomName: String = "",
        val broadcastPickMode: Boolean = false
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_baseChatFragment_to_myCollectFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("chat_session_id", this.chatSessionId)
                result.putLong("group_id", this.groupId)
                result.putString("room_name", this.roomName)
                result.putBoolean("broadcast_pick_mode", this.broadcastPickMode)
                return result
            }
    }

    /**
     * URL is required, has no default, and is stored under the key "URL".
     */
    data class ActionBaseChatFragmentToURLBottomSheetFragment(val URL: String) : NavDirections {
        override val actionId: Int = ResourceIds.action_baseChatFragment_to_URLBottomSheetFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putString("URL", this.URL)
                return result
            }
    }

    /**
     * isAdmin and isOwner are separate flags and both are written, so a caller can set either,
     * both or neither.
     */
    data class ActionBaseChatFragmentToUpdateGroupSignFragment(
        val groupId: Long = 0,
        val isAdmin: Boolean = false,
        val isOwner: Boolean = false
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_baseChatFragment_to_updateGroupSignFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("groupId", this.groupId)
                result.putBoolean("isAdmin", this.isAdmin)
                result.putBoolean("isOwner", this.isOwner)
                return result
            }
    }

    data class ActionBaseChatFragmentToCreateIDCardFragment(
        val sessionId: Long = 0,
        val groupId: Long = 0
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_baseChatFragment_to_createIDCardFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Keys are snake_case, while the properties are camelCase.
                result.putLong("session_id", this.sessionId)
                result.putLong("group_id", this.groupId)
                return result
            }
    }

    /**
     * tagUserID is required and has no default.
     */
    data class ActionTagNameBottomSheet(val tagUserID: Long) : NavDirections {
        override val actionId: Int = ResourceIds.action_tagNameBottomSheet

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("tagUserID", this.tagUserID)
                return result
            }
    }

    /**
     * action and preSelectedUserIds have no defaults, so a caller must pass preSelectedUserIds
     * even when it is null. Because this is a data class, equals and hashCode compare the
     * LongArray by reference, not by contents. dataSource defaults to "friends".
     */
    data class ActionBaseChatFragmentToMemberSelectionFragment(
        val action: MemberSelectionAction,
        val preSelectedUserIds: LongArray?,
        val dataSource: String = "friends",
        val groupId: Long = 0,
        val tagId: Long = 0,
        val tagMemberSize: Int = 0
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_baseChatFragment_to_memberSelectionFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // A runtime check on the declared class picks how action is stored. An enum is
                // Serializable, so it takes the second branch unless it also implements
                // Parcelable. If the class is neither, the exception is thrown when arguments is
                // read, not when this object is built.
                if (Parcelable::class.java.isAssignableFrom(MemberSelectionAction::class.java)) {
                    result.putParcelable("action", this.action as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(MemberSelectionAction::class.java)) {
                    result.putSerializable("action", this.action as Serializable)
                } else {
                    throw UnsupportedOperationException(MemberSelectionAction::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                result.putString("dataSource", this.dataSource)
                result.putLong("groupId", this.groupId)
                result.putLong("tagId", this.tagId)
                // A null array is stored as a key with a null value rather than being left out.
                result.putLongArray("preSelectedUserIds", this.preSelectedUserIds)
                result.putInt("tagMemberSize", this.tagMemberSize)
                return result
            }
    }

    /**
     * ownerId, category and clickedMessageId are required, and category may be null. isNewestFirst
     * defaults to true; the other values default to 0.
     */
    data class ActionBaseChatFragmentToMultimediaFileDetailFragment(
        val ownerId: Long,
        val category: MultimediaFileCategory?,
        val clickedMessageId: String,
        val sessionId: Long = 0,
        val groupId: Long = 0,
        val role: Int = 0,
        val isNewestFirst: Boolean = true
    ) : NavDirections {
        override val actionId: Int = ResourceIds.action_baseChatFragment_to_multimediaFileDetailFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("sessionId", this.sessionId)
                result.putLong("groupId", this.groupId)
                result.putLong("ownerId", this.ownerId)
                // This works like the action branch above. Because the casts are nullable, a null
                // category is stored as a null entry under "category" instead of failing.
                if (Parcelable::class.java.isAssignableFrom(MultimediaFileCategory::class.java)) {
                    result.putParcelable("category", this.category as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(MultimediaFileCategory::class.java)) {
                    result.putSerializable("category", this.category as Serializable?)
                } else {
                    throw UnsupportedOperationException(MultimediaFileCategory::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                result.putString("clickedMessageId", this.clickedMessageId)
                result.putInt("role", this.role)
                result.putBoolean("isNewestFirst", this.isNewestFirst)
                return result
            }
    }

    /** A shared group card opens the group's profile (destination BaseGroupIntroFragment), where the user joins. */
    data class ActionBaseChatActivityToGroupProfileFragment(
        val groupId: Long,
        val requestFlowId: String,
        val messageEntity: ChatMessageEntity?
    ) : NavDirections {
        /**
         * Unlike the other actions here, this one takes its id from R.id rather than ResourceIds.
         */
        override val actionId: Int = R.id.action_baseChatActivity_to_groupProfileFragment

        override val arguments: Bundle
            get() = Bundle().apply {
                putLong("groupId", groupId)
                putString("requestFlowId", requestFlowId)
                putParcelable("messageEntity", messageEntity)
            }
    }

    /**
     * Each function builds one action and returns it as NavDirections, so callers do not depend on
     * the concrete class.
     */
    companion object {
        /**
         * There are no defaults here; a caller must pass all three values, even a null entity.
         */
        fun actionBaseChatActivityToGroupProfileFragment(
            groupId: Long,
            requestFlowId: String,
            messageEntity: ChatMessageEntity?
        ): NavDirections = ActionBaseChatActivityToGroupProfileFragment(groupId, requestFlowId, messageEntity)

        fun actionBaseChatFragmentToMultimediaFileDetailFragment(
            ownerId: Long,
            category: MultimediaFileCategory?,
            clickedMessageId: String,
            sessionId: Long = 0,
            groupId: Long = 0,
            role: Int = 0,
            isNewestFirst: Boolean = true
        ): NavDirections {
            // Arguments are passed by position in constructor order (ownerId, category,
            // clickedMessageId, sessionId, groupId, role, isNewestFirst); adding or reordering a
            // property means updating this call too.
            return BaseChatFragmentDirections.ActionBaseChatFragmentToMultimediaFileDetailFragment(ownerId,
                category,
                clickedMessageId,
                sessionId,
                groupId,
                role,
                isNewestFirst)
        }

        fun actionBaseChatFragmentToMemberSelectionFragment(
            action: MemberSelectionAction,
            preSelectedUserIds: LongArray?,
            dataSource: String = "friends",
            groupId: Long = 0,
            tagId: Long = 0,
            tagMemberSize: Int = 0
        ): NavDirections {
            // Passed by position; the order matches the constructor, with action and
            // preSelectedUserIds first.
            return BaseChatFragmentDirections.ActionBaseChatFragmentToMemberSelectionFragment(action,
                preSelectedUserIds, dataSource, groupId, tagId, tagMemberSize)
        }

        fun actionBaseChatFragmentToFriendDetailFragment(
            chatSessionId: Long,
            userName: String,
            userAvatar: String,
            userId: Long
        ): NavDirections {
            // Passes the four required values by position in constructor order.
            return BaseChatFragmentDirections.ActionBaseChatFragmentToFriendDetailFragment(chatSessionId,
                userName,
                userAvatar,
                userId)
        }

        fun actionBaseChatFragmentToPersonalInfoFragment(): NavDirections {
            // ActionOnlyNavDirections carries only the action id, with an empty argument Bundle,
            // so this destination receives nothing from chat.
            return ActionOnlyNavDirections(ResourceIds.action_baseChatFragment_to_personalInfoFragment)
        }

        fun actionUnifiedShareFragment(
            shareType: Int = 0,
            maxTargets: Int = 0
        ): NavDirections {
            // This has no nested class of its own; it returns whatever VchatMainNavDirections
            // builds for the same two values, both defaulting to 0.
            return VchatMainNavDirections.actionUnifiedShareFragment(shareType, maxTargets)
        }

        fun actionBaseChatFragmentToStickerFragment(): NavDirections {
            // Like the personal-info action, this one carries only an id and no arguments.
            return ActionOnlyNavDirections(ResourceIds.action_baseChatFragment_to_stickerFragment)
        }

        fun actionBaseChatFragmentToURLBottomSheetFragment(URL: String): NavDirections {
            return BaseChatFragmentDirections.ActionBaseChatFragmentToURLBottomSheetFragment(URL)
        }

        fun actionBaseChatFragmentToEmoDetailFragment(imageUrl: String = ""): NavDirections {
            return BaseChatFragmentDirections.ActionBaseChatFragmentToEmoDetailFragment(imageUrl)
        }

        fun actionBaseChatFragmentToGroupSpotterFragment(
            reportType: Int = 1,
            reportedUserId: String = "",
            groupId: String = "",
            conversationId: String = "",
            clientMsgId: String = ""
        ): NavDirections {
            // Calling this with only reportType = 2 gives report_type 2 and four empty strings in
            // the Bundle.
            return BaseChatFragmentDirections.ActionBaseChatFragmentToGroupSpotterFragment(reportType,
                reportedUserId, groupId, conversationId, clientMsgId)
        }

        fun actionBaseChatFragmentToQuickReplyNav(fromChat: Boolean = true): NavDirections {
            return BaseChatFragmentDirections.ActionBaseChatFragmentToQuickReplyNav(fromChat)
        }

        fun actionBaseChatFragmentToAddFriendResultFragment(
            friendRequestFlowId: String = "",
            userId: Long = 0,
            groupId: Long = 0,
            source: String = "",
            chatId: String = "",
            isCanAddFriend: Boolean = false,
            myRole: Int = 0,
            targetRole: Int = 0,
            nickname: String = "",
            faceURL: String = ""
        ): NavDirections {
            // Ten values are passed by position; because several neighbours share a type (userId
            // and groupId, myRole and targetRole, nickname and faceURL), a swap would still
            // compile, so the order must match the constructor.
            return BaseChatFragmentDirections.ActionBaseChatFragmentToAddFriendResultFragment(friendRequestFlowId,
                userId, groupId, source, chatId, isCanAddFriend, myRole, targetRole, nickname,
                faceURL)
        }

        fun actionBaseChatFragmentToBaseOtherUserInfoFragment(userId: Long = 0): NavDirections {
            return BaseChatFragmentDirections.ActionBaseChatFragmentToBaseOtherUserInfoFragment(userId)
        }

        fun actionBaseChatFragmentToGroupDetailFragment(
            groupId: Long = 0,
            isGuestChannel: Boolean = false,
            userId: Long = 0
        ): NavDirections {
            return BaseChatFragmentDirections.ActionBaseChatFragmentToGroupDetailFragment(groupId,
                isGuestChannel, userId)
        }

        fun actionBaseChatFragmentToMessageDetailFragment(
            extraChatSessionId: Long = 0,
            extraGroupId: Long = 0,
            extraRoomName: String = "",
            extraRole: Int = 0,
            extraChatMessage: ChatMessageEntity? = null,
            extraHideDelete: Boolean = false
        ): NavDirections {
            // All six values are forwarded by position; extraChatMessage may be null, which then
            // reaches the Bundle as a null entry.
            return BaseChatFragmentDirections.ActionBaseChatFragmentToMessageDetailFragment(extraChatSessionId,
                extraGroupId, extraRoomName, extraRole, extraChatMessage, extraHideDelete)
        }

        fun actionBaseChatFragmentToMyCollectFragment(
            chatSessionId: Long = 0,
            groupId: Long = 0,
            roomName: String = "",
            broadcastPickMode: Boolean = false
        ): NavDirections {
            // Forwards in the order chatSessionId, groupId, roomName, broadcastPickMode.
            return BaseChatFragmentDirections.ActionBaseChatFragmentToMyCollectFragment(chatSessionId,
                groupId, roomName, broadcastPickMode)
        }

        fun actionBaseChatFragmentToUpdateGroupSignFragment(
            groupId: Long = 0,
            isAdmin: Boolean = false,
            isOwner: Boolean = false
        ): NavDirections {
            // The two role flags are forwarded in constructor order, isAdmin before isOwner.
            return BaseChatFragmentDirections.ActionBaseChatFragmentToUpdateGroupSignFragment(groupId,
                isAdmin, isOwner)
        }

        fun actionBaseChatFragmentToCreateIDCardFragment(
            sessionId: Long = 0,
            groupId: Long = 0
        ): NavDirections {
            // Forwards sessionId before groupId; both are Long, so swapping them would compile.
            return BaseChatFragmentDirections.ActionBaseChatFragmentToCreateIDCardFragment(sessionId,
                groupId)
        }

        /**
         * tagUserID has no default, so every caller must pass a user id.
         */
        fun actionTagNameBottomSheet(tagUserID: Long): NavDirections {
            return BaseChatFragmentDirections.ActionTagNameBottomSheet(tagUserID)
        }
    }
}
