/*
 * Defines one sealed hierarchy of events in eight categories: message, conversation, friend,
 * group, signaling, connection, user and favorite. Each category is a sealed subclass, and its
 * leaves wrap OpenIM SDK model objects or plain values. Because every level is sealed, a when over
 * OpenIMEvent or any category can be exhaustive without an else branch. A branch on a category
 * such as Friend also catches its nested Application and Blacklist events. Leaves are data classes
 * or data objects, so two events are equal when their class and payload are equal, and since most
 * payloads are nullable, consumers must handle null.
 */
package com.meldatra.openim.event

import io.openim.android.sdk.models.BlacklistInfo
import io.openim.android.sdk.models.C2CReadReceiptInfo
import io.openim.android.sdk.models.ConversationInfo
import io.openim.android.sdk.models.FavoriteInfo
import io.openim.android.sdk.models.FriendApplicationInfo
import io.openim.android.sdk.models.FriendInfo
import io.openim.android.sdk.models.GroupApplicationInfo
import io.openim.android.sdk.models.GroupInfo
import io.openim.android.sdk.models.GroupMembersInfo
import io.openim.android.sdk.models.GroupMessageReceipt
import io.openim.android.sdk.models.RevokedInfo
import io.openim.android.sdk.models.UserInfo
import io.openim.android.sdk.models.UsersOnlineStatus

/**
 * OpenIM 事件密封类
 */
sealed class OpenIMEvent {

    // ================================================================
    // 一、消息事件
    // ================================================================
    sealed class Message : OpenIMEvent() {
        /** 新消息接收 */
        data class Received(val message: io.openim.android.sdk.models.Message) : Message()

        /** 离线消息接收 */
        data class OfflineReceived(val messages: List<io.openim.android.sdk.models.Message>?) : Message()

        /** 消息撤回 */
        data class Revoked(val info: RevokedInfo?) : Message()

        /** 消息删除 */
        data class Deleted(val message: io.openim.android.sdk.models.Message?) : Message()

        /** 单聊已读回执 */
        data class C2CReadReceipt(val receipts: List<C2CReadReceiptInfo>?) : Message()

        /** 群聊已读回执 */
        data class GroupReadReceipt(val receipt: GroupMessageReceipt?) : Message()

        /** 批量转发进度 */
        data class BatchForwardProgress(val progress: io.openim.android.sdk.models.BatchForwardProgress) : Message()
    }

    // ================================================================
    // 二、会话事件
    // ================================================================
    sealed class Conversation : OpenIMEvent() {
        /** 同步开始 */
        data class SyncStarted(val reinstalled: Boolean) : Conversation()
        /** 同步进行中 */
        data class SyncProgress(val progress: Long) : Conversation()
        /** 同步完成 */
        data class SyncFinished(val reinstalled: Boolean) : Conversation()
        /** 同步失败 */
        data class SyncFailed(val reinstalled: Boolean) : Conversation()
        /** 新会话创建 */
        data class New(val conversations: List<ConversationInfo>?) : Conversation()
        /** 会话变更 */
        data class Changed(val conversations: List<ConversationInfo>?) : Conversation()
        /** 会话删除 */
        data class Deleted(val conversationIDs: MutableList<String>) : Conversation()
        /** 全部会话总未读数变更 */
        data class TotalUnreadChanged(val count: Int) : Conversation()
    }

    // ================================================================
    // 三、好友事件 - 含好友申请、黑名单子事件
    // ================================================================
    sealed class Friend : OpenIMEvent() {
        /** 新增好友 */
        data class Added(val info: FriendInfo?) : Friend()
        /** 好友删除 */
        data class Deleted(val info: FriendInfo?) : Friend()
        /** 好友信息变更 */
        data class InfoChanged(val info: FriendInfo?) : Friend()

        // --- 好友申请相关 ---
        /** 好友申请事件 */
        sealed class Application : Friend() {
            /**
             * Friend application events form a nested sealed level, so is Friend.Application
             * matches all four of them and is Friend matches them too. Their names repeat
             * Friend.Added and Friend.Deleted, but those are different classes, so an is
             * Friend.Added check never matches an application event.
             */
            data class Added(val info: FriendApplicationInfo?) : Application()
            /**
             * Accepted, Rejected and Deleted carry the same FriendApplicationInfo type as Added,
             * so only the class tells them apart.
             */
            data class Accepted(val info: FriendApplicationInfo?) : Application()
            data class Rejected(val info: FriendApplicationInfo?) : Application()
            data class Deleted(val info: FriendApplicationInfo?) : Application()
        }

        // --- 黑名单相关 ---
        sealed class Blacklist : Friend() {
            /**
             * Blacklist events also sit under Friend, so in a when that tests is Friend before is
             * Friend.Blacklist, the Friend branch takes them first.
             */
            data class Added(val info: BlacklistInfo?) : Blacklist()
            data class Deleted(val info: BlacklistInfo?) : Blacklist()
        }
    }

    // ================================================================
    // 四、群事件 - 含群成员子事件、群申请子事件
    // ================================================================
    sealed class Group : OpenIMEvent() {
        /**
         * These four group-level events all carry a nullable GroupInfo. InfoChanged here is a
         * different class from Group.Member.InfoChanged, which carries GroupMembersInfo.
         */
        data class InfoChanged(val info: GroupInfo?) : Group()
        data class Dismissed(val info: GroupInfo?) : Group()
        data class JoinedAdded(val info: GroupInfo?) : Group()
        data class JoinedDeleted(val info: GroupInfo?) : Group()

        // --- 群成员相关 ---
        sealed class Member : Group() {
            /**
             * Member events extend Group, so is Group matches them as well as the group-level
             * events above.
             */
            data class Added(val info: GroupMembersInfo?) : Member()
            data class Deleted(val info: GroupMembersInfo?) : Member()
            data class InfoChanged(val info: GroupMembersInfo?) : Member()
        }

        // --- 群申请相关 ---
        sealed class Application : Group() {
            /**
             * Group.Application shares its simple name and all four leaf names with
             * Friend.Application, but they are unrelated classes that carry GroupApplicationInfo.
             * References need the outer name to tell them apart.
             */
            data class Added(val info: GroupApplicationInfo?) : Application()
            data class Accepted(val info: GroupApplicationInfo?) : Application()
            data class Rejected(val info: GroupApplicationInfo?) : Application()
            data class Deleted(val info: GroupApplicationInfo?) : Application()
        }
    }

    // ================================================================
    // 五、信令事件
    // ================================================================
    sealed class Signaling : OpenIMEvent() {
        /**
         * Every signaling event carries its payload as an unparsed, nullable JSON string, and this
         * hierarchy does no parsing. Equality compares the raw text, so the same content with
         * different whitespace gives unequal events.
         */
        data class InviteeAccepted(val json: String?) : Signaling()
        data class InviteeRejected(val json: String?) : Signaling()
        data class InvitationCancelled(val json: String?) : Signaling()
        data class InvitationTimeout(val json: String?) : Signaling()
        data class NewInvitation(val json: String?) : Signaling()
        data class RoomParticipantConnected(val json: String?) : Signaling()
        data class RoomParticipantDisconnected(val json: String?) : Signaling()
        data class HangUp(val json: String?) : Signaling()
        data class InviteeAcceptedByOtherDevice(val json: String?) : Signaling()
        data class InviteeRejectedByOtherDevice(val json: String?) : Signaling()
        data class CallEnded(val json: String?) : Signaling()
        data class CallWillExpire(val json: String?) : Signaling()
        data class ForceEnd(val json: String?) : Signaling()
    }

    // ================================================================
    // 六、连接事件
    // ================================================================
    sealed class Connection : OpenIMEvent() {
        /**
         * States with no payload are data objects, each one shared instance that is matched with
         * is or ==. Their toString is the bare name.
         */
        data object Connecting : Connection()
        data object Connected : Connection()
        /**
         * ConnectFailed keeps the numeric code and an optional message separately, so two failures
         * with the same code but different text are unequal.
         */
        data class ConnectFailed(val code: Int, val error: String?) : Connection()
        data object UserTokenExpired : Connection()
        /**
         * The kick reason stays a nullable String rather than an SDK model.
         */
        data class KickedOffline(val kickReasonInfo: String?) : Connection()
    }

    // ================================================================
    // 七、用户事件
    // ================================================================
    sealed class User : OpenIMEvent() {
        /** 用户在线状态变更 */
        data class StatusChanged(val status: UsersOnlineStatus?) : User()
        /** 自己的信息变更 */
        data class SelfInfoUpdated(val info: UserInfo?) : User()
    }

    // ================================================================
    // 八、收藏事件
    // ================================================================
    sealed class Favorite : OpenIMEvent() {
        /**
         * Favorite.Deleted carries its IDs as a nullable MutableList, unlike Conversation.Deleted,
         * whose list is non-null. Data-class equality and hashCode read the list's contents, so
         * changing the list after the event is stored in a set or used as a map key changes its
         * hash.
         */
        data class Added(val info: FavoriteInfo?) : Favorite()
        data class Deleted(val favoriteIDs: MutableList<String>?) : Favorite()
    }
}
