/*
 * Holds the list, paging, sending and room state of one chat room for BaseChatFragment. Rows from
 * page loads, realtime collectors and sends pass through admitHistoryRows, applyBurnReadTime and
 * processMessageDisplayInfo into _messages. formatAndEmitMessages then turns that list into the
 * dated adapter list in messagesFlow. Paging, sending, burn expiry and deletion share the sets
 * removedSendIds, deletedMessageIds and localSendMessages, so a dropped row is not admitted again
 * and pending sends survive a reload. Revision counters make loads that finish after a newer
 * request drop their result. Loads need conversationID; until it is known, initMessagesData only
 * stores its target.
 */
package com.meldatra.ui.chat.room

import android.content.Context
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import chatlist.ChatListItem
import com.meldatra.core.cache.FriendCacheService
import com.meldatra.core.config.MessageType
import com.meldatra.core.core.VChatCore
import com.meldatra.core.database.entity.AtUserInfoData
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.database.entity.FriendEntity
import com.meldatra.core.database.entity.MessageRateLimitData
import com.meldatra.core.database.entity.MessageSessionEntity
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.entity.kotlin.ResponseGroupInfo
import com.meldatra.core.repository.StickerCacheRepository
import com.meldatra.core.utils.OnlineStatusDisplay
import com.meldatra.core.repository.contract.ConversationHistorySession
import com.meldatra.core.repository.contract.ConversationHistoryState
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.ICollectRepository
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.repository.contract.INewMemberCooldownRepository
import com.meldatra.core.repository.contract.IQuickReplyRepository
import com.meldatra.core.repository.contract.MessagePage
import com.meldatra.core.repository.contract.QuickReplyItem
import com.meldatra.core.repository.contract.QuickReplyItemDraft
import com.meldatra.core.repository.contract.RecoveryMessagePage
import com.meldatra.openim.api.model.CustomEmojiInfo
import com.meldatra.core.entity.kotlin.FriendRequestSession
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.bridge.currentFriendRequestSession
import com.meldatra.openim.mapper.MessageMapper
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import com.meldatra.ui.common.memberSearch.GroupMemberNames
import com.meldatra.ui.common.memberSearch.MembershipReadiness
import com.meldatra.ui.common.memberSearch.MembershipReload
import com.meldatra.ui.error.toAppErrorFromSource
import com.meldatra.ui.utils.ConversationHistoryBinder
import java.io.File
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.listener.OnBase
import io.openim.android.sdk.models.AtUserInfo
import io.openim.android.sdk.models.GroupInfo
import io.openim.android.sdk.models.Message
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import com.meldatra.core.group.GroupSendRestriction
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * State holder of one chat room (one-to-one, group or system conversation).
 *
 * The room is named by the navigation arguments of [BaseChatFragment] ("session_id", "group_id",
 * "conversation_id"), read from [savedStateHandle]. Paging, realtime messages, burn-after-reading,
 * history boundaries, sending and multi-select live here; the pieces of work are the classes of this
 * package that take the model as their first argument (FirstPageApplier, NewMessagesCollector, …).
 */
open class BaseChatViewModel internal constructor(
    internal val messageRepository: IMessageRepository,
    internal val conversationRepository: IConversationRepository,
    internal val groupListRepository: IGroupListRepository,
    internal val friendCacheService: FriendCacheService,
    internal val contactRepository: IFriendRepository,
    private val ioDispatcher: CoroutineDispatcher,
    internal val collectRepository: ICollectRepository,
    internal val businessAccountRepository: IBusinessAccountRepository,
    internal val serverRepository: ChatServerRepository,
    internal val stickerCacheRepository: StickerCacheRepository,
    private val context: Context,
    internal val conversationHistoryRepository: IConversationHistoryRepository,
    private val membershipReadiness: MembershipReadiness,
    internal val newMemberCooldownRepository: INewMemberCooldownRepository,
    internal val quickReplyRepository: IQuickReplyRepository,
    savedStateHandle: SavedStateHandle = SavedStateHandle(),
) : ViewModel() {

    // ── Nested types ─────────────────────────────────────────────

    enum class LoadingState { Idle, Loading, Success, Error }

    /**
     * OFF means no selection mode. Any other value makes isMultiSelectMode true.
     */
    enum class MultiSelectModeState { OFF, DELETE, FORWARD, ALL }

    /**
     * Both defaults are false, which is also what an empty selection produces in
     * multiSelectActions.
     */
    data class MultiSelectActions(val canForward: Boolean = false, val canDelete: Boolean = false)

    sealed class MultiSelectAction {
        data object Delete : MultiSelectAction()
        data object Pin : MultiSelectAction()
        data object Forward : MultiSelectAction()
        data object Copy : MultiSelectAction()
        data object Cancel : MultiSelectAction()
    }

    /** Read time of a burn-after-reading message; [confirmed] once the SDK reported it. */
    data class BurnReadTime(val time: Long, val confirmed: Boolean)

    /**
     * A null text means there is no announcement. read is worked out against the text the user
     * last closed (see updateAnnouncementFromGroupInfo).
     */
    data class AnnouncementState(val text: String?, val read: Boolean)

    /** Mute state of the group room and the end of the own new-member cooldown. */
    data class GroupBanState(
        val isGlobalMuted: Boolean = false,
        val isSelfBanned: Boolean = false,
        val cooldownEndsAtMs: Long = 0L,
    ) {
        /**
         * isAllBan and isUserBan only alias the two stored flags. isBanned is true when either
         * flag is set.
         */
        val isAllBan: Boolean get() = isGlobalMuted
        val isUserBan: Boolean get() = isSelfBanned
        val isBanned: Boolean get() = isGlobalMuted || isSelfBanned

        /** Remaining cooldown as minutes:seconds at [nowMs]; "" without a cooldown. */
        fun formatDuration(nowMs: Long): String {
            // For example, an end of 100_000 and a now of 25_000 leave 75_000 ms. An end at or
            // before now gives "".
            val remaining = cooldownEndsAtMs - nowMs
            if (remaining <= 0L) return ""
            val (minutes, seconds) = cooldown.CooldownCalculator.split(remaining)
            // Seconds are padded to two digits, so a split of 1 minute and 5 seconds prints
            // "1:05".
            return "%d:%02d".format(minutes, seconds)
        }
    }

    /**
     * Events sent once to the fragment through _chatRoomEvent, whose extra buffer holds up to 8 of
     * them.
     */
    sealed class ChatRoomEvent {
        data object LeftGroup : ChatRoomEvent()
        data object RemoteConversationDeleted : ChatRoomEvent()
        data object GroupDismissed : ChatRoomEvent()
        data object RemovedFromGroup : ChatRoomEvent()
        data object QuotedMessageDeleted : ChatRoomEvent()
        data object QuotedMessageDeletedInPlace : ChatRoomEvent()
        data object QuotedMessageUnavailable : ChatRoomEvent()
        data object UnreadJumpFailed : ChatRoomEvent()
    }

    /** Why the room has to close; reduced once by [reduceRoomClose]. */
    sealed class ExitEvent {
        data object LeftGroup : ExitEvent()
        data object GroupDismissed : ExitEvent()
        data object RemovedFromGroup : ExitEvent()
        data object RemoteConversationDeleted : ExitEvent()
    }

    /** Progress of adding a sticker from a message. */
    sealed class BlockedByPeerEvent {
        data object Started : BlockedByPeerEvent()
        /**
         * Finished carries what CustomEmojiFromMessageAdder.add returned for the message.
         */
        data class Finished(val result: ImportResult) : BlockedByPeerEvent()
    }

    /**
     * Send failures that get their own message. emitSendError chooses the case from the error
     * code; codes it does not list go to sendNetworkErrorEvent instead.
     */
    sealed class SendErrorEvent {
        data class RateLimited(val error: UiError) : SendErrorEvent()
        data class QuotaExceeded(val error: UiError) : SendErrorEvent()
        data object Expired : SendErrorEvent()
        data object Consumed : SendErrorEvent()
        data object Refunded : SendErrorEvent()
        data object Reserved : SendErrorEvent()
        data object Available : SendErrorEvent()
        data object Unknown : SendErrorEvent()
        data object Unlimited : SendErrorEvent()
    }

    /**
     * Result of tapping a name card. Success holds the user and conversation data the fragment
     * opens; the two failure cases hold the error code and its source.
     */
    sealed class CardClickResult {
        data object Idle : CardClickResult()
        data class VerifyFailed(val errCode: Int, val source: ErrSource) : CardClickResult()
        data class LoadFailed(val errCode: Int, val source: ErrSource) : CardClickResult()
        data class Success(
            val userID: String,
            val nickname: String?,
            val faceURL: String?,
            val virtualId: String,
            val conversationId: String,
            val seq: Long,
            val session: FriendRequestSession?,
        ) : CardClickResult()
    }

    /** Member ids of the roster that was last loaded completely, keyed by (group, session, self). */
    class ConfirmedRoster {
        /**
         * key and ids change together under the object's lock. key has the shape built by
         * groupRefreshKey: group id, session epoch, own user id.
         */
        private var key: Triple<Long, Long?, String>? = null
        private var ids: Set<String> = emptySet()
        private val _version = MutableStateFlow(0L)
        /**
         * version rises by one on every confirm, even when the ids are unchanged, so a collector
         * sees each confirmed load.
         */
        val version: StateFlow<Long> = _version.asStateFlow()

        @Synchronized
        fun confirm(key: Triple<Long, Long?, String>, memberIds: Set<String>) {
            this.key = key
            // toSet stores a set of its own, so later changes to the caller's collection do not
            // reach the roster.
            ids = memberIds.toSet()
            _version.value = _version.value + 1
        }

        /**
         * Synchronized like confirm, so a reader gets the ids of the last finished confirm and
         * never a half-written state.
         */
        @Synchronized
        fun memberIds(): Set<String> = ids
    }

    // ── Room identity ────────────────────────────────────────────

    val roomSessionId: Long = savedStateHandle.get<Long>("session_id") ?: 0L
    /**
     * Missing arguments read as 0 and "". A group id of 0 makes isGroupChat false, and an empty
     * conversation id is looked up by initializeConversationObservers.
     */
    val roomGroupId: Long = savedStateHandle.get<Long>("group_id") ?: 0L
    val roomConversationId: String = savedStateHandle.get<String>("conversation_id") ?: ""

    /** Signed-in user that owns this room. */
    val ownerId: String = VChatCore.openIMClientManager.currentUserID
    /**
     * Same value as ownerId, which is read once from the client manager when the model is built
     * and does not follow a later sign-in.
     */
    val openIMUserId: String get() = ownerId

    /**
     * Starts as the "conversation_id" argument, which may be "". It is Volatile so a value written
     * on one thread is seen by loads running on others.
     */
    @Volatile
    var conversationID: String = roomConversationId

    /**
     * A positive group id is the only sign of a group room. 0 or below is treated as one-to-one or
     * system.
     */
    fun isGroupChat(): Boolean = roomGroupId > 0L
    fun isNotificationConversation(): Boolean = _messageSessionInfo.value?.isNotificationConversation == true
    val isMultiSelectMode: Boolean get() = _multiSelectModeState.value != MultiSelectModeState.OFF
    /**
     * Both checks compare userRole with the companion's role values, so they stay false while
     * userRole is still 0.
     */
    fun isCurrentUserAdmin(): Boolean = userRole == GROUP_ROLE_ADMIN
    fun isCurrentUserOwner(): Boolean = userRole == GROUP_ROLE_OWNER

    @JvmName("currentConversationID")
    fun getConversationID(): String = conversationID

    /** A group room the user reads without being in its confirmed member list. */
    fun isGuestChannel(): Boolean =
        isGroupChat() && completedMemberGeneration > 0L && openIMUserId !in confirmedRoster.memberIds()

    @JvmName("currentSelfRole")
    fun getSelfRole(): Int = userRole

    val selfRole: Int get() = userRole

    /**
     * Volatile because it is read from several coroutines. It stays 0 until something writes the
     * own member's role.
     */
    @Volatile
    var userRole: Int = 0

    // ── Message list state ───────────────────────────────────────

    internal val _messages = MutableStateFlow<List<ChatMessageEntity>>(emptyList())
    /**
     * _messages holds the message rows. _messagesFlow holds the adapter items built from them;
     * formatAndEmitMessages is the only writer of _messagesFlow in this class.
     */
    internal val _messagesFlow = MutableStateFlow<List<ChatListItem>>(emptyList())
    val messagesFlow: StateFlow<List<ChatListItem>> = _messagesFlow.asStateFlow()

    internal val _loadingState = MutableStateFlow(LoadingState.Idle)
    val loadingState: StateFlow<LoadingState> = _loadingState.asStateFlow()

    /**
     * Starts true. loadAroundTarget sets it false for a middle window, and loadNewerMessages sets
     * it true again when a newer page reports isEnd.
     */
    internal val _hasReachedNewest = MutableStateFlow(true)
    val hasReachedNewest: StateFlow<Boolean> = _hasReachedNewest.asStateFlow()

    /**
     * Count of realtime messages the user has not seen yet. resetRealtimeUnread sets it back to 0.
     */
    internal val _unreadRealTimeMessageCount = MutableStateFlow(0)
    val unreadRealTimeMessageCount: StateFlow<Int> = _unreadRealTimeMessageCount.asStateFlow()

    /**
     * A seq the list should scroll to. loadAroundTarget and jumpToFirstUnread set it;
     * consumeSeqJumpTarget clears it.
     */
    internal val _unreadJumpTargetSeq = MutableStateFlow<Long?>(null)
    val unreadJumpTargetSeq: StateFlow<Long?> = _unreadJumpTargetSeq.asStateFlow()

    /** Count of unread messages the quick-jump button offers; null hides it. */
    internal val _unreadQuickJumpState = MutableStateFlow<Int?>(null)
    val unreadQuickJumpState: StateFlow<Int?> = _unreadQuickJumpState.asStateFlow()
    /** Seq of the first unread message as the chat opened, the quick-jump button's target. */
    internal var firstUnreadSeq = 0L
        private set

    /**
     * The seq target given to initMessagesData, or null when there is none. consumeSeqJumpTarget
     * and resetJumpTarget clear it.
     */
    internal val _targetMsgId = MutableStateFlow<Long?>(null)
    val targetMsgId: StateFlow<Long?> = _targetMsgId.asStateFlow()

    internal val _targetClientMsgID = MutableStateFlow<String?>(null)
    val targetClientMsgID: StateFlow<String?> = _targetClientMsgID.asStateFlow()

    /**
     * Send paths read this value before building a message and hand it on with the pending
     * message.
     */
    internal val _historyClearRevision = MutableStateFlow(0L)
    val historyClearRevision: StateFlow<Long> = _historyClearRevision.asStateFlow()

    /**
     * True only after a successful load. A list that is empty while loading or after an error does
     * not show the empty view. Eager sharing gives it a value before the fragment collects.
     */
    val showEmptyState: StateFlow<Boolean> =
        combine(_messagesFlow, _loadingState) { items, state -> items.isEmpty() && state == LoadingState.Success }
            .stateIn(viewModelScope, SharingStarted.Eagerly, false)

    /**
     * paginationCursor points at the next older page and newerAnchor at the next newer page. Both
     * are opaque values taken from MessagePage.cursor.
     */
    internal var paginationCursor: Any? = null
    internal var newerAnchor: Any? = null
    /**
     * Once true, loadOlderMessages returns at once. Only an older page with errCode 0 and isEnd
     * sets it; loadAroundTarget clears it.
     */
    internal var hasReachedOldest: Boolean = false
    internal var firstScreenGapBoundary: Long? = null
    internal var middleWindowAnchorSeq: Long? = null
    /**
     * loadOlderMessages drops rows whose positive seq is at or below this floor. With the floor at
     * 0 no row is dropped.
     */
    internal var historyRecoveryClearFloor: Long = 0L
    internal var appliedHistoryMinSeq: Long = 0L
    /**
     * Raised when the shown window is replaced. Paging calls compare the value they started with
     * and discard a page that arrives for an old window.
     */
    internal val historyWindowRevision = AtomicLong(0L)
    /**
     * Raised by every jump, reload and first-unread load. Window reads compare it before and after
     * the read, so only the newest request applies its result.
     */
    internal val jumpRequestRevision = AtomicLong(0L)
    /**
     * Raised by every initializeConversationObservers call and passed along with that call's
     * lookup.
     */
    internal val conversationInitializationRevision = AtomicLong(0L)

    /**
     * Client ids of rows taken out for good: burned, departed-member or deleted own sends.
     * admitHistoryRows and mergeLocalSends skip them.
     */
    internal val removedSendIds: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * Rows deleted on this or another device. Pages are filtered against this set, and
     * formatAndEmitMessages filters against it again.
     */
    internal val deletedMessageIds: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * Own sends by client id, first as pending rows and then as sent rows. mergeLocalSends adds
     * them back when the list reaches its newest end.
     */
    internal val localSendMessages: MutableMap<String, ChatMessageEntity> = ConcurrentHashMap()
    /**
     * A client id is here from the start of sendWithPending until it returns or throws.
     */
    internal val activeSendIds: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * Read stamp per client id. It is updated only through compute, so two callers for the same
     * message do not overwrite each other.
     */
    private val burnReadTimes = ConcurrentHashMap<String, BurnReadTime>()
    internal var burnTimerJob: Job? = null
    /**
     * Only the caller that moves this from false to true starts a refreshBurnReadTimes round.
     */
    internal val refreshingBurnReadTimes = AtomicBoolean(false)
    /**
     * Clock used by burn, mention, send-order and cooldown timing. It is a var, so another time
     * source can be set.
     */
    internal var nowProvider: () -> Long = { System.currentTimeMillis() }

    /** Whether the room is shown; the fragment sets it on resume/pause. */
    @Volatile
    var isChatVisible: Boolean = false
    @Volatile
    var isAtBottom: Boolean = true

    fun isChatVisibleSnapshot(): Boolean = isChatVisible
    fun isAtBottomSnapshot(): Boolean = isAtBottom

    // ── History boundaries and recovery ──────────────────────────

    internal val historyRepository: IConversationHistoryRepository? get() = conversationHistoryRepository
    /** Binds the history session of the signed-in owner that this room was opened in. */
    internal val historyBinding: ConversationHistoryBinder? = ConversationHistoryBinder(conversationHistoryRepository, ownerId)
    /**
     * null while the binding has no session. isRoomSessionCurrent then compares null with the
     * repository's current session.
     */
    internal val historySession: ConversationHistorySession? get() = historyBinding?.session
    /**
     * Set by initMessagesData while conversationID is blank. refreshConversationObservers replays
     * it, with 0 meaning the first page.
     */
    internal var historyInitialLoadTarget: Long? = null

    /** The bound session is no longer the repository's, or binding gave up (owner or epoch changed). */
    internal val isHistoryRetired: Boolean
        get() = historyBinding?.isDisabled == true ||
            (historySession != null && historySession != conversationHistoryRepository.currentSession())
    /**
     * Copied once when the model is built. Later changes to the repository state do not change
     * this map.
     */
    internal val initialRemovalRevisions: Map<String, Long> =
        conversationHistoryRepository.state.value.removedPrivateConversations.toMap()
    /**
     * Both flags start false. They are exposed read-only for the fragment.
     */
    internal val _roomSessionRetired = MutableStateFlow(false)
    val roomSessionRetired: StateFlow<Boolean> = _roomSessionRetired.asStateFlow()
    internal val _privateConversationRemoved = MutableStateFlow(false)
    val privateConversationRemoved: StateFlow<Boolean> = _privateConversationRemoved.asStateFlow()
    /**
     * Set once by tryClaimRoomClose, so reduceRoomClose emits at most one close event for this
     * model.
     */
    internal val roomCloseSignaled = AtomicBoolean(false)
    internal val readbackRetryRound = AtomicBoolean(false)
    /**
     * Session epoch when the model is built. retryHistoryRecovery reads it again before resuming.
     */
    internal var historyRecoveryEpoch: Long = VChatCore.openIMClientManager.getSessionEpoch().value
    /**
     * Token of the latest-page read in progress, or null when none is running.
     */
    internal val pendingLatestPageRead = AtomicReference<RoomHistoryRecovery.LoadToken?>(null)

    /**
     * Each callback builds a fresh helper bound to this model when recovery calls it. The model's
     * current state is read at that moment, not when the model was built.
     */
    internal val historyRecovery: RoomHistoryRecovery = RoomHistoryRecovery(
        scope = viewModelScope,
        canRun = { RecoveryGate(this)() },
        read = { cursor -> readRecoveryPage(cursor) },
        apply = { page -> RecoveryPageHandler(this).handleRecoveryPage(page) },
        onGiveUp = { code -> RecoveryGiveUpHandler(this).onRecoveryGaveUp(code) },
    )

    /**
     * Rows without a positive seq, such as pending own sends, are always readable. Other rows ask
     * the repository about the bound session and this conversation id.
     */
    fun historyReadable(entity: ChatMessageEntity): Boolean =
        entity.seq <= 0L || conversationHistoryRepository.isReadable(historySession, conversationID, entity.seq)

    /**
     * compareAndSet lets only the first caller win. Every later call returns false.
     */
    fun tryClaimRoomClose(): Boolean = roomCloseSignaled.compareAndSet(false, true)

    /**
     * Current only while the room is not retired and the bound session equals the repository's
     * current session. Both being null also counts as equal.
     */
    fun isRoomSessionCurrent(): Boolean =
        !_roomSessionRetired.value && historySession == conversationHistoryRepository.currentSession()

    fun isQuoteSessionCurrent(): Boolean = isRoomSessionCurrent()

    // ── Session, group and members ───────────────────────────────

    internal val _messageSessionInfo = MutableStateFlow<MessageSessionEntity?>(null)
    val messageSessionInfo: StateFlow<MessageSessionEntity?> = _messageSessionInfo.asStateFlow()

    internal val _groupInfo = MutableStateFlow<ResponseGroupInfo?>(null)
    val groupInfo: StateFlow<ResponseGroupInfo?> = _groupInfo.asStateFlow()
    /**
     * 0 until group info has loaded, and also when the info has no apply count.
     */
    val groupApplyCount: StateFlow<Int> =
        _groupInfo.map { it?.groupJoinApplyCount ?: 0 }.stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    internal val _groupMembersMap = MutableStateFlow<Map<String, GroupUser>>(emptyMap())
    val groupMembersMap: StateFlow<Map<String, GroupUser>> = _groupMembersMap.asStateFlow()
    /**
     * True as soon as any loaded member is an admin. It is false while the map is empty.
     */
    val isHasAdmin: StateFlow<Boolean> =
        _groupMembersMap.map { map -> map.values.any { it.isAdmin } }.stateIn(viewModelScope, SharingStarted.Eagerly, false)
    val myUserNumber: StateFlow<String> = MutableStateFlow(ownerId)

    internal val _groupBanState = MutableStateFlow(GroupBanState())
    val groupBanState: StateFlow<GroupBanState> = _groupBanState.asStateFlow()
    internal val _cooldownClock = MutableStateFlow(0L)
    val cooldownClock: StateFlow<Long> = _cooldownClock.asStateFlow()
    /**
     * While true, cooldownRemainingMs reads the repository's server time instead of nowProvider.
     */
    internal var cooldownClockSynced: Boolean = false

    private val _announcementState = MutableStateFlow<AnnouncementState?>(null)
    val announcementState: StateFlow<AnnouncementState?> = _announcementState.asStateFlow()

    internal val _friendOnlineStatus = MutableStateFlow<OnlineStatusDisplay?>(null)
    val friendOnlineStatus: StateFlow<OnlineStatusDisplay?> = _friendOnlineStatus.asStateFlow()
    /**
     * Stays 0 until getFriendInfo reads the peer's user type. A failed read also leaves 0.
     */
    private val _peerUserType = MutableStateFlow(0)
    val peerUserType: StateFlow<Int> = _peerUserType.asStateFlow()

    /**
     * Whether the own member may start a group call: not muted, nor under mute-all unless owner or
     * admin (the organisation's switch is the room's separate check at the tap).
     */
    val canVoiceCall: StateFlow<Boolean> = combine(_groupBanState, _groupMembersMap) { ban, members ->
        !GroupSendRestriction.resolveRestriction(true, ban.isAllBan, ban.isUserBan, members[ownerId]?.role ?: 0, 0L).blocked
    }.stateIn(viewModelScope, SharingStarted.Eagerly, true)
    /**
     * The repository's own flows, passed through without a copy of their own here.
     */
    val quickReplyEntryVisible: StateFlow<Boolean> = businessAccountRepository.isBusinessAccount
    val getTotalUnreadCount: StateFlow<Int> = conversationRepository.getTotalUnreadCount()

    /**
     * The lock guards mentionNameGeneration and the resolved name maps. When the generation
     * changes, resolveMentionNames drops answers to requests started before the change.
     */
    internal val mentionNameLock = Any()
    internal var mentionNameGeneration: Long = 0L
    internal var resolvedMentionGroupNames: Map<String, String> = emptyMap()
    internal var resolvedMentionUserNames: Map<String, String> = emptyMap()
    /**
     * Per user id, the time before which resolveMentionNames does not ask again after a failed
     * lookup.
     */
    internal val mentionRetryAfter: MutableMap<String, Long> = ConcurrentHashMap()
    internal var mentionFriends: Map<String, FriendEntity> = emptyMap()

    /**
     * memberLoadGeneration goes up with each loadGroupMembers call. isGuestChannel needs
     * completedMemberGeneration above 0 before it can call anyone a guest.
     */
    internal var memberLoadGeneration: Long = 0L
    internal var completedMemberGeneration: Long = 0L
    internal val confirmedRoster = ConfirmedRoster()
    val confirmedRosterVersion: StateFlow<Long> = confirmedRoster.version
    /**
     * Its state is collected in init through GroupMembersCollector.
     */
    internal val memberNames = GroupMemberNames(viewModelScope, contactRepository)
    val memberNameState: StateFlow<GroupMemberNames.State> = memberNames.state
    /**
     * The member load in flight. loadGroupMembers cancels it before starting the next one.
     */
    private var memberLoadJob: Job? = null
    /**
     * Reloads asked for by MembershipReload keep their retry count, unlike the load that
     * updateGroupInfo starts.
     */
    internal val membershipReload: MembershipReload =
        MembershipReload(viewModelScope, membershipReadiness, reload = { loadGroupMembers(null, keepRetries = true) })

    fun confirmedMemberIds(): Set<String> = confirmedRoster.memberIds()

    /**
     * null when the user is not in the loaded member map, for example before the first member
     * load.
     */
    fun getGroupMember(userId: String): GroupUser? = _groupMembersMap.value[userId]

    /**
     * An unknown member reads as role 0, the same as userRole's starting value.
     */
    fun getMemberRole(userId: String): Int = getGroupMember(userId)?.role ?: 0

    fun isCurrentConversation(session: MessageSessionEntity): Boolean =
        session.conversationID == conversationID

    /** The refresh key is (group, session epoch, own user). */
    private fun groupRefreshKey(): Triple<Long, Long?, String> =
        Triple(roomGroupId, historySession?.epoch, openIMUserId)

    /**
     * A key taken under another group, session epoch or own user no longer matches. This lets a
     * late refresh be recognised as stale.
     */
    fun isCurrentGroupRefresh(key: Triple<Long, Long?, String>): Boolean = key == groupRefreshKey()

    // ── Multi-select ─────────────────────────────────────────────

    private val _multiSelectModeState = MutableStateFlow(MultiSelectModeState.OFF)
    val multiSelectModeState: StateFlow<MultiSelectModeState> = _multiSelectModeState.asStateFlow()
    internal val _selectedMessageIds = MutableStateFlow<Set<String>>(emptySet())
    val selectedMessageIds: StateFlow<Set<String>> = _selectedMessageIds.asStateFlow()
    /**
     * Eager sharing, so the count is ready before the fragment collects it.
     */
    val selectedCount: StateFlow<Int> =
        _selectedMessageIds.map { it.size }.stateIn(viewModelScope, SharingStarted.Eagerly, 0)
    /**
     * Recomputed when the selection or the rows change. Ids whose rows left the list are ignored.
     * For example, three selected rows with one not forwardable give canForward false.
     */
    val multiSelectActions: StateFlow<MultiSelectActions> =
        combine(_selectedMessageIds, _messages) { ids, list ->
            val selected = list.filter { it.clientMsgID in ids }
            MultiSelectActions(
                canForward = selected.isNotEmpty() && selected.all { it.isSelectableForForward },
                canDelete = selected.isNotEmpty() && selected.all { it.isSelectableForDelete },
            )
        }.stateIn(viewModelScope, SharingStarted.Eagerly, MultiSelectActions())

    /**
     * Follows _messages order, not selection order. Selected ids with no loaded row are skipped.
     */
    val selectedMessages: List<ChatMessageEntity>
        get() = _selectedMessageIds.value.let { ids -> _messages.value.filter { it.clientMsgID in ids } }

    // ── One-shot results and events ──────────────────────────────

    internal val _chatRoomEvent = MutableSharedFlow<ChatRoomEvent>(extraBufferCapacity = 8)
    val chatRoomEvent = _chatRoomEvent.asSharedFlow()
    internal val _collectStatus = MutableSharedFlow<DataResult<Any>>(extraBufferCapacity = 1)
    val collectStatus = _collectStatus.asSharedFlow()
    internal val _deleteStatus = MutableSharedFlow<DataResult<Unit>>(extraBufferCapacity = 1)
    val deleteStatus = _deleteStatus.asSharedFlow()
    /**
     * banStatus and addGroupStatus are StateFlows that start Idle. The last result stays until it
     * is replaced, and consumeAddGroupError can put the add result back to Idle.
     */
    internal val _banStatus = MutableStateFlow<DataResult<Unit>>(DataResult.Idle)
    val banStatus: StateFlow<DataResult<Unit>> = _banStatus.asStateFlow()
    internal val _addGroupStatus = MutableStateFlow<DataResult<Unit>>(DataResult.Idle)
    val addGroupStatus: StateFlow<DataResult<Unit>> = _addGroupStatus.asStateFlow()
    private val _kickOutGroupStatus = MutableSharedFlow<DataResult<Unit>>(extraBufferCapacity = 1)
    val kickOutGroupStatus = _kickOutGroupStatus.asSharedFlow()
    internal val _cardClickResult = MutableSharedFlow<CardClickResult>(extraBufferCapacity = 1)
    val cardClickResult = _cardClickResult.asSharedFlow()
    private val _sendErrorEvent = MutableSharedFlow<SendErrorEvent>(extraBufferCapacity = 8)
    val sendErrorEvent = _sendErrorEvent.asSharedFlow()
    private val _sendNetworkErrorEvent = MutableSharedFlow<UiError>(extraBufferCapacity = 8)
    val sendNetworkErrorEvent = _sendNetworkErrorEvent.asSharedFlow()
    private val _recallError = MutableSharedFlow<UiError>(extraBufferCapacity = 8)
    val recallError = _recallError.asSharedFlow()
    private val _uploadError = MutableSharedFlow<UiError>(extraBufferCapacity = 8)
    val uploadError = _uploadError.asSharedFlow()
    /** Why the room cannot be used; "" while it can. */
    private val _invalidChatMessage = MutableStateFlow("")
    val invalidChatMessage: StateFlow<String> = _invalidChatMessage.asStateFlow()
    private val _addCustomEmojiEvents = MutableSharedFlow<BlockedByPeerEvent>(extraBufferCapacity = 2)
    val addCustomEmojiEvents = _addCustomEmojiEvents.asSharedFlow()

    val customEmojis: StateFlow<List<CustomEmojiInfo>> = stickerCacheRepository.emojis
    private val _customEmojisLoadDone = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val customEmojisLoadDone = _customEmojisLoadDone.asSharedFlow()

    /**
     * Raised by each onCardClicked and handed to resolveCardClick with that tap.
     */
    internal var cardClickRevision: Long = 0L
    /** Users of loading name cards asked for and not answered yet (see [resolvePendingCards]). */
    internal val resolvingCardUserIds: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private var cardClickJob: Job? = null
    private var pendingTransferDraft: Pair<Long, QuickReplyItemDraft>? = null
    private var translationEnabled = false
    private var hotelInfo: String? = null
    /**
     * Last value handed out by sendClockMs, so send times only rise.
     */
    private val lastSendClock = AtomicLong(0L)
    private var observersJob: Job? = null

    // ── Start-up ─────────────────────────────────────────────────

    init {
        // Each collector runs in viewModelScope and stops only when the model is cleared.
        viewModelScope.launch { HistoryStateObserver(conversationHistoryRepository, this@BaseChatViewModel).run() }
        viewModelScope.launch { observeHistoryBoundary(conversationHistoryRepository, this@BaseChatViewModel) }
        viewModelScope.launch { memberNames.state.collect(GroupMembersCollector(this@BaseChatViewModel)) }
        viewModelScope.launch {
            conversationRepository.getMessageSessionsState().collect(SessionInfoCollector(this@BaseChatViewModel))
        }
        viewModelScope.launch { contactRepository.getFriendList().collect(FriendMapCollector(this@BaseChatViewModel)) }
        // Called from init, so the conversation id lookup starts as soon as the model exists.
        initializeConversationObservers()
        // Group rooms load detail and members, sync the cooldown clock, and reload mute state when
        // permissions change.
        if (isGroupChat()) {
            updateGroupInfo()
            syncCooldownClock()
            // A member's role, mute or cooldown exemption changed: the ban and cooldown state reloads.
            viewModelScope.launch { groupListRepository.observeFriendPermissionChanges(roomGroupId).collect { refreshMuteStatus() } }
        } else if (roomSessionId > 0L) {
            // One-to-one rooms with a known peer fetch its last-online state. Any failure is
            // swallowed.
            viewModelScope.launch { runCatching { fetchFriendLastOnline(this@BaseChatViewModel, roomSessionId.toString()) } }
        }
    }

    /** Loads the first page, or a window around [targetMsgId] (a seq) when it is positive. */
    fun initMessagesData(targetMsgId: Long) {
        // Both load paths need conversationID.
        if (conversationID.isBlank()) {
            // Loaded once initializeConversationObservers resolved the id.
            historyInitialLoadTarget = targetMsgId
            return
        }
        // Cleared here so refreshConversationObservers does not replay a target that has already
        // run.
        historyInitialLoadTarget = null
        if (targetMsgId > 0L) {
            // For example, target 120 publishes 120 as the target, takes a fresh jump revision and
            // reads the window around seq 120. 0 or below loads the newest page instead.
            _targetMsgId.value = targetMsgId
            val revision = jumpRequestRevision.incrementAndGet()
            viewModelScope.launch { loadAroundTarget(targetMsgId, revision) }
        } else {
            loadFirstPage()
        }
    }

    private fun loadFirstPage() {
        // Set before both the unread count and the page read start.
        _loadingState.value = LoadingState.Loading
        // The chat's row as it opens (before the room reads it): its unread messages end at its latest seq.
        _messageSessionInfo.value?.takeIf { it.unreadCount > 0 && it.latestMsgSeq != null }?.let { row ->
            viewModelScope.launch {
                // Notices and own messages take seqs but are not unread: count back only others' messages below 1000.
                val unread = mutableListOf<Long>()
                var cursor: Any? = null
                // Reads pages of 20 until it has collected as many unread seqs as the row's
                // unreadCount, or the repository reports isEnd, or a page comes back empty.
                do {
                    val page = messageRepository.loadMessages(conversationID, cursor, 20)
                    // Seqs above the row's latestMsgSeq are skipped. Each page's kept seqs are
                    // appended in descending order.
                    unread += page.messages.filter { !it.isSelfMessage && it.contentType < 1000 && it.seq <= row.latestMsgSeq!! }.map { it.seq }.sortedDescending()
                    cursor = page.cursor
                } while (unread.size < row.unreadCount && !page.isEnd && page.messages.isNotEmpty())
                // For example, unreadCount 3 with collected seqs [50, 49, 47] gives 47. If fewer
                // than 3 were collected and latestMsgSeq is 50, the estimate is 50 - 3 + 1 = 48.
                firstUnreadSeq = unread.getOrNull(row.unreadCount - 1) ?: (row.latestMsgSeq!! - row.unreadCount + 1)
                // The button offers the row's own unread count, not the number of seqs collected.
                _unreadQuickJumpState.value = row.unreadCount
            }
        }
        // The token ties this load to the recovery and is published in pendingLatestPageRead while
        // the load runs.
        val token = historyRecovery.beginLatestLoad()
        pendingLatestPageRead.set(token)
        viewModelScope.launch {
            try {
                val page = MessagePageLoader(this@BaseChatViewModel)()
                // The page is applied before recovery learns the newest seq.
                FirstPageApplier(this@BaseChatViewModel, page)()
                // 0 for an empty page.
                val newest = page.messages.maxOfOrNull { it.seq } ?: 0L
                historyRecovery.completeLatestLoad(token, newest, page.isEnd) {}
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                Timber.e(e, "load first page failed")
                // Any failure other than cancellation puts the first-page error state in place.
                FirstPageLoadingErrorSetter(this@BaseChatViewModel)()
            } finally {
                // compareAndSet clears only this load's token, so a newer load's token stays.
                pendingLatestPageRead.compareAndSet(token, null)
            }
        }
    }

    private suspend fun loadAroundTarget(seq: Long, revision: Long) {
        // A newer jump started before this one ran, so this one does nothing.
        if (revision != jumpRequestRevision.get()) return
        _loadingState.value = LoadingState.Loading
        try {
            // null means a newer jump took over during the read, and this call leaves all state to
            // it.
            val page = readAroundWindow(seq, revision, "") ?: return
            // A failed read comes back with no rows: the list stays and the failure is told.
            if (page.messages.isEmpty()) throw IllegalStateException("no messages around seq=$seq (errCode=${page.errCode})")
            // Raising the window revision makes older and newer page loads started on the old
            // window discard their result.
            historyWindowRevision.incrementAndGet()
            // The window replaces the whole list. Rows are filtered, stamped and named, and hidden
            // notifications and already-burned rows are dropped.
            _messages.value = admitHistoryRows(page.messages).mapNotNull { row ->
                val display = processMessageDisplayInfo(applyBurnReadTime(row, explicitTime = row.readStamp))
                display.takeUnless { MessageType.isHiddenInternalNotification(it.contentType) || isBurnExpiredNow(it) }
            }
            // Both cursors start from the window's cursor, so paging in either direction continues
            // from it.
            paginationCursor = page.cursor
            newerAnchor = page.cursor
            middleWindowAnchorSeq = seq
            // A middle window is open at both ends. Setting hasReachedNewest false turns
            // loadNewerMessages on.
            hasReachedOldest = false
            _hasReachedNewest.value = false
            // The target goes before the list: the list's commit then scrolls to it.
            _unreadJumpTargetSeq.value = seq
            formatAndEmitMessages()
            startBurnTimerIfNeeded()
            _loadingState.value = LoadingState.Success
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            Timber.e(e, "load around seq=$seq failed")
            TargetPageLoadingErrorSetter(this)()
            // Besides the error state, UnreadJumpFailed lets the fragment tell the user the jump
            // failed.
            _chatRoomEvent.tryEmit(ChatRoomEvent.UnreadJumpFailed)
        }
    }

    /** Resolves the conversation id (when not given) and starts the room's observers. */
    fun initializeConversationObservers() {
        // Every call takes a new revision and passes it along with its own lookup.
        val revision = conversationInitializationRevision.incrementAndGet()
        // The lookup runs only when no id was given, on the IO dispatcher. A failing lookup gives
        // null.
        val deferred = if (roomConversationId.isBlank()) {
            viewModelScope.async(ioDispatcher) {
                runCatching { messageRepository.getConversationID(roomSessionId, roomGroupId) }.getOrNull()
            }
        } else {
            null
        }
        viewModelScope.launch {
            // Runs with this call's revision and the history session bound at this moment.
            InitializeConversationObservers(deferred, this@BaseChatViewModel, revision, historySession)(this)
        }
    }

    /** Realtime streams of this conversation. */
    fun startMessageObservers() {
        // Cancelling the previous job stops all of its child collectors, so a second call does not
        // handle each event twice.
        observersJob?.cancel()
        observersJob = viewModelScope.launch {
            // The new-messages stream is bound to the id at launch time. A changed id needs
            // another call.
            launch { messageRepository.observeNewMessages(conversationID).collect(NewMessagesCollector(this@BaseChatViewModel)) }
            launch { messageRepository.observeRevokedMessages().collect(RevokedMessagesCollector(this@BaseChatViewModel)) }
            launch { messageRepository.observeReadReceipts().collect(ReadReceiptsCollector(this@BaseChatViewModel)) }
            launch { conversationRepository.getMessagesClearedFlow().collect(MessagesClearedCollector(this@BaseChatViewModel)) }
            launch {
                messageRepository.observeDeletedMessages().collect { id ->
                    deletedMessageIds.add(id)
                    if (_messages.value.any { it.clientMsgID == id }) {
                        _messages.update { list -> list.filterNot { it.clientMsgID == id } }
                        formatAndEmitMessages()
                    }
                }
            }
            launch {
                // Every invalidation of this conversation starts a reconcile and a recovery
                // request.
                messageRepository.observeRoomInvalidation(conversationID).collect { requestRoomReconcile() }
            }
            launch { conversationRepository.getTotalUnreadCount().collect(UnreadCountCollector(this@BaseChatViewModel)) }
        }
    }

    /** Applied on the main thread once the conversation id is known. */
    fun refreshConversationObservers() {
        // Order: watch history, clear the new flag, then replay a deferred first load.
        refreshHistoryWatch()
        // The chat is open: its row loses the new flag and an unread mark set from the list.
        clearConversationNewFlagIfNeeded()
        // Only when initMessagesData ran before the id was known.
        if (historyInitialLoadTarget != null) {
            initMessagesData(historyInitialLoadTarget ?: 0L)
        }
    }

    fun refreshHistoryWatch() {
        val id = conversationID
        if (id.isBlank()) return
        viewModelScope.launch {
            runCatching {
                // Synchronizes this id. One-to-one rooms with a peer also watch the private
                // conversation under the peer's id. A failure is only logged.
                conversationHistoryRepository.synchronize(listOf(id))
                if (!isGroupChat() && roomSessionId > 0L) {
                    conversationHistoryRepository.watchPrivateConversation(id, roomSessionId.toString())
                }
            }.onFailure { Timber.w(it, "history watch failed for $id") }
        }
    }

    /** After the first page: keep recovery going from the newest seq that was loaded. */
    fun startFirstScreenContinuation(page: MessagePage) {
        val newest = page.messages.maxOfOrNull { it.seq } ?: 0L
        // Seeds only after a successful page with a positive seq. For example, seqs 40 to 60 seed
        // 60, and an empty or failed page seeds nothing.
        if (page.errCode == 0 && newest > 0L) {
            historyRecovery.seed(newest)
        }
    }

    // ── Paging ───────────────────────────────────────────────────

    private var olderJob: Job? = null
    private var newerJob: Job? = null

    /** Loads the next older page; nothing while one is running or the oldest end was reached. */
    fun loadOlderMessages() {
        // Returns at once at the oldest end, while an older load runs, or without an id.
        if (hasReachedOldest || olderJob?.isActive == true || conversationID.isBlank()) return
        // Window revision at the start. A page that arrives after the window changed is thrown
        // away.
        val windowRevision = historyWindowRevision.get()
        olderJob = viewModelScope.launch {
            try {
                val page = LoadOlderMessagesPage(this@BaseChatViewModel, paginationCursor)()
                if (windowRevision != historyWindowRevision.get()) return@launch
                val existing = _messages.value.mapTo(HashSet()) { it.clientMsgID }
                // Skips rows already shown and rows at or below the clear floor. With floor 100,
                // seq 100 is dropped and seq 101 is kept.
                val older = admitHistoryRows(page.messages).mapNotNull { row ->
                    if (row.clientMsgID in existing || (row.seq > 0L && row.seq <= historyRecoveryClearFloor)) return@mapNotNull null
                    processMessageDisplayInfo(applyBurnReadTime(row, explicitTime = row.readStamp))
                        .takeUnless { MessageType.isHiddenInternalNotification(it.contentType) || isBurnExpiredNow(it) }
                }
                // Older rows go in front of the existing ones.
                _messages.update { older + it }
                // After an error the cursor and end flag stay as they were, so the next call asks
                // again from the same place.
                if (page.errCode == 0) {
                    paginationCursor = page.cursor
                    hasReachedOldest = page.isEnd
                }
                formatAndEmitMessages()
                startBurnTimerIfNeeded()
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                Timber.e(e, "load older failed")
                PagingLoadingErrorSetter(this@BaseChatViewModel)()
            }
        }
    }

    /** Loads the next newer page while the list is away from the newest end. */
    fun loadNewerMessages() {
        // Returns at once at the newest end, while a newer load runs, or without an id.
        if (_hasReachedNewest.value || newerJob?.isActive == true || conversationID.isBlank()) return
        val windowRevision = historyWindowRevision.get()
        newerJob = viewModelScope.launch {
            try {
                val page = LoadNewerMessagesPage(this@BaseChatViewModel)()
                if (windowRevision != historyWindowRevision.get()) return@launch
                val existing = _messages.value.mapTo(HashSet()) { it.clientMsgID }
                val newer = admitHistoryRows(page.messages).mapNotNull { row ->
                    if (row.clientMsgID in existing) return@mapNotNull null
                    processMessageDisplayInfo(applyBurnReadTime(row, explicitTime = row.readStamp))
                        .takeUnless { MessageType.isHiddenInternalNotification(it.contentType) || isBurnExpiredNow(it) }
                }
                // Newer rows are appended after the existing ones.
                _messages.update { it + newer }
                if (page.errCode == 0) {
                    newerAnchor = page.cursor
                    // At the newest end, own sends missing from the pages are merged back in time
                    // order.
                    if (page.isEnd) {
                        _hasReachedNewest.value = true
                        _messages.value = mergeLocalSends(_messages.value)
                    }
                }
                formatAndEmitMessages()
                startBurnTimerIfNeeded()
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                Timber.e(e, "load newer failed")
                PagingLoadingErrorSetter(this@BaseChatViewModel)()
            }
        }
    }

    /** Drops the middle window and loads the newest page again. */
    fun reloadToLatest() {
        // Raising the jump revision makes a window read still in flight drop its result.
        jumpRequestRevision.incrementAndGet()
        resetJumpTarget()
        _loadingState.value = LoadingState.Loading
        viewModelScope.launch {
            try {
                val page = MessagePageLoader(this@BaseChatViewModel)()
                ReloadToLatestLoaded(this@BaseChatViewModel, page)()
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                Timber.e(e, "reload to latest failed")
                ReloadToLatestError(this@BaseChatViewModel)()
            }
        }
    }

    internal suspend fun readAroundWindow(seq: Long, revision: Long, clientMsgID: String): MessagePage? {
        val page = loadAroundWindow(seq)
        // A newer jump request makes this window stale.
        return page.takeIf { revision == jumpRequestRevision.get() }
    }

    private suspend fun readRecoveryPage(cursor: Any?): RecoveryMessagePage? {
        // Recovery has nothing to read until the id is known.
        if (conversationID.isBlank()) return null
        return RecoveryMessagesLoader(this)(cursor)
    }

    /** The quick-jump button: the first unread message, loaded with the messages around it when not in the list. */
    fun jumpToFirstUnread() {
        // The button hides as soon as it is used.
        _unreadQuickJumpState.value = null
        // If the first unread row is already in the list, the list only scrolls. Otherwise the
        // window around it loads under a new jump revision.
        if (getMessagePosition(firstUnreadSeq) >= 0) {
            _unreadJumpTargetSeq.value = firstUnreadSeq
        } else {
            val revision = jumpRequestRevision.incrementAndGet()
            viewModelScope.launch { loadAroundTarget(firstUnreadSeq, revision) }
        }
    }

    fun jumpToMessageByClientMsgID(clientMsgID: String, seq: Long?) {
        // A row already in the list is scrolled to directly. Otherwise JumpToMessageByClientMsgId
        // loads it, with seq as an optional hint.
        val position = getMessagePositionByClientMsgID(clientMsgID)
        if (position >= 0) {
            publishClientJumpTarget(clientMsgID)
            return
        }
        val revision = jumpRequestRevision.incrementAndGet()
        viewModelScope.launch { JumpToMessageByClientMsgId(revision, this@BaseChatViewModel, seq, clientMsgID)(this) }
    }

    fun publishClientJumpTarget(clientMsgID: String) {
        _targetClientMsgID.value = clientMsgID
    }

    fun resetJumpTarget() {
        // Clears both targets and the window anchor. unreadJumpTargetSeq is left as it is.
        _targetMsgId.value = null
        _targetClientMsgID.value = null
        middleWindowAnchorSeq = null
    }

    /** The seq target was scrolled to; it is not applied again. */
    fun consumeSeqJumpTarget(msgId: Long) {
        // Clears the seq target only if it matches. For example, target 120 consumed with 120
        // becomes null, but consumed with 80 it stays 120. The unread target is always cleared.
        if (_targetMsgId.value == msgId) _targetMsgId.value = null
        _unreadJumpTargetSeq.value = null
    }

    /**
     * Positions index the adapter list, so date separators count too. -1 means not shown.
     */
    fun getMessagePositionByClientMsgID(clientMsgID: String): Int =
        _messagesFlow.value.indexOfFirst { (it as? ChatListItem.MessageItem)?.message?.clientMsgID == clientMsgID }

    fun getMessagePosition(seq: Long): Int =
        _messagesFlow.value.indexOfFirst { (it as? ChatListItem.MessageItem)?.message?.seq == seq }

    fun applyDeferredBurnReadOnResume() {
        // Marks the room as shown, so readAllMessages stops deferring.
        isChatVisible = true
        val now = nowProvider()
        var changed = false
        _messages.update { list ->
            list.map { msg ->
                if (msg.shouldStartBurnCountdownOnRead()) {
                    changed = true
                    applyBurnReadTime(msg, fallbackTime = now)
                } else {
                    msg
                }
            }
        }
        // The list is redrawn and the timer rescheduled only when a row changed.
        if (changed) {
            formatAndEmitMessages()
            startBurnTimerIfNeeded()
        }
    }

    fun retryHistoryRecovery() {
        // The epoch is read again before recovery resumes and is asked for a round.
        historyRecoveryEpoch = VChatCore.openIMClientManager.getSessionEpoch().value
        historyRecovery.resume()
        historyRecovery.request()
    }

    fun pauseHistoryRecovery() {
        // Marks the room as hidden, so readAllMessages defers to pendingMarkAsRead.
        isChatVisible = false
        historyRecovery.pause()
    }

    fun reportHistoryRecoveryGaveUp(errCode: Int?) {
        Timber.w("history recovery gave up for $conversationID (errCode=$errCode)")
        // A later reconcile round reads the room again.
        viewModelScope.launch { ReconcileRoomRetry(RECONCILE_RETRY_DELAY_MS, this@BaseChatViewModel)() }
    }

    /** Reads the room again after an invalidation: pending sends and recovery. */
    fun requestRoomReconcile() {
        viewModelScope.launch {
            // The pending-message reconcile runs in its own coroutine, while the recovery request
            // is made at once.
            ReconcilePendingMessagesLoop(this@BaseChatViewModel)()
        }
        historyRecovery.request()
    }

    fun reduceRoomClose(event: ExitEvent) {
        // Only the first exit event closes the room. Later ones are ignored.
        if (!tryClaimRoomClose()) return
        // Each exit reason maps to the room event of the same name.
        val roomEvent = when (event) {
            ExitEvent.LeftGroup -> ChatRoomEvent.LeftGroup
            ExitEvent.GroupDismissed -> ChatRoomEvent.GroupDismissed
            ExitEvent.RemovedFromGroup -> ChatRoomEvent.RemovedFromGroup
            ExitEvent.RemoteConversationDeleted -> ChatRoomEvent.RemoteConversationDeleted
        }
        _chatRoomEvent.tryEmit(roomEvent)
    }

    // ── Rows ─────────────────────────────────────────────────────

    /** History rows that may be shown: not deleted, not removed, still readable. */
    fun admitHistoryRows(rows: List<ChatMessageEntity>): List<ChatMessageEntity> =
        rows.filter { row ->
            row.clientMsgID !in removedSendIds && !isDeletedMessage(row.clientMsgID) && historyReadable(row)
        }

    /** Adds own sends that the page does not contain yet, in time order. */
    fun mergeLocalSends(rows: List<ChatMessageEntity>): List<ChatMessageEntity> {
        // Pending sends are local sends that are neither in the given rows nor removed. For
        // example, rows at times 10 and 30 plus a pending send at 20 give 10, 20, 30.
        val ids = rows.mapTo(HashSet()) { it.clientMsgID }
        val pending = localSendMessages.values.filter { it.clientMsgID !in ids && it.clientMsgID !in removedSendIds }
        // The original list comes back unchanged when nothing is pending.
        if (pending.isEmpty()) return rows
        return (rows + pending).sortedBy { it.sendTime }
    }

    /**
     * Checks the session's deletions in the repository as well as this room's own set.
     */
    fun isDeletedMessage(clientMsgID: String): Boolean =
        clientMsgID in deletedMessageIds || messageRepository.isDeletedInSession(clientMsgID)

    /** Names of senders and mentions for display; group rows take the member's group name. */
    fun processMessageDisplayInfo(entity: ChatMessageEntity): ChatMessageEntity {
        // Own rows, one-to-one rows and rows from senders missing in the member map come back
        // unchanged.
        if (!isGroupChat() || entity.isSelfMessage) return entity
        val member = _groupMembersMap.value[entity.sendID] ?: return entity
        // A non-blank group member name wins. Otherwise the user nickname is used; a blank group
        // name with nickname "A" gives "A".
        val name = member.groupMemberName?.takeIf { it.isNotBlank() } ?: member.userNickName
        // The role is always copied from the member. The nickname changes only when a different
        // non-blank name exists.
        return if (name.isNullOrBlank() || name == entity.senderNickname) {
            entity.copy(senderRole = member.role)
        } else {
            entity.copy(senderNickname = name, senderRole = member.role)
        }
    }

    fun processMessages(list: List<ChatMessageEntity>): List<ChatMessageEntity> = list.map(::processMessageDisplayInfo)

    /** Builds the adapter list: messages in time order with a date separator per day. */
    fun formatAndEmitMessages() {
        // Sorted by send time, with seq breaking ties. Rows deleted since they were admitted are
        // left out.
        val rows = _messages.value
            .filter { it.clientMsgID !in deletedMessageIds }
            .sortedWith(compareBy<ChatMessageEntity> { it.sendTime }.thenBy { it.seq })
        // The extra capacity leaves room for a few date separators without growing the list.
        val items = ArrayList<ChatListItem>(rows.size + 8)
        // -1 is not a day from dayOf for any time at or after the epoch, so a separator always
        // comes before the first row.
        var lastDay = -1L
        for (row in rows) {
            val day = dayOf(row.sendTime)
            // For example, rows on days 19000, 19000 and 19001 give separator, row, row,
            // separator, row.
            if (day != lastDay) {
                items += ChatListItem.DateSeparator(row.sendTime)
                lastDay = day
            }
            items += ChatListItem.MessageItem(row)
        }
        _messagesFlow.value = items
        // Pending name cards are looked at after every rebuild.
        resolvePendingCards()
    }

    private fun dayOf(time: Long): Long {
        // The device zone's offset at that moment, so days follow local midnight.
        val offset = java.util.TimeZone.getDefault().getOffset(time)
        // For example, an offset of 3_600_000 and a time of 82_800_000 give 86_400_000 / DAY_MS =
        // day 1, not day 0.
        return (time + offset) / DAY_MS
    }

    // ── Burn after reading ───────────────────────────────────────

    /**
     * Records the read time of a burn message: [explicitTime] is a time the SDK reported,
     * [fallbackTime] a local start used until one is reported (see [BurnStampComputer]).
     */
    fun applyBurnReadTime(entity: ChatMessageEntity, explicitTime: Long = 0L, fallbackTime: Long = 0L): ChatMessageEntity {
        // Rows that do not burn after reading are returned as they are.
        if (!entity.shouldBurnAfterRead()) return entity
        // compute runs atomically for this client id. A null result leaves the row without a
        // stamp.
        val stamp = burnReadTimes.compute(entity.clientMsgID, BurnStampComputer(explicitTime, fallbackTime, entity))
            ?: return entity
        // A copy is made only when the stamp differs, so unchanged rows keep their identity.
        return if (stamp.time == entity.readStamp) entity else entity.copy(readStamp = stamp.time)
    }

    /**
     * A row with readStamp 0 has not started counting down and is never expired.
     */
    fun isBurnExpiredNow(entity: ChatMessageEntity): Boolean =
        entity.shouldBurnAfterRead() && entity.readStamp > 0L && entity.getBurnRemainingTime(nowProvider()) <= 0L

    /** One timer for the next burn message to expire; it removes expired rows and restarts. */
    fun startBurnTimerIfNeeded() {
        val now = nowProvider()
        // The smallest remaining time among read burn rows. With none, the method returns and the
        // current timer, if any, keeps running.
        val next = _messages.value
            .filter { it.shouldBurnAfterRead() && it.readStamp > 0L }
            .minOfOrNull { it.getBurnRemainingTime(now) } ?: return
        // Only one timer exists. A new schedule replaces the old one.
        burnTimerJob?.cancel()
        burnTimerJob = viewModelScope.launch {
            // For example, 3_000 ms remaining fires at 3_050 ms. An overdue row is clamped to 0
            // and fires after 50 ms.
            delay(next.coerceAtLeast(0L) + 50L)
            val expired = _messages.value.filter { isBurnExpiredNow(it) }.map { it.clientMsgID }.toSet()
            if (expired.isNotEmpty()) {
                // Expired ids go into removedSendIds so pages do not admit them again, and out of
                // localSendMessages so mergeLocalSends does not restore them.
                removedSendIds.addAll(expired)
                expired.forEach { localSendMessages.remove(it) }
                _messages.update { list -> list.filterNot { it.clientMsgID in expired } }
                formatAndEmitMessages()
            }
            // Schedules the next expiry while the job is still active.
            if (isActive) startBurnTimerIfNeeded()
        }
    }

    /** Asks the SDK for read times of shown burn messages that have none confirmed yet. */
    fun refreshBurnReadTimes() {
        // A second call while a round runs returns at once.
        if (!refreshingBurnReadTimes.compareAndSet(false, true)) return
        // Only shown burn rows without a confirmed stamp are asked about.
        val ids = _messages.value.filter { it.shouldBurnAfterRead() && burnReadTimes[it.clientMsgID]?.confirmed != true }
            .map { it.clientMsgID }
        // With nothing to ask, the flag is reset here so the next call can run.
        if (ids.isEmpty()) {
            refreshingBurnReadTimes.set(false)
            return
        }
        val manager = VChatCore.openIMClientManager
        viewModelScope.launch {
            // The session epoch is taken when the task starts and passed in with the ids.
            RefreshBurnReadTimesTask(manager, this@BaseChatViewModel, ids, manager.getSessionEpoch().value)()
        }
    }

    // ── Read state ───────────────────────────────────────────────

    private val pendingMarkAsRead = AtomicBoolean(false)

    fun readAllMessages() {
        if (conversationID.isBlank()) return
        // While the room is hidden the request is stored, and flushPendingMarkAsRead sends it
        // later.
        if (!isChatVisible) {
            pendingMarkAsRead.set(true)
            return
        }
        // Runs on the IO dispatcher. A failure is only logged.
        viewModelScope.launch(ioDispatcher) {
            runCatching { messageRepository.markAsRead(conversationID) }
                .onFailure { Timber.w(it, "markAsRead failed") }
        }
    }

    fun markMessagesAsRead(message: ChatMessageEntity) {
        // Only another user's unread message triggers marking the whole conversation as read.
        if (!message.isSelfMessage && !message.isRead) readAllMessages()
    }

    fun flushPendingMarkAsRead() {
        // compareAndSet sends a stored request once and clears it.
        if (pendingMarkAsRead.compareAndSet(true, false)) readAllMessages()
    }

    fun updateLastReadMsgId() {
        PendingMarkAsReadFlusher(this)()
    }

    fun resetRealtimeUnread() {
        _unreadRealTimeMessageCount.value = 0
    }

    fun clearConversationNewFlagIfNeeded() {
        if (conversationID.isBlank()) return
        viewModelScope.launch(ioDispatcher) {
            // Runs on the IO dispatcher, and a failure is ignored.
            runCatching { conversationRepository.clearConversationNewFlag(conversationID) }
        }
    }

    /** Drops rows deleted on another device while the room was away. */
    fun checkDeletedMessages() {
        viewModelScope.launch {
            // A loaded row counts as removed if isRemovedInWindow or checkDeleted says so.
            val removed = _messages.value.map { it.clientMsgID }.filter { isRemovedInWindow(it) || checkDeleted(it) }
            if (removed.isNotEmpty()) {
                // Recorded in deletedMessageIds, so later pages leave these rows out too.
                deletedMessageIds.addAll(removed)
                _messages.update { list -> list.filterNot { it.clientMsgID in removed } }
                formatAndEmitMessages()
            }
        }
    }

    fun refreshMessagesIfNeeded() {
        // Recovery runs only at the newest end and when no load is in progress. Burn stamps are
        // refreshed in every case.
        if (_hasReachedNewest.value && _loadingState.value != LoadingState.Loading) {
            historyRecovery.request()
        }
        refreshBurnReadTimes()
    }

    // ── Group ────────────────────────────────────────────────────

    fun updateGroupInfo() {
        if (!isGroupChat()) return
        viewModelScope.launch {
            // A failed detail read keeps the previous group info and is only logged.
            runCatching { groupListRepository.getGroupDetail(roomGroupId) }
                .onSuccess { detail -> _groupInfo.value = detail }
                .onFailure { Timber.w(it, "group detail failed for $roomGroupId") }
            // Members reload whether or not the detail read worked.
            loadGroupMembers(null, keepRetries = false)
        }
    }

    private fun loadGroupMembers(members: List<GroupUser>?, keepRetries: Boolean) {
        // Each load takes the next generation and a reload token before starting.
        val generation = ++memberLoadGeneration
        val token = membershipReload.beginLoad(keepRetries)
        memberNames.beginMembershipLoad()
        // A member load still running is cancelled, so only the newest one writes.
        memberLoadJob?.cancel()
        memberLoadJob = viewModelScope.launch {
            // The refresh key is taken when the load starts, so a load started under another
            // session or user can be told apart.
            LoadGroupMembersFromOpenIM(members, this@BaseChatViewModel, groupRefreshKey(), generation, token)()
        }
    }

    internal fun fetchGroupsInfo(callback: OnBase<List<GroupInfo>>) = FetchRoomGroupsInfo(this)(callback)

    /** End of the own new-member cooldown, from the join time and the group's cooldown length. */
    fun cooldownEndsAt(self: GroupUser?, info: GroupInfo): Long {
        // Exempt members, admins, owners and an unknown own member have no cooldown, shown as 0.
        if (self == null || self.newMemberCooldownExempt || self.isAdmin || self.isOwner) return 0L
        val seconds = info.newMemberCooldownSeconds.toLong()
        if (seconds <= 0L) return 0L
        // For example, a join time of 1_000_000 ms and 60 s give an end of 1_060_000 ms.
        return self.joinTimeMillis + seconds * 1000L
    }

    fun cooldownRemainingMs(): Long {
        val end = _groupBanState.value.cooldownEndsAtMs
        if (end <= 0L) return 0L
        // Uses server time once the clock is synced, and nowProvider before that.
        val now = if (cooldownClockSynced) newMemberCooldownRepository.serverNowMs() else nowProvider()
        // Clamped, so an end that has passed gives 0, never a negative value.
        return (end - now).coerceAtLeast(0L)
    }

    fun syncCooldownClock() {
        viewModelScope.launch {
            // A failed sync is swallowed and leaves cooldownClockSynced as it was.
            runCatching { syncCooldownClock(newMemberCooldownRepository, this@BaseChatViewModel) }
        }
    }

    /** Text of the announcement the user closed in this room; a new text shows again. */
    private var readAnnouncementText: String? = null

    fun updateAnnouncementFromGroupInfo(notification: String?) {
        // For example, the closed text "a" followed by the notification "a" stays read, while "b"
        // shows again. A null notification is never read.
        _announcementState.value = AnnouncementState(notification, notification != null && notification == readAnnouncementText)
    }

    fun readAnnounce() {
        // Without an announcement state there is nothing to close.
        val state = _announcementState.value ?: return
        readAnnouncementText = state.text
        _announcementState.value = state.copy(read = true)
    }

    /**
     * A mute refresh reloads group detail and members.
     */
    fun refreshMuteStatus() = updateGroupInfo()

    fun banGroupUser(userId: Long, needDelete: Boolean) {
        viewModelScope.launch { BanGroupUserAction(needDelete, this@BaseChatViewModel, userId).run() }
    }

    fun kickOutGroup(userId: String) {
        viewModelScope.launch {
            try {
                // Success or a mapped SDK error is emitted. Group info reloads in both cases.
                groupListRepository.kickGroupMember(roomGroupId, userId)
                _kickOutGroupStatus.emit(DataResult.SuccessResult(Unit))
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                val uiError = e.toAppErrorFromSource(ErrSource.OPENIM_SDK)
                _kickOutGroupStatus.emit(DataResult.ErrorResult(message = uiError.errMsg, errCode = uiError.errCode, source = uiError.source, uiError = uiError))
            }
            updateGroupInfo()
        }
    }

    fun addGroup(groupId: Long, isNeedApply: Boolean, inviteUserId: Long) {
        viewModelScope.launch { AddGroupAction(groupId, isNeedApply, inviteUserId, this@BaseChatViewModel).run() }
    }

    // ── Friend ───────────────────────────────────────────────────

    internal val friendRepository: IFriendRepository get() = contactRepository

    fun getFriendInfo(userId: Long) {
        viewModelScope.launch {
            // A failed last-online read does not stop the user type read that follows.
            runCatching { fetchFriendLastOnline(this@BaseChatViewModel, userId.toString()) }
            // A missing user and a failed call both leave the default type 0.
            _peerUserType.value = fetchUsersInfo(userId.toString()).getOrNull()?.firstOrNull()?.userType ?: 0
        }
    }

    fun setHotelInfo(info: String?) {
        hotelInfo = info
    }

    /** Keeps the session's translation flags, which the room changes in place, as the room's session info. */
    fun setTranslateOn(session: MessageSessionEntity) {
        _messageSessionInfo.value = session
    }

    fun setMessageListTranslationEnabled(enabled: Boolean) {
        translationEnabled = enabled
    }

    // ── Mentions ─────────────────────────────────────────────────

    fun mentionNickname(openIMUserID: String): String? =
        resolvedMentionGroupNames[openIMUserID] ?: resolvedMentionUserNames[openIMUserID]
            ?: mentionFriends[openIMUserID]?.nickname

    /** Fetches nicknames of users a draft mentions that no local source names. */
    fun resolveMentionNames(openIMUserIDs: List<String>) {
        val now = nowProvider()
        // Drops blank ids, ids still waiting for a retry, and duplicates. For example, an id with
        // retry-after 40_000 is asked again from now 40_000 on.
        val ids = openIMUserIDs.filter { it.isNotBlank() && (mentionRetryAfter[it] ?: 0L) <= now }.distinct()
        if (ids.isEmpty()) return
        // The generation is taken before the network call and checked under the lock afterwards.
        val generation = mentionNameGeneration
        viewModelScope.launch {
            val names = runCatching { contactRepository.getUserNicknames(ids) }.getOrNull()
            synchronized(mentionNameLock) {
                if (generation != mentionNameGeneration) return@launch
                if (names == null) {
                    // A failed lookup backs off each id for MENTION_RETRY_MS. For example, now
                    // 10_000 allows the next try at 40_000.
                    ids.forEach { mentionRetryAfter[it] = now + MENTION_RETRY_MS }
                    return@launch
                }
                // New names are merged in, replacing older names for the same ids.
                resolvedMentionUserNames = resolvedMentionUserNames + names
            }
            // Redrawn outside the lock, and only after a successful lookup.
            formatAndEmitMessages()
        }
    }

    // ── Sending ──────────────────────────────────────────────────

    fun sendClockMs(): Long {
        val now = nowProvider()
        // Strictly rising. For example, a previous value of 1000 with now 1000 gives 1001, and
        // with now 999 gives 1002 on the next call.
        return lastSendClock.updateAndGet { prev -> if (now > prev) now else prev + 1 }
    }

    /** Shows [message] at once as a pending row, sends it, and replaces the row with the result. */
    suspend fun sendWithPending(message: Message): Boolean {
        // The pending row gets status 1 and a time from sendClockMs, so rapid sends keep their
        // order.
        val pending = MessageMapper.toEntity(message, ownerId, conversationID)
            .copy(status = 1, sendTime = sendClockMs())
        val id = pending.clientMsgID
        activeSendIds.add(id)
        localSendMessages[id] = pending
        // The row is added only if it is not already in the list.
        _messages.update { list -> if (list.any { it.clientMsgID == id }) list else list + pending }
        formatAndEmitMessages()
        return try {
            val sent = withContext(ioDispatcher) {
                // The send runs on the IO dispatcher with recipient and group ids chosen by room
                // type.
                messageRepository.sendPreparedMessage(message, conversationID, recvID(), groupID())
            }
            // A null result marks the row failed without a send error event.
            if (sent != null) {
                replaceSentMessage(sent)
                true
            } else {
                markLocalSendFailure(id)
                false
            }
        } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            Timber.e(e, "send failed cid=$id")
            markLocalSendFailure(id)
            emitSendError(e)
            false
        } finally {
            // The id leaves activeSendIds on success, failure and cancellation alike.
            activeSendIds.remove(id)
        }
    }

    /**
     * Exactly one of the two is non-empty: the peer for one-to-one rooms and the group for group
     * rooms.
     */
    private fun recvID(): String = if (isGroupChat()) "" else roomSessionId.toString()
    private fun groupID(): String = if (isGroupChat()) roomGroupId.toString() else ""

    private suspend fun emitSendError(e: Throwable) {
        // The error is mapped as an OpenIM SDK error before its code picks the event.
        val uiError = e.toAppErrorFromSource(ErrSource.OPENIM_SDK)
        // Codes as ErrorMessageResolver names them.
        when (uiError.errCode) {
            1420, 1421 -> _sendErrorEvent.emit(SendErrorEvent.RateLimited(uiError))
            IBusinessAccountRepository.ERR_ORGANIZATION_FILE_SIZE_LIMIT -> _sendErrorEvent.emit(SendErrorEvent.QuotaExceeded(uiError))
            1408, 10213 -> _sendErrorEvent.emit(SendErrorEvent.Consumed)
            10100 -> _sendErrorEvent.emit(SendErrorEvent.Refunded)
            1302 -> _sendErrorEvent.emit(SendErrorEvent.Available)
            1303 -> _sendErrorEvent.emit(SendErrorEvent.Unknown)
            1306 -> _sendErrorEvent.emit(SendErrorEvent.Unlimited)
            else -> _sendNetworkErrorEvent.emit(uiError)
        }
    }

    fun replaceSentMessage(sent: ChatMessageEntity) {
        val id = sent.clientMsgID
        // A send removed in the meantime (burned, deleted or departed) is not put back.
        if (id in removedSendIds) return
        val shown = processMessageDisplayInfo(applyBurnReadTime(sent, explicitTime = sent.readStamp))
        // The local map keeps the sent version for mergeLocalSends.
        localSendMessages[id] = shown
        // The sent row replaces the pending row, or is appended if the pending row is gone.
        _messages.update { list ->
            if (list.any { it.clientMsgID == id }) list.map { if (it.clientMsgID == id) shown else it } else list + shown
        }
        formatAndEmitMessages()
    }

    private fun markLocalSendFailure(clientMsgID: String) {
        // computeIfPresent marks only a send still tracked. The list row with the same id gets the
        // same mark.
        localSendMessages.computeIfPresent(clientMsgID, MarkLocalSendFailure)
        _messages.update { list -> list.map { if (it.clientMsgID == clientMsgID) MarkLocalSendFailure(clientMsgID, it) else it } }
        formatAndEmitMessages()
    }

    fun markMessageAsFailed(clientMsgID: String, rateLimit: MessageRateLimitData?) {
        // Without rate-limit data the mark uses a default MessageRateLimitData.
        val mark = MarkMessageAsFailed(rateLimit ?: MessageRateLimitData())
        localSendMessages.computeIfPresent(clientMsgID, mark)
        _messages.update { list -> list.map { if (it.clientMsgID == clientMsgID) mark(clientMsgID, it) else it } }
        formatAndEmitMessages()
    }

    private fun sdkAtUsers(atUsers: List<AtUserInfoData>): List<AtUserInfo> =
        atUsers.map { info -> AtUserInfo().apply { atUserID = info.atUserID; groupNickname = info.groupNickname } }

    fun sendTextMessage(text: String, atUserIds: List<String>, atUsers: List<AtUserInfoData>) {
        viewModelScope.launch {
            val manager = OpenIMClient.getInstance().messageManager
            // An at-message is built only when ids are given. Otherwise atUsers is ignored.
            val message = if (atUserIds.isEmpty()) {
                manager.createTextMessage(text)
            } else {
                manager.createTextAtMessage(text, atUserIds, sdkAtUsers(atUsers), null)
            }
            sendWithPending(message)
        }
    }

    suspend fun sendQuoteMessage(
        text: String,
        quoteId: String,
        atUserIds: List<String>,
        atUsers: List<AtUserInfoData>,
        quoted: Message?,
        accepted: () -> Boolean,
    ): Boolean {
        // Uses the message passed in, else a remote lookup. If both fail, QuotedMessageUnavailable
        // is emitted and false is returned.
        val source = quoted ?: getQuoteOpenIMMessage(quoteId, forceRemote = true) ?: run {
            _chatRoomEvent.emit(ChatRoomEvent.QuotedMessageUnavailable)
            return false
        }
        // The clear revision is read before the pending message is built, and handed on with it.
        val revision = _historyClearRevision.value
        val pending = sendQuoteMessagePending(atUserIds, OpenIMClient.getInstance().messageManager, text, source, sdkAtUsers(atUsers))
        // If accepted() says no, nothing is sent and false is returned, even though the pending
        // message was already built.
        if (!accepted()) return false
        sendQuoteMessage(this, revision, source, quoteId, pending)
        return true
    }

    fun sendEmojiMessage(index: Int, data: String) {
        viewModelScope.launch { sendEmojiMessage(this@BaseChatViewModel, index, data) }
    }

    fun sendCardMessage(userId: String, nickname: String, faceUrl: String, virtualId: String) {
        viewModelScope.launch { sendCardMessage(this@BaseChatViewModel, userId, nickname, faceUrl, virtualId) }
    }

    private suspend fun sendMedia(
        create: () -> Message,
        quoteId: String,
        source: Message?,
        accepted: () -> Boolean,
    ): Boolean {
        val revision = _historyClearRevision.value
        // The pending media message is built on the IO dispatcher.
        val pending = withContext(ioDispatcher) { sendMediaMessagePending(create) }
        if (!accepted()) return false
        sendMediaMessage(this, revision, source, quoteId, pending)
        return true
    }

    suspend fun sendImageMessage(path: String, quoteId: String, source: Message?, accepted: () -> Boolean): Boolean =
        sendMedia(ImageMessageClock(path), quoteId, source, accepted)

    suspend fun sendVideoMessage(
        path: String,
        durationMs: Long,
        thumbnailPath: String,
        quoteId: String,
        source: Message?,
        accepted: () -> Boolean,
    ): Boolean = sendMedia(VideoMessageClock(path, durationMs, thumbnailPath), quoteId, source, accepted)

    suspend fun sendFileMessage(path: String, fileName: String, quoteId: String, source: Message?, accepted: () -> Boolean): Boolean =
        sendMedia(FileMessageClock(path, fileName), quoteId, source, accepted)

    suspend fun sendAudioMessage(path: String, duration: Long, quoteId: String, source: Message?, accepted: () -> Boolean): Boolean =
        sendMedia(AudioMessageClock(path, duration), quoteId, source, accepted)

    /** Sends the attachment of a quick reply; [onSent] closes the picker. */
    suspend fun sendQuickReplyAttachment(item: QuickReplyItem, onSent: () -> Unit) {
        // A reply without an attachment sends nothing.
        val attachment = item.attachment ?: return
        val message = withContext(ioDispatcher) { QuickReplyAttachmentClock(item, attachment)() }
        // onSent runs only when sendWithPending reports success.
        if (sendWithPending(message)) onSent()
    }

    fun resendMessage(entity: ChatMessageEntity) {
        viewModelScope.launch {
            // Without the native message nothing happens.
            val native = messageRepository.getOpenIMMessage(entity.clientMsgID) as? Message ?: return@launch
            // Cleared from removedSendIds so replaceSentMessage accepts the result. The old row is
            // removed so the new pending row is added.
            removedSendIds.remove(entity.clientMsgID)
            localSendMessages.remove(entity.clientMsgID)
            _messages.update { list -> list.filterNot { it.clientMsgID == entity.clientMsgID } }
            sendWithPending(native)
        }
    }

    // ── Quotes ───────────────────────────────────────────────────

    suspend fun getQuoteOpenIMMessage(clientMsgID: String, fallback: Message?): Message? =
        fallback ?: getQuoteOpenIMMessage(clientMsgID, forceRemote = true)

    suspend fun getQuoteOpenIMMessage(clientMsgID: String, forceRemote: Boolean): Message? {
        // The local copy comes first. A remote lookup happens only when forceRemote is set.
        val local = messageRepository.getOpenIMMessage(clientMsgID) as? Message
        if (local != null || !forceRemote) return local
        return QuoteOpenIMMessageSource(this, clientMsgID)()
    }

    suspend fun loadQuoteMessage(clientMsgID: String): Message? = getQuoteOpenIMMessage(clientMsgID, forceRemote = true)

    /** The quoted row still exists and belongs to this conversation. */
    fun isQuoteSourceUsable(quoted: Message, quotedKey: String): Boolean =
        quoted.clientMsgID == quotedKey && !isDeletedMessage(quotedKey) && quotedKey !in removedSendIds

    // ── Drafts ───────────────────────────────────────────────────

    fun saveDraft(text: String?, mentionJson: String?) {
        viewModelScope.launch(ioDispatcher) {
            // A null text is saved as "". A failure is only logged.
            runCatching { conversationRepository.saveDraft(roomSessionId, roomGroupId, text ?: "", mentionJson) }
                .onFailure { Timber.w(it, "saveDraft failed") }
        }
    }

    fun setPendingTransferDraft(sessionId: Long, draft: QuickReplyItemDraft) {
        pendingTransferDraft = sessionId to draft
    }

    // ── Recall, delete, multi-select ─────────────────────────────

    fun recallMessage(message: ChatMessageEntity) {
        viewModelScope.launch {
            try {
                // A failure is mapped and emitted on recallError.
                messageRepository.revokeMessage(conversationID, message.clientMsgID)
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                _recallError.emit(e.toAppErrorFromSource(ErrSource.OPENIM_SDK))
            }
        }
    }

    fun recallSelectedMessages() {
        // The selection is captured before the launch. Each failed recall is emitted on its own,
        // and multi-select ends after all attempts.
        val selected = selectedMessages
        viewModelScope.launch {
            selected.forEach { msg ->
                try {
                    messageRepository.revokeMessage(conversationID, msg.clientMsgID)
                } catch (e: Exception) {
                    if (e is kotlinx.coroutines.CancellationException) throw e
                    _recallError.emit(e.toAppErrorFromSource(ErrSource.OPENIM_SDK))
                }
            }
            exitMultiSelectMode()
        }
    }

    /** Deletes the selection on this device, or for everyone; false when nothing is selected. */
    fun deleteSelectedMessages(forEveryone: Boolean = false): Boolean {
        val selected = selectedMessages
        // Rows and ids are captured at call time, so selection changes after the call do not
        // affect this delete.
        val ids = _selectedMessageIds.value.toList()
        if (ids.isEmpty()) return false
        viewModelScope.launch {
            if (forEveryone) {
                deleteSelectedMessagesForEveryone(selected, this@BaseChatViewModel, ids)
            } else {
                deleteSelectedMessagesLocally(ids, this@BaseChatViewModel)
            }
        }
        return true
    }

    val currentMessagesSnapshot: List<ChatMessageEntity> get() = _messages.value

    /**
     * Takes the messages of a member who left out of the room after a departed-member cleanup;
     * [fullSnapshotProvider] adds rows that are not loaded in the list.
     */
    fun removeDepartedMemberMessages(sendID: String, fullSnapshotProvider: suspend () -> List<ChatMessageEntity>) {
        viewModelScope.launch {
            // If the snapshot provider fails, only the loaded list is searched. The HashSet
            // removes duplicate ids.
            val rows = runCatching { fullSnapshotProvider() }.getOrDefault(emptyList()) + _messages.value
            val ids = rows.filter { it.sendID == sendID }.mapTo(HashSet()) { it.clientMsgID }
            if (ids.isEmpty()) return@launch
            // The ids go into all three shared sets, so neither pages nor mergeLocalSends bring
            // the rows back.
            deletedMessageIds.addAll(ids)
            removedSendIds.addAll(ids)
            ids.forEach { localSendMessages.remove(it) }
            _messages.update { list -> list.filterNot { it.clientMsgID in ids } }
            // Selected ids of removed rows are dropped from the selection.
            _selectedMessageIds.update { it - ids }
            formatAndEmitMessages()
        }
    }

    /** An add-group error was shown; the status goes back to idle. */
    fun consumeAddGroupError(result: DataResult<*>) {
        // Resets only if the status is still this result, so a newer result is kept.
        if (_addGroupStatus.value == result) _addGroupStatus.value = DataResult.Idle
    }

    /**
     * A session row that says the user left the group closes the room once the server agrees:
     * as dismissed when the group's status reads 2, as left when the group's last message is the
     * user's own quit notice (1504), otherwise as removed.
     */
    suspend fun confirmNotInGroup(session: MessageSessionEntity) {
        if (!isGroupChat() || !session.isNotInGroup) return
        // null or false means the server does not confirm it, and the room stays open.
        val notJoined = groupListRepository.confirmNotJoinedGroup(roomGroupId.toString(), NOT_IN_GROUP_GRACE_MS)
        if (notJoined != true) return
        // A failed status read gives null and falls through to the other cases.
        val status = try { awaitOpenIM<List<GroupInfo>> { cb -> fetchGroupsInfo(cb) }.firstOrNull()?.status } catch (e: Exception) {
            if (e is kotlinx.coroutines.CancellationException) throw e
            null
        }
        // Dismissal is checked first, so a dismissed group closes as dismissed even after the
        // user's own quit.
        reduceRoomClose(when {
            status == 2 -> ExitEvent.GroupDismissed
            session.latestMsgContentType == 1504 && session.latestMsgSendID == ownerId -> ExitEvent.LeftGroup
            else -> ExitEvent.RemovedFromGroup
        })
    }

    fun enterMultiSelectMode(mode: MultiSelectModeState, entity: ChatMessageEntity?) {
        _multiSelectModeState.value = mode
        // The given row, if any, starts as the only selected row.
        _selectedMessageIds.value = entity?.let { setOf(it.clientMsgID) } ?: emptySet()
    }

    fun exitMultiSelectMode() {
        _multiSelectModeState.value = MultiSelectModeState.OFF
        _selectedMessageIds.value = emptySet()
    }

    fun updateMultiSelectMode(enabled: Boolean) {
        // Enabling while already in a mode keeps that mode and the selection.
        if (!enabled) exitMultiSelectMode() else if (!isMultiSelectMode) enterMultiSelectMode(MultiSelectModeState.ALL, null)
    }

    fun toggleMessageSelection(entity: ChatMessageEntity) {
        // Taps are ignored outside multi-select.
        if (!isMultiSelectMode) return
        val id = entity.clientMsgID
        // A selected id is removed, an unselected one added.
        _selectedMessageIds.update { ids -> if (id in ids) ids - id else ids + id }
    }

    // ── Cards, favourites, stickers ──────────────────────────────

    internal val chatServerRepository: ChatServerRepository get() = serverRepository

    fun onCardClicked(entity: ChatMessageEntity) {
        // Rows without a card user do nothing.
        val userId = entity.cardElem?.userID ?: return
        // The revision and friend-request session are captured at the tap.
        val revision = ++cardClickRevision
        val session = currentFriendRequestSession()
        // A newer tap cancels the card lookup still running.
        cardClickJob?.cancel()
        cardClickJob = viewModelScope.launch { resolveCardClick(revision, session, userId, entity) }
    }

    fun retryCardResolve(entity: ChatMessageEntity) = onCardClicked(entity)

    fun collectMessage(entity: ChatMessageEntity) {
        viewModelScope.launch { collectMessage(entity, this@BaseChatViewModel) }
    }

    private val customEmojiAdder by lazy { CustomEmojiFromMessageAdder(stickerCacheRepository, businessAccountRepository) }

    fun addCustomEmojiFromMessage(entity: ChatMessageEntity) {
        viewModelScope.launch {
            // Started is emitted before the add, and Finished with its result afterwards.
            _addCustomEmojiEvents.emit(BlockedByPeerEvent.Started)
            _addCustomEmojiEvents.emit(BlockedByPeerEvent.Finished(customEmojiAdder.add(entity)))
        }
    }

    fun loadCustomEmojis() {
        viewModelScope.launch {
            // Waits for the refresh flow to complete before signalling that loading is done.
            stickerCacheRepository.refresh().collect { }
            _customEmojisLoadDone.emit(Unit)
        }
    }

    override fun onCleared() {
        // The burn timer is cancelled before the base class clears the scope.
        burnTimerJob?.cancel()
        super.onCleared()
    }

    companion object {
        /** GroupUser.role values of admin and owner. */
        const val GROUP_ROLE_ADMIN = 9
        const val GROUP_ROLE_OWNER = 10
        /**
         * 86_400_000 ms, the day length used by dayOf.
         */
        private const val DAY_MS = 24L * 60L * 60L * 1000L
        /**
         * Delay handed to ReconcileRoomRetry after recovery gives up.
         */
        private const val RECONCILE_RETRY_DELAY_MS = 5_000L
        /**
         * Back-off before a failed mention lookup is asked again.
         */
        private const val MENTION_RETRY_MS = 30_000L
        /**
         * Grace period handed to confirmNotJoinedGroup.
         */
        private const val NOT_IN_GROUP_GRACE_MS = 3_000L
    }
}
