/*
 * Turns OpenIM SDK listener callbacks into Kotlin flows and state: each register function installs
 * one SDK listener whose callbacks wrap their argument in an OpenIMEvent and hand it to dispatch,
 * the single routing point. dispatch sends kick and token-expiry events to authEvents, call events
 * to signalingEvents, group dismissal, joined-group removal, conversation deletion and friend
 * add/delete to both membershipEvents and events, and everything else to events. Online-status
 * changes and sync progress never reach a stream; they are folded into a per-user map and a
 * StateFlow. Every push is a non-suspending tryEmit, so a full buffer loses the event; losses are
 * counted, bump version StateFlows and go to the replaceable onDropped hook. No SDK event arrives
 * until registerListeners has run for a client, and the connection listener comes only from
 * createConnListener.
 */
package com.meldatra.openim.event

import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnAdvanceMsgListener
import io.openim.android.sdk.listener.OnConnListener
import io.openim.android.sdk.listener.OnConversationListener
import io.openim.android.sdk.listener.OnCustomBusinessListener
import io.openim.android.sdk.listener.OnFavoriteListener
import io.openim.android.sdk.listener.OnFriendshipListener
import io.openim.android.sdk.listener.OnGroupListener
import io.openim.android.sdk.listener.OnSignalingListener
import io.openim.android.sdk.listener.OnUserListener
import io.openim.android.sdk.models.BatchForwardProgress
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
import io.openim.android.sdk.models.Message
import io.openim.android.sdk.models.RevokedInfo
import io.openim.android.sdk.models.UserInfo
import io.openim.android.sdk.models.UsersOnlineStatus
import kotlin.jvm.Volatile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.update
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

/**
 * OpenIM 事件中心 — 分流設計。
 *
 * 事件路徑：
 *  1. **Auth control** ([authEvents])：KickedOffline / UserTokenExpired。
 *  2. **Signaling** ([signalingEvents])：call* 彙總。
 *  3. **Membership** ([membershipEvents])：Group.Dismissed / Group.JoinedDeleted /
 *     Conversation.Deleted / Friend.Added / Friend.Deleted，同時也送入 [events]。
 *  4. **Data** ([events])：Message / Conversation / Friend / Group / User / Favorite。
 *     容量 [DATA_BUFFER_CAPACITY]。
 *
 * 額外合併策略：
 *  - SyncProgress：不進 `_events`，只更新 [_syncProgress]。
 *  - StatusChanged：按 userID 合併（[pendingUserStatus] ConcurrentHashMap），
 *    只保留每用戶最新狀態。
 *
 * 丟棄策略：緩衝區滿時 `tryEmit` 失敗、當前事件被丟棄；
 * **Message** drop 會記數並升 [_messageDropVersion]；Conversation drop 升
 * [_conversationDropVersion]；所有 drop 經 [onDropped] 上報 category。
 */
object OpenIMEventHub {

    // ── 常數 ──────────────────────────────────────────────

    const val DATA_BUFFER_CAPACITY = 128
    /**
     * Buffer sizes for the dedicated streams; tryEmit fails only once a subscriber has this many
     * undelivered items queued, e.g. a collector 16 auth events behind makes the 17th fail.
     */
    private const val AUTH_CAPACITY = 16
    private const val SIGNALING_CAPACITY = 64
    private const val MEMBERSHIP_CAPACITY = 64
    /**
     * Cap on distinct user IDs held in pendingUserStatus between drains, not a flow buffer;
     * updates to a user already held never count against it.
     */
    private const val USER_STATUS_CAPACITY = 4096

    /**
     * Volatile so a write on one thread is seen by readers on any other thread; it defaults to
     * false.
     */
    @Volatile
    var loginReadyForCrossCheck: Boolean = false

    // ── 共用 event stream（Data 路徑） ──────────────────────────

    private val _events = MutableSharedFlow<OpenIMEvent>(
        extraBufferCapacity = DATA_BUFFER_CAPACITY
    )
    /**
     * Read-only view of the data path; no replay, so a collector sees only events emitted after it
     * subscribes, and with no collectors tryEmit succeeds and the event is simply discarded.
     */
    val events: SharedFlow<OpenIMEvent> = _events.asSharedFlow()

    /**
     * Bumped whenever a Message event is dropped by `_events.tryEmit`, and on
     * `Message.Deleted` events without a clientMsgID.
     */
    private val _messageDropVersion = MutableStateFlow(0L)
    /**
     * Rises by one for each Message event lost in emit and for each Message.Deleted without a
     * usable clientMsgID, so it can exceed the messageDrops count; collectors can treat a change
     * as a sign that message state needs reloading.
     */
    val messageDropVersion: StateFlow<Long> = _messageDropVersion.asStateFlow()

    /** Bumped whenever a Conversation event is dropped by `_events.tryEmit`. */
    private val _conversationDropVersion = MutableStateFlow(0L)
    /**
     * Only emit changes this value, so it equals the number of Conversation events lost, including
     * Conversation.Deleted lost on its way to events.
     */
    val conversationDropVersion: StateFlow<Long> = _conversationDropVersion.asStateFlow()

    /** Cumulative Message drops — for diagnostics. */
    private val messageDrops = AtomicLong(0)

    /**
     * `Message.Deleted` events where the SDK omitted clientMsgID, so they could
     * not be passed to [onMessageDeleted]. Counted for diagnostics.
     */
    private val deletesWithoutId = AtomicLong(0)

    /** Sink for the clientMsgID of deleted messages; no-op until replaced. */
    @Volatile
    internal var onMessageDeleted: (String) -> Unit = {}

    // ── Auth 專用管道（KickedOffline / UserTokenExpired） ────

    private val _authEvents = MutableSharedFlow<OpenIMEvent.Connection>(
        extraBufferCapacity = AUTH_CAPACITY
    )
    /**
     * Carries only KickedOffline and UserTokenExpired; ConnectFailed, Connected and Connecting go
     * through the data path instead.
     */
    val authEvents: SharedFlow<OpenIMEvent.Connection> = _authEvents.asSharedFlow()

    // ── Signaling 專用管道（call*） ─────────────────────────

    private val _signalingEvents = MutableSharedFlow<OpenIMEvent.Signaling>(
        extraBufferCapacity = SIGNALING_CAPACITY
    )
    /**
     * Every Signaling event goes here and never to events, so on<OpenIMEvent.Signaling>() on the
     * data path receives nothing.
     */
    val signalingEvents: SharedFlow<OpenIMEvent.Signaling> = _signalingEvents.asSharedFlow()

    // ── StatusChanged 合併 ──────────────────────────────────

    private val pendingUserStatus = ConcurrentHashMap<String, UsersOnlineStatus>()
    /**
     * Increments on every accepted status write, including overwrites, so it only signals that
     * drainUserStatus has something to return; its value is not a count of pending users.
     */
    private val _userStatusVersion = MutableStateFlow(0L)
    /**
     * Collectors react to changes of this version and then call drainUserStatus; StateFlow
     * conflation means several bumps can arrive as one change, which is harmless because the map
     * keeps every pending user.
     */
    val userStatusVersion: StateFlow<Long> = _userStatusVersion.asStateFlow()

    // ── SyncProgress 最新狀態 ──────────────────────────────

    private val _syncProgress = MutableStateFlow(0L)
    /**
     * Holds only the latest progress value from onSyncServerProgress; a StateFlow skips equal
     * values, so repeating the same progress notifies nobody.
     */
    val syncProgress: StateFlow<Long> = _syncProgress.asStateFlow()

    /**
     * 對映事件類別名（給 telemetry 用）。
     *
     * 只看大類（Message / Conversation / Friend / ...），不看 payload。
     */
    private fun categoryOf(event: OpenIMEvent): String = when (event) {
        is OpenIMEvent.Connection -> "Connection"
        is OpenIMEvent.Message -> "Message"
        is OpenIMEvent.Conversation -> "Conversation"
        is OpenIMEvent.Friend -> "Friend"
        is OpenIMEvent.Group -> "Group"
        is OpenIMEvent.User -> "User"
        is OpenIMEvent.Favorite -> "Favorite"
        is OpenIMEvent.Signaling -> "Signaling"
    }

    /**
     * 送入 `_events`；tryEmit 失敗時：
     *
     * - Message drop：記數並 bump [_messageDropVersion]。
     * - Conversation drop：bump [_conversationDropVersion]。
     * - 所有 drop：上報 category 給 telemetry。
     */
    private fun emit(event: OpenIMEvent) {
        // tryEmit never suspends; it fails only when a subscriber exists and its 128-slot extra
        // buffer is full, in which case the event is lost and only the bookkeeping below runs.
        if (_events.tryEmit(event)) return
        if (event is OpenIMEvent.Message) {
            // messageDrops counts only real buffer losses, while the version also rises for
            // id-less deletes; update performs an atomic compare-and-set increment, so concurrent
            // SDK threads do not lose bumps.
            messageDrops.incrementAndGet()
            _messageDropVersion.update { it + 1 }
        } else if (event is OpenIMEvent.Conversation) {
            _conversationDropVersion.update { it + 1 }
        }
        // runCatching keeps a throwing drop reporter from propagating back into the SDK callback
        // that called dispatch.
        runCatching { onDropped(categoryOf(event)) }
    }

    /** 對專用管道 tryEmit，失敗上報對應 category。 */
    private fun <T> offer(
        flow: MutableSharedFlow<T>,
        event: T,
        category: String,
    ): Boolean {
        // Same lossy rule as emit but without version counters; callers that need to react to a
        // failed push use the returned Boolean, as the auth branch of dispatch does.
        if (flow.tryEmit(event)) return true
        runCatching { onDropped(category) }
        return false
    }

    // ── 角色化 listener 註冊支援 ─────────────────────────────

    /**
     * 合併 StatusChanged；只保留每用戶最新一筆。
     *
     * 上限 [USER_STATUS_CAPACITY]：
     * 已有 key → 覆寫（不增 size），新 key → 超上限丟棄並上報 telemetry。
     */
    private fun recordUserStatus(status: UsersOnlineStatus?) {
        // A null status, null userID or blank userID is ignored without any report or version
        // bump.
        val id = status?.userID?.takeIf { it.isNotBlank() } ?: return
        // New users are refused once 4096 distinct IDs are pending, while known users still
        // overwrite; e.g. at 4096 entries a status for an ID already held replaces it, but one for
        // a new ID is dropped and reported as "UserStatus".
        if (pendingUserStatus.size >= USER_STATUS_CAPACITY && !pendingUserStatus.containsKey(id)) {
            runCatching { onDropped("UserStatus") }
            return
        }
        // Keeping only the newest status per user means a burst of ten changes for one user
        // between drains yields a single entry, while the version still rises ten times.
        pendingUserStatus[id] = status
        _userStatusVersion.update { it + 1 }
    }

    /**
     * Custom business messages bypass every flow and go straight to the onBusinessMessage hook.
     */
    private fun registerBusinessListener(client: OpenIMClient) {
        client.setCustomBusinessListener(
            object : OnCustomBusinessListener {
                override fun onRecvCustomBusinessMessage(s: String?) {
                    // Null or empty payloads are ignored; a throwing handler is logged and
                    // swallowed so the SDK callback returns normally.
                    if (s.isNullOrEmpty()) return
                    runCatching { onBusinessMessage(s) }.onFailure {
                        Timber.w(it, "OpenIM EventHub: business message handler failed")
                    }
                }
            }
        )
    }

    /**
     * Each conversation callback becomes one Conversation event; dispatch then decides whether it
     * becomes state (SyncProgress), a membership signal (Deleted) or a data event.
     */
    private fun registerConversationListener(client: OpenIMClient) {
        client.conversationManager.setOnConversationListener(object : OnConversationListener {
            override fun onConversationChanged(list: MutableList<ConversationInfo>?) {
                dispatch(OpenIMEvent.Conversation.Changed(list))
            }

            // The ID list is declared non-null here, unlike the other conversation callbacks, and
            // is both logged and passed on unchanged.
            override fun onConversationDeleted(conversationIDList: MutableList<String>) {
                Timber.d(
                    "OpenIM onConversationDeleted: " +
                        "${conversationIDList.size} conversation(s) deleted: $conversationIDList"
                )
                dispatch(OpenIMEvent.Conversation.Deleted(conversationIDList))
            }

            override fun onNewConversation(list: MutableList<ConversationInfo>?) {
                dispatch(OpenIMEvent.Conversation.New(list))
            }

            // SyncFailed, SyncStarted and SyncFinished carry the SDK's reinstalled flag unchanged
            // and travel on the lossy data path like any other data event.
            override fun onSyncServerFailed(reinstalled: Boolean) {
                Timber.w("OpenIM sync failed, reinstalled=$reinstalled")
                dispatch(OpenIMEvent.Conversation.SyncFailed(reinstalled))
            }

            override fun onSyncServerFinish(reinstalled: Boolean) {
                Timber.d("OpenIM sync finished, reinstalled=$reinstalled")
                // The sync-finished hook runs before the event is dispatched.
                runCatching { onSyncFinished(reinstalled) }
                    .onFailure { Timber.w(it, "OpenIM EventHub: sync-finished handler failed") }
                dispatch(OpenIMEvent.Conversation.SyncFinished(reinstalled))
            }

            // Progress becomes a StateFlow value in dispatch and is never emitted as an event, so
            // it cannot be lost to a full buffer.
            override fun onSyncServerProgress(progress: Long) {
                dispatch(OpenIMEvent.Conversation.SyncProgress(progress))
            }

            override fun onSyncServerStart(reinstalled: Boolean) {
                Timber.d("OpenIM sync started, reinstalled=$reinstalled")
                dispatch(OpenIMEvent.Conversation.SyncStarted(reinstalled))
            }

            override fun onTotalUnreadMessageCountChanged(i: Int) {
                dispatch(OpenIMEvent.Conversation.TotalUnreadChanged(i))
            }
        })
    }

    /**
     * Favorite additions and deletions pass nullable payloads straight through to the data path.
     */
    private fun registerFavoriteListener(client: OpenIMClient) {
        client.favoriteManager.setOnFavoriteListener(object : OnFavoriteListener {
            override fun onFavoriteAdded(info: FavoriteInfo?) {
                dispatch(OpenIMEvent.Favorite.Added(info))
            }

            override fun onFavoriteDeleted(favoriteIDs: MutableList<String>?) {
                dispatch(OpenIMEvent.Favorite.Deleted(favoriteIDs))
            }
        })
    }

    /**
     * Only Friend.Added and Friend.Deleted are also copied to membershipEvents; blacklist,
     * application and info-change events go to events alone.
     */
    private fun registerFriendshipListener(client: OpenIMClient) {
        client.friendshipManager.setOnFriendshipListener(object : OnFriendshipListener {
            override fun onBlacklistAdded(info: BlacklistInfo?) {
                dispatch(OpenIMEvent.Friend.Blacklist.Added(info))
            }

            override fun onBlacklistDeleted(info: BlacklistInfo?) {
                dispatch(OpenIMEvent.Friend.Blacklist.Deleted(info))
            }

            override fun onFriendAdded(info: FriendInfo?) {
                dispatch(OpenIMEvent.Friend.Added(info))
            }

            override fun onFriendApplicationAccepted(info: FriendApplicationInfo?) {
                dispatch(OpenIMEvent.Friend.Application.Accepted(info))
            }

            override fun onFriendApplicationAdded(info: FriendApplicationInfo?) {
                dispatch(OpenIMEvent.Friend.Application.Added(info))
            }

            override fun onFriendApplicationDeleted(info: FriendApplicationInfo?) {
                dispatch(OpenIMEvent.Friend.Application.Deleted(info))
            }

            override fun onFriendApplicationRejected(info: FriendApplicationInfo?) {
                dispatch(OpenIMEvent.Friend.Application.Rejected(info))
            }

            override fun onFriendDeleted(info: FriendInfo?) {
                dispatch(OpenIMEvent.Friend.Deleted(info))
            }

            override fun onFriendInfoChanged(info: FriendInfo?) {
                dispatch(OpenIMEvent.Friend.InfoChanged(info))
            }
        })
    }

    /**
     * Only Group.Dismissed and Group.JoinedDeleted are also copied to membershipEvents;
     * application, member and info-change events go to events alone.
     */
    private fun registerGroupListener(client: OpenIMClient) {
        client.groupManager.setOnGroupListener(object : OnGroupListener {
            override fun onGroupApplicationAccepted(info: GroupApplicationInfo?) {
                dispatch(OpenIMEvent.Group.Application.Accepted(info))
            }

            override fun onGroupApplicationAdded(info: GroupApplicationInfo?) {
                dispatch(OpenIMEvent.Group.Application.Added(info))
            }

            override fun onGroupApplicationDeleted(info: GroupApplicationInfo?) {
                dispatch(OpenIMEvent.Group.Application.Deleted(info))
            }

            override fun onGroupApplicationRejected(info: GroupApplicationInfo?) {
                dispatch(OpenIMEvent.Group.Application.Rejected(info))
            }

            override fun onGroupDismissed(info: GroupInfo?) {
                dispatch(OpenIMEvent.Group.Dismissed(info))
            }

            override fun onGroupInfoChanged(info: GroupInfo?) {
                dispatch(OpenIMEvent.Group.InfoChanged(info))
            }

            override fun onGroupMemberAdded(info: GroupMembersInfo?) {
                dispatch(OpenIMEvent.Group.Member.Added(info))
            }

            override fun onGroupMemberDeleted(info: GroupMembersInfo?) {
                dispatch(OpenIMEvent.Group.Member.Deleted(info))
            }

            override fun onGroupMemberInfoChanged(info: GroupMembersInfo?) {
                dispatch(OpenIMEvent.Group.Member.InfoChanged(info))
            }

            override fun onJoinedGroupAdded(info: GroupInfo?) {
                dispatch(OpenIMEvent.Group.JoinedAdded(info))
            }

            override fun onJoinedGroupDeleted(info: GroupInfo?) {
                dispatch(OpenIMEvent.Group.JoinedDeleted(info))
            }
        })
    }

    /**
     * Message callbacks become Message events; for Message.Deleted, dispatch also reports the
     * clientMsgID to a hook before the event reaches the data path.
     */
    private fun registerMessageListener(client: OpenIMClient) {
        client.messageManager.setAdvancedMsgListener(object : OnAdvanceMsgListener {
            override fun onBatchForwardProgress(progress: BatchForwardProgress?) {
                // A null progress object is ignored entirely, so no BatchForwardProgress event
                // ever carries null.
                if (progress == null) return
                Timber.d(
                    "OpenIM onBatchForwardProgress: source=${progress.sourceClientMsgID}, " +
                        "${progress.done}/${progress.total}"
                )
                dispatch(OpenIMEvent.Message.BatchForwardProgress(progress))
            }

            override fun onMsgDeleted(message: Message?) {
                dispatch(OpenIMEvent.Message.Deleted(message))
            }

            override fun onRecvC2CReadReceipt(list: MutableList<C2CReadReceiptInfo>?) {
                dispatch(OpenIMEvent.Message.C2CReadReceipt(list))
            }

            override fun onRecvGroupMessageReadReceipt(groupMessageReceipt: GroupMessageReceipt?) {
                dispatch(OpenIMEvent.Message.GroupReadReceipt(groupMessageReceipt))
            }

            override fun onRecvMessageRevokedV2(info: RevokedInfo?) {
                dispatch(OpenIMEvent.Message.Revoked(info))
            }

            // A null message is ignored; for a real one, every field below is read only to build a
            // single debug log entry, and only the unchanged Message object is dispatched.
            override fun onRecvNewMessage(msg: Message?) {
                msg?.let {
                    val clientMsgID = it.clientMsgID
                    val serverMsgID = it.serverMsgID
                    val contentType = it.contentType
                    val sessionType = it.sessionType
                    val status = it.status
                    val sendID = it.sendID
                    val recvID = it.recvID
                    val groupID = it.groupID
                    val senderNickname = it.senderNickname
                    val senderFaceUrl = it.senderFaceUrl
                    val createTime = it.createTime
                    val sendTime = it.sendTime
                    val seq = it.seq
                    val msgFrom = it.msgFrom
                    val platformID = it.platformID

                    val textContent = it.textElem?.content

                    val atText = it.atTextElem?.text
                    val atUserList = it.atTextElem?.atUserList
                    // Each mentioned user is rendered as "atUserID:groupNickname", e.g. a user u1
                    // with group nickname Ann becomes "u1:Ann".
                    val atUsersInfo = it.atTextElem?.atUsersInfo?.map { u ->
                        "${u.atUserID}:${u.groupNickname}"
                    }
                    val isAtSelf = it.atTextElem?.isAtSelf

                    val pictureSourcePath = it.pictureElem?.sourcePath
                    val pictureUrl = it.pictureElem?.sourcePicture?.url

                    val soundPath = it.soundElem?.soundPath
                    val soundUrl = it.soundElem?.sourceUrl
                    val soundDuration = it.soundElem?.duration

                    val videoPath = it.videoElem?.videoPath
                    val videoUrl = it.videoElem?.videoUrl
                    val videoDuration = it.videoElem?.duration

                    val filePath = it.fileElem?.filePath
                    val fileName = it.fileElem?.fileName
                    val fileUrl = it.fileElem?.sourceUrl

                    val cardElem = it.cardElem?.let { card ->
                        "userID=${card.userID},nickname=${card.nickname},faceURL=${card.faceURL}"
                    }

                    val quoteText = it.quoteElem?.text
                    val quoteMsgID = it.quoteElem?.quoteMessage?.clientMsgID

                    val faceIndex = it.faceElem?.index
                    val faceData = it.faceElem?.data

                    val locationElem = it.locationElem?.let { loc ->
                        "lat=${loc.latitude},lng=${loc.longitude},desc=${loc.description}"
                    }

                    val customData = it.customElem?.data
                    val customExt = it.customElem?.extension

                    val notificationDetail = it.notificationElem?.detail

                    val mergeTitle = it.mergeElem?.title
                    val mergeAbstract = it.mergeElem?.abstractList

                    val isPrivateChat = it.attachedInfoElem?.isPrivateChat
                    val burnDuration = it.attachedInfoElem?.burnDuration
                    val hasReadTime = it.attachedInfoElem?.hasReadTime
                    val attachedInfo = it.attachedInfo
                    val ex = it.ex
                    val ext = it.ext

                    Timber.d(
                        "OpenIM onRecvNewMessage:\n" +
                            "  [基本] clientMsgID=$clientMsgID, serverMsgID=$serverMsgID\n" +
                            "  [類型] contentType=$contentType, sessionType=$sessionType, status=$status\n" +
                            "  [對象] sendID=$sendID, recvID=$recvID, groupID=$groupID\n" +
                            "  [發送者] senderNickname=$senderNickname, senderFaceUrl=$senderFaceUrl\n" +
                            "  [時間] createTime=$createTime, sendTime=$sendTime\n" +
                            "  [序號] seq=$seq, msgFrom=$msgFrom, platformID=$platformID\n" +
                            "  [文字] textElem=$textContent\n" +
                            "  [@提及] atText=$atText, atUserList=$atUserList, " +
                            "atUsersInfo=$atUsersInfo, isAtSelf=$isAtSelf\n" +
                            "  [圖片] sourcePath=$pictureSourcePath, sourceUrl=$pictureUrl\n" +
                            "  [語音] soundPath=$soundPath, sourceUrl=$soundUrl, duration=$soundDuration\n" +
                            "  [影片] videoPath=$videoPath, videoUrl=$videoUrl, duration=$videoDuration\n" +
                            "  [檔案] filePath=$filePath, fileName=$fileName, sourceUrl=$fileUrl\n" +
                            "  [名片] cardElem=$cardElem\n" +
                            "  [引用] quoteText=$quoteText, quoteMsgID=$quoteMsgID\n" +
                            "  [表情] faceIndex=$faceIndex, faceData=$faceData\n" +
                            "  [位置] locationElem=$locationElem\n" +
                            "  [自訂] customData=$customData, customExt=$customExt\n" +
                            "  [通知] notificationElem=$notificationDetail\n" +
                            "  [合併] mergeTitle=$mergeTitle, mergeAbstract=$mergeAbstract\n" +
                            "  [閱後即焚] isPrivateChat=$isPrivateChat, " +
                            "burnDuration=$burnDuration, hasReadTime=$hasReadTime\n" +
                            "  [擴展] attachedInfo=$attachedInfo, ex=$ex, ext=$ext"
                    )
                    dispatch(OpenIMEvent.Message.Received(it))
                }
            }

            // The offline batch is passed through as one event holding the whole list, not one
            // event per message.
            override fun onRecvOfflineNewMessage(msg: MutableList<Message>?) {
                dispatch(OpenIMEvent.Message.OfflineReceived(msg))
            }

            // Online-only messages are logged without their content and produce no event.
            override fun onRecvOnlineOnlyMessage(s: String?) {
                Timber.d("OpenIM online-only message received")
            }
        })
    }

    /**
     * Every call callback logs under the SignalFlow tag and then becomes a Signaling event, which
     * dispatch routes only to signalingEvents.
     */
    private fun registerSignalingListener(client: OpenIMClient) {
        client.signalingManager.setOnSignalingListener(object : OnSignalingListener {
            override fun onCallEnded(info: String?) {
                Timber.tag("SignalFlow").d("OpenIM onCallEnded: $info")
                dispatch(OpenIMEvent.Signaling.CallEnded(info))
            }

            override fun onCallWillExpire(info: String?) {
                Timber.tag("SignalFlow").d("OpenIM onCallWillExpire: $info")
                dispatch(OpenIMEvent.Signaling.CallWillExpire(info))
            }

            override fun onForceEnd(info: String?) {
                Timber.tag("SignalFlow").d("OpenIM onForceEnd: $info")
                dispatch(OpenIMEvent.Signaling.ForceEnd(info))
            }

            override fun onHangUp(info: String?) {
                Timber.tag("SignalFlow").d("OpenIM onHangUp: $info")
                dispatch(OpenIMEvent.Signaling.HangUp(info))
            }

            override fun onInvitationCancelled(info: String?) {
                Timber.tag("SignalFlow").d("OpenIM onInvitationCancelled: $info")
                dispatch(OpenIMEvent.Signaling.InvitationCancelled(info))
            }

            override fun onInvitationTimeout(info: String?) {
                Timber.tag("SignalFlow").d("OpenIM onInvitationTimeout: $info")
                dispatch(OpenIMEvent.Signaling.InvitationTimeout(info))
            }

            override fun onInviteeAccepted(info: String?) {
                Timber.tag("SignalFlow").d("OpenIM onInviteeAccepted: $info")
                dispatch(OpenIMEvent.Signaling.InviteeAccepted(info))
            }

            override fun onInviteeAcceptedByOtherDevice(info: String?) {
                Timber.tag("SignalFlow").d("OpenIM onInviteeAcceptedByOtherDevice: $info")
                dispatch(OpenIMEvent.Signaling.InviteeAcceptedByOtherDevice(info))
            }

            override fun onInviteeRejected(info: String?) {
                Timber.tag("SignalFlow").d("OpenIM onInviteeRejected: $info")
                dispatch(OpenIMEvent.Signaling.InviteeRejected(info))
            }

            override fun onInviteeRejectedByOtherDevice(info: String?) {
                Timber.tag("SignalFlow").d("OpenIM onInviteeRejectedByOtherDevice: $info")
                dispatch(OpenIMEvent.Signaling.InviteeRejectedByOtherDevice(info))
            }

            override fun onReceiveNewInvitation(info: String?) {
                Timber.tag("SignalFlow").d("OpenIM onReceiveNewInvitation: $info")
                dispatch(OpenIMEvent.Signaling.NewInvitation(info))
            }

            override fun onRoomParticipantConnected(info: String?) {
                Timber.tag("SignalFlow").d("OpenIM onRoomParticipantConnected: $info")
                dispatch(OpenIMEvent.Signaling.RoomParticipantConnected(info))
            }

            override fun onRoomParticipantDisconnected(info: String?) {
                Timber.tag("SignalFlow").d("OpenIM onRoomParticipantDisconnected: $info")
                dispatch(OpenIMEvent.Signaling.RoomParticipantDisconnected(info))
            }
        })
    }

    /**
     * Self-info updates reach the data path, while status changes are folded into
     * pendingUserStatus by dispatch and never appear on events.
     */
    private fun registerUserListener(client: OpenIMClient) {
        client.userInfoManager.setOnUserListener(object : OnUserListener {
            override fun onSelfInfoUpdated(info: UserInfo?) {
                dispatch(OpenIMEvent.User.SelfInfoUpdated(info))
            }

            override fun onUserStatusChanged(onlineStatus: UsersOnlineStatus?) {
                dispatch(OpenIMEvent.User.StatusChanged(onlineStatus))
            }
        })
    }

    // ── Connection listener ─────────────────────────────────

    fun createConnListener(): OnConnListener = object : OnConnListener {
        // Connection callbacks log under the AuthFlow tag; only KickedOffline and the token events
        // reach authEvents, and the rest flow through the data path.
        override fun onConnectFailed(code: Int, error: String?) {
            Timber.tag("AuthFlow").w("EventHub: onConnectFailed code=$code, error=$error")
            dispatch(OpenIMEvent.Connection.ConnectFailed(code, error))
        }

        override fun onConnectSuccess() {
            Timber.tag("AuthFlow").d("EventHub: onConnectSuccess")
            dispatch(OpenIMEvent.Connection.Connected)
        }

        override fun onConnecting() {
            Timber.tag("AuthFlow").d("EventHub: onConnecting")
            dispatch(OpenIMEvent.Connection.Connecting)
        }

        override fun onKickedOffline(kickReasonInfo: String?) {
            Timber.tag("AuthFlow").w("EventHub: onKickedOffline reason=$kickReasonInfo")
            dispatch(OpenIMEvent.Connection.KickedOffline(kickReasonInfo))
        }

        override fun onUserTokenExpired() {
            Timber.tag("AuthFlow").w("EventHub: onUserTokenExpired")
            dispatch(OpenIMEvent.Connection.UserTokenExpired)
        }

        override fun onUserTokenInvalid(s: String?) {
            // An invalid token is routed the same way as an expired one; the reason is only logged.
            Timber.tag("AuthFlow").w("EventHub: onUserTokenInvalid reason=$s")
            dispatch(OpenIMEvent.Connection.UserTokenExpired)
        }
    }

    /**
     * 把單一事件丟進路由正確的 flow。
     *
     * 所有 listener callback 都經過這裡。
     */
    internal fun dispatch(event: OpenIMEvent) {
        // The branches are tested in order, so the specific Connection, Signaling, StatusChanged,
        // SyncProgress, membership and Message.Deleted cases are caught before the else branch
        // sends all remaining events through emit.
        when (event) {
            is OpenIMEvent.Connection.KickedOffline,
            OpenIMEvent.Connection.UserTokenExpired -> {
                // The cast gives offer the Connection type that _authEvents requires; when the
                // auth buffer is full, onDropped("AuthControl") runs first and then onAuthDropped,
                // each guarded so a throwing hook cannot escape.
                if (!offer(_authEvents, event as OpenIMEvent.Connection, "AuthControl")) {
                    runCatching { onAuthDropped() }
                }
            }

            is OpenIMEvent.Signaling -> {
                // The result is ignored: a lost call event is reported as "SignalingControl" but
                // never reaches any other stream.
                offer(_signalingEvents, event, "SignalingControl")
            }

            is OpenIMEvent.User.StatusChanged -> {
                // 合併到 pendingUserStatus，不進 lossy 主管道。
                recordUserStatus(event.status)
            }

            is OpenIMEvent.Conversation.SyncProgress -> {
                // 狀態不是事件，進 StateFlow。
                _syncProgress.value = event.progress
            }

            is OpenIMEvent.Group.Dismissed,
            is OpenIMEvent.Group.JoinedDeleted,
            is OpenIMEvent.Conversation.Deleted -> {
                // Membership signals go both to the dedicated [membershipEvents]
                // stream and to the shared [events] hub.
                offer(_membershipEvents, event, "MembershipControl")
                // Pushed to both streams independently, so a full membership buffer does not stop
                // the data-path copy; a lost Conversation.Deleted in emit also bumps
                // conversationDropVersion.
                emit(event)
            }

            is OpenIMEvent.Friend.Added,
            is OpenIMEvent.Friend.Deleted -> {
                // Friend additions and deletions follow the same dual route, but a data-path loss
                // here bumps no version because they are neither Message nor Conversation events.
                offer(_membershipEvents, event, "MembershipControl")
                emit(event)
            }

            is OpenIMEvent.Message.Deleted -> {
                // Deletes with a clientMsgID are passed to [onMessageDeleted];
                // deletes without one are counted and reported as drops.
                val clientMsgID = event.message?.clientMsgID?.takeIf { it.isNotBlank() }
                // The hook runs before the event is emitted, so it sees the deletion even when the
                // data-path buffer is full.
                if (clientMsgID != null) {
                    runCatching { onMessageDeleted(clientMsgID) }
                } else {
                    deletesWithoutId.incrementAndGet()
                    // Without an ID nobody can remove the specific message, so the version bump
                    // and the "MessageDeletedNoId" report stand in for the hook call; if emit
                    // below also loses the event, the version rises a second time.
                    _messageDropVersion.update { it + 1 }
                    runCatching { onDropped("MessageDeletedNoId") }
                }
                // Every Message.Deleted reaches the data path, with or without an ID.
                emit(event)
            }

            else -> emit(event)
        }
    }

    /** 取出每用戶最新 UsersOnlineStatus 快照（給 consumer 用，不重發 flow）。 */
    fun drainUserStatus(): List<UsersOnlineStatus> {
        // The list is sized from a snapshot of the map size; entries added during the drain may or
        // may not be picked up, since the map's iteration is weakly consistent.
        val out = ArrayList<UsersOnlineStatus>(pendingUserStatus.size)
        for ((k, v) in pendingUserStatus) {
            // remove(k, v) succeeds only if the entry still holds the value just read; if
            // recordUserStatus replaced it meanwhile, that stale value is not returned and the
            // newer one stays for the next drain.
            if (pendingUserStatus.remove(k, v)) out.add(v)
        }
        return out
    }

    /**
     * Snapshot for diagnostics: message drops and id-less deletes are kept apart here, although
     * both feed messageDropVersion; e.g. three lost messages and two id-less deletes give 3 and 2
     * here but a version of 5.
     */
    internal fun dropTotals(): HubDropTotals = HubDropTotals(
        messageDrops.get(),
        _conversationDropVersion.value,
        deletesWithoutId.get(),
    )

    /** Dispatches a UserTokenExpired event through the auth control stream. */
    internal fun emitTokenExpiredRecovery() {
        // Goes through dispatch, so the event takes the normal auth route, including the
        // AuthControl report and onAuthDropped when the buffer is full.
        Timber.tag("AuthFlow").w(
            "EventHub: emitTokenExpiredRecovery (10009 cross-check non-Logged)"
        )
        dispatch(OpenIMEvent.Connection.UserTokenExpired)
    }

    // ── on<T>() reified helper ──────────────────────────────

    inline fun <reified T : OpenIMEvent> on(): Flow<T> =
        events.filterIsInstance<T>()

    /**
     * Each call installs the hub's listeners on the given client's managers; the connection
     * listener is not installed here and comes only from createConnListener.
     */
    fun registerListeners(client: OpenIMClient) {
        registerMessageListener(client)
        registerConversationListener(client)
        registerFriendshipListener(client)
        registerGroupListener(client)
        registerUserListener(client)
        registerFavoriteListener(client)
        registerSignalingListener(client)
        registerBusinessListener(client)
        Timber.d("OpenIM EventHub: all listeners registered")
    }

    // ── Membership-signal stream ────────────────────────────

    /**
     * Dedicated stream for membership signals (`Group.Dismissed`,
     * `Group.JoinedDeleted`, `Conversation.Deleted`, `Friend.Added`,
     * `Friend.Deleted`), buffered with [MEMBERSHIP_CAPACITY]. A failed
     * `tryEmit` is reported as a "MembershipControl" drop.
     */
    private val _membershipEvents = MutableSharedFlow<OpenIMEvent>(
        extraBufferCapacity = MEMBERSHIP_CAPACITY,
    )
    /**
     * Public read-only view; subscribers see only membership signals emitted after they start
     * collecting, as the flow keeps no replay.
     */
    val membershipEvents: SharedFlow<OpenIMEvent> = _membershipEvents.asSharedFlow()

    /** Overridable side-effect hooks; conversation-list telemetry installs [onDropped] as its drop reporter. */
    @Volatile
    internal var onDropped: (String) -> Unit = {}

    /**
     * Runs only when an auth event cannot be buffered, after onDropped has been told
     * "AuthControl".
     */
    @Volatile
    internal var onAuthDropped: () -> Unit = {}

    /**
     * Receives non-empty custom business payloads directly from the SDK callback; exceptions are
     * logged, not rethrown.
     */
    @Volatile
    internal var onBusinessMessage: (String) -> Unit = {}

    /**
     * Called from OpenIM's `onSyncServerFinish` with its `reinstalled` flag,
     * before the `Conversation.SyncFinished` event is dispatched.
     */
    @Volatile
    internal var onSyncFinished: (Boolean) -> Unit = {}
}
