/*
 * Backs a share and forward picker. Recent chats, contacts and groups live in one TargetId-keyed
 * target map and tags live in a separate list. The tab lists, all-selected flags and selection are
 * derived from those two, plus the search query and sort option. A handle* call records the source
 * kind (1 chat messages, 2 favorites, 3 external files, 4 URLs) and its content. sendContent
 * blocks concurrent sends, checks forward-count and local size limits and expands tags into member
 * IDs. Chat messages are forwarded per target with a result history; other content is rebuilt and
 * sent singly or in batch, with the outcome in sendResult.
 */
package com.meldatra.ui.share

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.meldatra.core.core.VChatCore
import com.meldatra.core.entity.kotlin.ForwardMessageItem
import com.meldatra.core.entity.kotlin.ForwardResult
import com.meldatra.core.entity.kotlin.ForwardSourceNotSyncedException
import com.meldatra.core.entity.kotlin.ForwardTargetResult
import com.meldatra.core.entity.kotlin.MediaSize
import com.meldatra.core.entity.kotlin.ShareTarget
import com.meldatra.core.entity.kotlin.TargetId
import com.meldatra.core.entity.kotlin.UrlItem
import com.meldatra.core.repository.TagCacheRepository
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.ICollectRepository
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.utils.FileSizeVerdict
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.mapper.GroupSlowModeWaitMapper
import com.meldatra.openim.mapper.MessageMediaSizeMapper
import com.meldatra.openim.mapper.MessageRateLimitMapper
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import com.meldatra.ui.contacts.FriendSortOption
import com.meldatra.ui.error.ErrorConverter
import com.meldatra.ui.utils.ConversationDisplayName
import com.meldatra.ui.utils.extension.comparator
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.BatchForwardSourceResult
import io.openim.android.sdk.models.PublicUserInfo
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * 共享轉發 ViewModel
 */
class UnifiedShareViewModel(
    private val tagCacheRepository: TagCacheRepository,
    private val friendRepository: IFriendRepository,
    private val conversationRepository: IConversationRepository,
    private val groupListRepository: IGroupListRepository,
    private val messageRepository: IMessageRepository,
    private val collectRepository: ICollectRepository,
    /**
     * 提供每個檔案類型的大小上限，供 [blockedByLocalLimit] 在發送前做本地預檢。
     */
    private val businessAccountRepo: IBusinessAccountRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    /** 未知使用者的顯示名稱，交給 [ConversationDisplayName.resolveDisplayName]。 */
    private val unknownUserLabel: () -> String = UnknownUserName.instance
) : ViewModel() {
    private val MAX_COLLAPSED_ITEMS = 5

    @Volatile
    private var forwardAttempted: Boolean = false

    /**
     * Per-target forward outcomes for the current chat source, with at most one entry per
     * (sourceClientMsgID, targetID, targetConversationType); a newer result replaces the older
     * one. Every access synchronizes on the list itself, and lastForwardResults hands out copies.
     */
    private val forwardHistory = mutableListOf<ForwardTargetResult>()
    /**
     * Created lazily by sendContent and started only after sendResult is reset to Idle;
     * cancelForward cancels it while holding forwardDispatchLock.
     */
    private var sendJob: Job? = null
    /**
     * Session (user ID, session epoch) in force when the chat messages were handed over.
     * forwardSelection compares it with forwardSession() before starting and before each dispatch,
     * and throws IllegalStateException on a mismatch, so a change of user or epoch stops any
     * further dispatch.
     */
    private var sourceSession: Pair<String, Long>? = null
    /**
     * When true, forwardSelection sends all chat messages to a target as one merged forward and
     * treats the target as done once any successful entry exists for it; otherwise each message is
     * tracked separately. Reset to false when the chat source changes.
     */
    private var mergeForward: Boolean = false

    /**
     * Favorite IDs for sourceType 2; reconstructByType loads them through collectRepository and
     * posts an error instead when the list is empty.
     */
    internal var shareCollect: List<String> = emptyList()

    /** 分享的來源 URI */
    private var sharedUris: List<Uri> = emptyList()

    /**
     * External files for sourceType 3: mimeType and sizeBytes feed the local size precheck in
     * sendContent, and uri feeds reconstructFromExternalFile.
     */
    internal var sharedUriData: List<SharedUriItem> = emptyList()

    /**
     * Reset to null at the start of every send and set by blockedByLocalLimit to the over-limit
     * entry it found, so after a LOCAL_LIMIT error the UI can read the offending type, size and
     * maximum.
     */
    @Volatile
    var localLimitExceeded: FileSizeVerdict.Exceeded? = null
        private set

    /** 共享 URL items (each produces a separate EX_TYPE_URL message) */
    internal var shareUrls: List<UrlItem> = emptyList()

    /** 分享進來的原始訊息 */
    private var shareMessage: List<ForwardMessageItem> = emptyList()
    val isMergeForward: Boolean get() = mergeForward

    /**
     * Single store of recent-chat, contact and group targets; two targets with the same id and
     * group flag share one entry and one selected flag. The writers here copy the current map,
     * change the copy and publish it whole, so observers receive a new map instance.
     */
    internal val _targetsMap = MutableLiveData<Map<TargetId, ShareTarget>>(mutableMapOf())

    /**
     * Tag targets, kept outside _targetsMap; their selected flags are merged into selectedTargets,
     * and selectAllTags rewrites the whole list.
     */
    internal val _oringinalTags = MutableLiveData<List<ShareTarget>>(emptyList())

    /**
     * Source kind set by the handle* methods on the main thread: 1 chat messages, 2 favorites, 3
     * external files, 4 URLs. It decides both the send path in sendContent and how
     * publishSendResult publishes.
     */
    private val _sourceType = MutableLiveData<Int>()

    val sourceType: LiveData<Int> = _sourceType
    /**
     * Current search text; empty means no filtering. Every derived list observes it and reruns its
     * filter on each change.
     */
    private val _lastSearchQuery = MutableLiveData("")
    val lastSearchQuery: LiveData<String> = _lastSearchQuery

    /** 標籤列表排序選項 */
    private val _sortOption = MutableLiveData<FriendSortOption>(FriendSortOption.RECENTLY_ADDED)

    /**
     * False once a chat forward has been attempted for the current source, or while any send is in
     * flight; setMergeForward uses it to lock the mode.
     */
    val canChooseForwardMode: Boolean
        get() = !forwardAttempted && !sendInFlight.get()

    /**
     * True while forwardSelection has marked a target before dispatch and that dispatch neither
     * returned with the job still active nor failed with an error the code treats as definite.
     */
    val hasUnconfirmedForwardTargets: Boolean
        get() = uncertainTargets.isNotEmpty()

    /**
     * Recent chats tab: entries with isRecentChat, filtered by a case-insensitive substring match
     * on name or remarkName. Each source recomputes from the latest value of the other, so a query
     * of "AN" keeps a target named "Anna" whichever of map or query changed last.
     */
    internal val _recentChats: MediatorLiveData<List<ShareTarget>> = MediatorLiveData<List<ShareTarget>>().apply {
        addSource(_targetsMap) { map ->
            val q = lastSearchQuery.value ?: ""
            val rc = map.values.filter { t -> t.isRecentChat }
            setValue(if (q.isEmpty()) rc else rc.filter { t ->
                t.name.lowercase().contains(q.lowercase()) || t.remarkName.lowercase().contains(q.lowercase())
            })
        }
        addSource(lastSearchQuery) { q ->
            val rc = (_targetsMap.value ?: emptyMap()).values.filter { t -> t.isRecentChat }
            setValue(if (q.isEmpty()) rc else rc.filter { t ->
                t.name.lowercase().contains(q.lowercase()) || t.remarkName.lowercase().contains(q.lowercase())
            })
        }
    }
    /**
     * Public view that simply re-emits _recentChats.
     */
    val recentChats: LiveData<List<ShareTarget>> = MediatorLiveData<List<ShareTarget>>().apply {
        addSource(_recentChats) { rc -> setValue(rc) }
    }
    /**
     * Contacts tab: every non-group entry of the map, filtered like recent chats and then ordered
     * by sortContacts; a null sort option falls back to NAME. Each of the three sources recomputes
     * the whole list.
     */
    private val _contacts: MediatorLiveData<List<ShareTarget>> = MediatorLiveData<List<ShareTarget>>().apply {
        addSource(_targetsMap) { map ->
            val q = lastSearchQuery.value ?: ""
            val sort = _sortOption.value ?: FriendSortOption.NAME
            val cc = map.values.filter { t -> !t.isGroup }
            setValue(sortContacts(if (q.isEmpty()) cc else cc.filter { t ->
                t.name.lowercase().contains(q.lowercase()) || t.remarkName.lowercase().contains(q.lowercase())
            } , sort))
        }
        addSource(lastSearchQuery) { q ->
            val cc = (_targetsMap.value ?: emptyMap()).values.filter { t -> !t.isGroup }
            val sort = _sortOption.value ?: FriendSortOption.NAME
            setValue(sortContacts(if (q.isEmpty()) cc else cc.filter { t ->
                t.name.lowercase().contains(q.lowercase()) || t.remarkName.lowercase().contains(q.lowercase())
            } , sort))
        }
        addSource(_sortOption) { it ->
            val q = lastSearchQuery.value ?: ""
            val cc = (_targetsMap.value ?: emptyMap()).values.filter { t -> !t.isGroup }
            val sort = it
            setValue(sortContacts(if (q.isEmpty()) cc else cc.filter { t ->
                t.name.lowercase().contains(q.lowercase()) || t.remarkName.lowercase().contains(q.lowercase())
            } , sort))
        }

    }
    val contacts: LiveData<List<ShareTarget>> get() = _contacts
    /**
     * Groups tab: group entries only. Unlike the other tabs, the query is matched against name
     * alone, not remarkName.
     */
    private val _groups: MediatorLiveData<List<ShareTarget>> = MediatorLiveData<List<ShareTarget>>().apply {
        addSource(_targetsMap) { map ->
            val q = _lastSearchQuery.value ?: ""
            val gc = map.values.filter { t -> t.isGroup }
            setValue(if (q.isEmpty()) gc else gc.filter { t -> t.name.lowercase().contains(q.lowercase()) })
        }
        addSource(lastSearchQuery) { q ->
            val gc = (_targetsMap.value ?: emptyMap()).values.filter { t -> t.isGroup }
            setValue(if (q.isEmpty()) gc else gc.filter { t -> t.name.lowercase().contains(q.lowercase()) })
        }
    }
    val groups: LiveData<List<ShareTarget>> get() = _groups
    /**
     * Tags tab built from _oringinalTags with the same name and remarkName filter as recent chats.
     */
    private val _tags: MediatorLiveData<List<ShareTarget>> = MediatorLiveData<List<ShareTarget>>().apply {
        addSource(_oringinalTags) { _ ->
            val q = lastSearchQuery.value ?: ""
            val tagsList = _oringinalTags.value ?: emptyList()
            setValue(if (q.isEmpty()) tagsList else tagsList.filter { t ->
                t.name.lowercase().contains(q.lowercase()) || t.remarkName.lowercase().contains(q.lowercase())
            })
        }
        addSource(lastSearchQuery) { q ->
            val tagsList = _oringinalTags.value ?: emptyList()
            setValue(if (q.isEmpty()) tagsList else tagsList.filter { t ->
                t.name.lowercase().contains(q.lowercase()) || t.remarkName.lowercase().contains(q.lowercase())
            })
        }
    }
    val tags: LiveData<List<ShareTarget>> get() = _tags
    /**
     * Selection: selected map entries followed by selected tags. It does not observe the query, so
     * targets hidden by the current filter stay in the selection.
     */
    private val _selectedTargets: MediatorLiveData<List<ShareTarget>> = MediatorLiveData<List<ShareTarget>>().apply {
        addSource(_targetsMap) { map ->
            setValue(map.values.filter { t -> t.selected } + (_oringinalTags.value?.filter { t -> t.selected } ?: emptyList()))
        }
        addSource(_oringinalTags) { tags ->
            setValue((_targetsMap.value?.values?.filter { t -> t.selected } ?: emptyList()) + tags.filter { t -> t.selected })
        }
    }
    val selectedTargets: LiveData<List<ShareTarget>> get() = _selectedTargets

    /**
     * 最終發送 result：可能是 ErrorResult。
     */
    private val _sendResult = MutableLiveData<DataResult<*>>()
    /**
     * Send outcome: Idle when a send starts, Loading after cancelForward or consumeSendError, then
     * an ErrorResult or SuccessResult from the send path.
     */
    val sendResult: LiveData<DataResult<*>> = _sendResult

    /**
     * Lock shared by cancelForward and forwardSelection, so cancelling the job and the
     * pre-dispatch check-and-mark cannot interleave; a target is marked uncertain only if the job
     * was still active when its dispatch began.
     */
    private val forwardDispatchLock = Any()
    /**
     * In-flight flag, claimed by compareAndSet in sendContent. It is released by the job's
     * completion handler, by the empty-target early return, or by endSend. handleChatMessages
     * ignores new messages while it is set.
     */
    private val sendInFlight = AtomicBoolean(false)

    /**
     * 結果不確定的轉發目標，以 `(conversationID, sessionType)` 記錄，只存在記憶體中。
     */
    private val uncertainTargets: ConcurrentHashMap.KeySetView<Pair<String, Int>, Boolean> =
        ConcurrentHashMap.newKeySet()
    private val _uploadResult = MutableLiveData<DataResult<Any?>?>(null)
    val uploadResult: LiveData<DataResult<Any?>?> = _uploadResult

    data class SendResult(val success: Boolean, val message: String? = null)

    data class ForwardDispatchResult(val ok: List<String>, val skipped: List<String>)

    /**
     * Clears the in-flight flag directly, without cancelling or waiting for sendJob.
     */
    fun endSend() { sendInFlight.set(false) }

    /**
     * Includes selected tags, unlike getSelectedTargets. MediatorLiveData tracks its sources only
     * while it has an active observer, so this value can lag when selectedTargets is not observed.
     */
    fun getAllSelectedTargets(): List<ShareTarget> {
        return selectedTargets.value ?: emptyList()
    }

    // A shared URI together with its MIME type (if known) and its size in bytes.
    data class SharedUriItem(
        val uri: Uri,
        val mimeType: String?,
        val sizeBytes: Long,
    )

    // ==================== 列表数据全选状态 ====================
    private val isContactsAllSelected: LiveData<Boolean> = _contacts.map { items ->
        // 当列表为空时，应该显示为未全选状态（false），而不是 true
        items.isNotEmpty() && items.all { it.selected }
    }

    /**
     * Follows the filtered groups list, so with a query active it reports whether every visible
     * group is selected.
     */
    private val isGroupsAllSelected: LiveData<Boolean> = _groups.map { items ->
        // 当列表为空时，应该显示为未全选状态（false），而不是 true
        items.isNotEmpty() && items.all { it.selected }
    }

    private val isRecentChatsAllSelected: LiveData<Boolean> = _recentChats.map { items ->
        // 当列表为空时，应该显示为未全选状态（false），而不是 true
        items.isNotEmpty() && items.all { it.selected }
    }

    /**
     * Unlike the other three flags, this one is computed from the unfiltered tag list, matching
     * selectAllTags, which also ignores the query.
     */
    private val isTagsAllSelected: LiveData<Boolean> = _oringinalTags.map { items ->
        // 当列表为空时，应该显示为未全选状态（false），而不是 true
        items.isNotEmpty() && items.all { it.selected }
    }

    fun isContactsAllSelected(): LiveData<Boolean> = isContactsAllSelected
    fun isGroupsAllSelected(): LiveData<Boolean> = isGroupsAllSelected
    fun isRecentChatsAllSelected(): LiveData<Boolean> = isRecentChatsAllSelected
    fun isTagsAllSelected(): LiveData<Boolean> = isTagsAllSelected

    /** 彙整批次轉發（多來源）的各目標結果 */
    private fun aggregateBatchResults(results: List<Any>): DataResult<Unit> {
        // The cast is unchecked: an element that is not a BatchForwardSourceResult throws
        // ClassCastException inside flatMap, which sendBatch's generic catch turns into an error
        // result. A null results list counts as empty.
        @Suppress("UNCHECKED_CAST")
        val allResults = (results as List<BatchForwardSourceResult>).flatMap { it.results ?: emptyList() }
        // No per-target result at all is reported as a failure, not as success.
        if (allResults.isEmpty()) {
            return DataResult.ErrorResult("轉發失敗")
        }
        // Any failed 20520 outranks every other outcome and yields the forward-limit message
        // without a UiError.
        if (allResults.any { !it.isOk && it.errCode == 20520 }) {
            return DataResult.ErrorResult("轉發數量已達上限")
        }
        // Each raw result becomes a ForwardTargetResult. For a failure, the rate-limit mapper's
        // wait is tried first and the slow-mode mapper's is used only when that yields null;
        // successes carry no wait.
        val mapped = allResults.map { result ->
            // 失敗時優先取速率限制的等待秒數，否則取群組慢速模式的等待秒數
            val retryAfter = if (!result.isOk) {
                MessageRateLimitMapper.fromDetail(result.errCode, result.errDlt)?.retryAfterSeconds
                    ?: GroupSlowModeWaitMapper.retryAfterSeconds(result.errCode, result.errDlt)
            } else {
                null
            }
            ForwardTargetResult(ok = result.isOk, errCode = result.errCode, retryAfterSeconds = retryAfter)
        }
        // A non-null summary wins next and is published with an empty message, carrying its own
        // code, source and UiError.
        val limitError = ForwardResultErrors.summarize(mapped)
        if (limitError != null) {
            return DataResult.ErrorResult("", errCode = limitError.errCode, source = limitError.source, uiError = limitError)
        }
        val failed = allResults.filter { !it.isOk }
        // Primary code: the first 1413 failure, else the first failure with 20710, 20713, 20714 or
        // 20716. Example: failures [500, 20713] with no summary give errCode 20713, source
        // OPENIM_SDK and no UiError; failures [500] alone give errCode -1 and UNKNOWN.
        val primary = failed.firstOrNull { it.errCode == 1413 }
            ?: failed.firstOrNull { setOf(20710, 20713, 20714, 20716).contains(it.errCode) }
        return if (failed.isNotEmpty()) {
            DataResult.ErrorResult(
                "部分訊息轉發失敗",
                errCode = primary?.errCode ?: -1,
                source = if (primary != null) ErrSource.OPENIM_SDK else ErrSource.UNKNOWN,
                uiError = if (primary != null && primary.errCode == 1413) {
                    // The frequency-limit UiError is built only when the primary code is 1413, and
                    // it is built from all mapped results, successes included.
                    ForwardResultErrors.frequencyLimitError(mapped)
                } else {
                    null
                }
            )
        } else {
            DataResult.SuccessResult(Unit)
        }
    }

    /** 彙整逐一聊天轉發的各目標結果 */
    private fun aggregateChatResults(results: List<ForwardTargetResult>, targetCount: Int): DataResult<Unit> {
        // Differs from the batch path in order. 20520 is checked among failures first, and full
        // success returns before summarize is consulted. The frequency UiError is always built
        // from the failures alone.
        val failed = results.filter { !it.ok }
        if (failed.any { it.errCode == 20520 }) {
            return DataResult.ErrorResult("轉發數量已達上限")
        }
        if (failed.isEmpty()) {
            return DataResult.SuccessResult(Unit)
        }
        val limitError = ForwardResultErrors.summarize(results)
        if (limitError != null) {
            return DataResult.ErrorResult("", errCode = limitError.errCode, source = limitError.source, uiError = limitError)
        }
        val primary = failed.firstOrNull { it.errCode == 1413 }
            ?: failed.firstOrNull { setOf(20710, 20713, 20714, 20716).contains(it.errCode) }
        // With one target the message reads as a plain failure; with more, e.g. three targets and
        // one failed, it reports partial failure.
        return DataResult.ErrorResult(
            if (targetCount == 1) "轉發失敗" else "部分訊息轉發失敗",
            errCode = primary?.errCode ?: -1,
            source = if (primary != null) ErrSource.OPENIM_SDK else ErrSource.UNKNOWN,
            uiError = ForwardResultErrors.frequencyLimitError(failed)
        )
    }

    /**
     * 發送前依本地檔案大小上限預檢；超過時發布錯誤結果並回傳 true。
     */
    private suspend fun blockedByLocalLimit(sizes: List<MediaSize>, targetCount: Int): Boolean {
        // findOverLimit asks businessAccountRepo for each type's maximum; a null result means
        // every size fits and the send goes on.
        val exceeded = MediaSizeHelper.findOverLimit(sizes) { type ->
            businessAccountRepo.getMaxFileSizeBytes(type, 0)
        } ?: return false
        Timber.tag("BizAcct").i(
            "[SharePrecheck] blocked type=%s size=%d max=%d targets=%d",
            exceeded.fileType, exceeded.fileSizeBytes, exceeded.maxSizeBytes, targetCount
        )
        // Stored before publishing, so the UI has the details by the time the error arrives.
        localLimitExceeded = exceeded
        // Code 20716 with the LOCAL_LIMIT source. refreshIfQuotaFailure reacts to this same code,
        // and the refresh is triggered explicitly two lines below.
        val uiError = UiError(20716, "", ErrSource.LOCAL_LIMIT)
        publishSendResult(DataResult.ErrorResult("", errCode = uiError.errCode, source = uiError.source, uiError = uiError))
        refreshEntitlementAfterQuotaFailure()
        return true
    }

    private fun chatMessageSizes(): List<MediaSize> {
        // Messages without a clientMsgID, or whose size mapper returns null, contribute no size
        // and are not checked.
        return shareMessage.mapNotNull { item ->
            item.clientMsgID?.let { MessageMediaSizeMapper.sizeOf(messageRepository.getOpenIMMessage(it)) }
        }
    }

    private suspend fun expandTagToMembers(tagId: Long): List<String> {
        return try {
            // first() takes only the first emission; a flow that completes without emitting throws
            // NoSuchElementException, which is logged and rethrown like any other failure. A null
            // response or null data yields no members.
            val response = tagCacheRepository.getTagMembersAsResponse(tagId).first()
            response?.data?.map { it.memberId.toString() } ?: emptyList()
        } catch (e: Exception) {
            Timber.w(e, "expandTagToMembers failed for tagId=$tagId")
            // On any failure the error is logged and rethrown, so the send reports it.
            throw e
        }
    }

    /** 查詢對方的使用者類型，失敗時回傳 0 */
    private suspend fun fetchPeerUserType(userIdStr: String): Int {
        return try {
            // awaitOpenIM suspends until the SDK callback; an empty user list gives 0, the same
            // value sendContent uses when no lookup is made.
            val users = awaitOpenIM<List<PublicUserInfo>> { callback ->
                OpenIMClient.getInstance().userInfoManager.getUsersInfo(callback, listOf(userIdStr))
            }
            users.firstOrNull()?.userType ?: 0
        } catch (e: Exception) {
            Timber.w(e, "UnifiedShareVM: fetchPeerUserType failed for $userIdStr")
            0
        }
    }

    private fun forwardErrorState(error: Throwable): DataResult.ErrorResult {
        // Cancellation is rethrown rather than turned into an error result; for chat sources
        // cancelForward has already set Loading.
        if (error is CancellationException) {
            throw error
        }
        val uiError = ErrorConverter.toUiError(error, ErrSource.UNKNOWN)
        // Message text comes from mapForwardError, while code and source come from ErrorConverter.
        // The UiError is attached only for partial-error codes or 1413; otherwise the UI has just
        // the plain message.
        return DataResult.ErrorResult(
            mapForwardError(error),
            errCode = uiError.errCode,
            source = uiError.source,
            uiError = if (!ForwardResultErrors.isPartialErrorCode(uiError.errCode) && uiError.errCode != 1413) null else uiError
        )
    }

    private suspend fun forwardSelection(
        userIDs: List<String>,
        groupIDs: List<String>
    ): List<ForwardTargetResult> {
        // Checked before forwardAttempted is set, so a stale session leaves the forward mode still
        // selectable.
        if (sourceSession != forwardSession()) throw IllegalStateException("Forward session changed")
        forwardAttempted = true
        // 会话类型：1 为单聊，3 为群聊
        val selectedTargets = buildList {
            userIDs.forEach { add(it to 1) }
            groupIDs.forEach { add(it to 3) }
        }
        // Snapshot of earlier outcomes: pairs that already succeeded are skipped, so a retry sends
        // only what is still missing.
        val knownResults = lastForwardResults
        val pendingGroups = selectedTargets.mapNotNull { (target, conversationType) ->
            val targetMessages = if (mergeForward) {
                if (
                    knownResults.any {
                        it.ok &&
                            it.targetID == target &&
                            it.targetConversationType == conversationType
                    }
                ) {
                    emptyList()
                } else {
                    shareMessage
                }
            } else {
                shareMessage.filter { message ->
                    knownResults.none {
                        it.ok &&
                            it.sourceClientMsgID == message.clientMsgID &&
                            it.targetID == target &&
                            it.targetConversationType == conversationType
                    }
                }
            }
            // Targets left with no messages drop out; the rest are paired with their pending
            // messages.
            targetMessages.takeIf { it.isNotEmpty() }?.let { it to (target to conversationType) }
        }
        // Merged mode dispatches per target. Per-message mode groups targets by their remaining
        // message list, so user 7 and group 9 both needing [m1, m2] share one call, while a target
        // needing only [m2] gets its own.
        val forwardGroups = if (mergeForward) {
            pendingGroups.map { (messages, target) -> messages to listOf(target) }
        } else {
            pendingGroups.groupBy({ it.first }, { it.second }).toList()
        }
        return buildList {
            for ((messages, selected) in forwardGroups) {
                val context = coroutineContext
                if (sourceSession != forwardSession()) throw IllegalStateException("Forward session changed")
                // Under the lock, the job is checked for cancellation before the targets are
                // marked uncertain, so a cancelForward either prevents this dispatch or comes
                // after the marking.
                synchronized(forwardDispatchLock) {
                    context.ensureActive()
                    uncertainTargets.addAll(selected)
                }
                // Splits the group back into the two ID lists by conversation type: 1 single chat,
                // 3 group.
                val groupUserIDs = selected
                    .filter { it.second == 1 }
                    .map { it.first }
                val groupIDsForForward = selected
                    .filter { it.second == 3 }
                    .map { it.first }
                val groupResults = try {
                    if (mergeForward) {
                        messageRepository.mergeForwardChatMessages(
                            messages,
                            groupUserIDs,
                            groupIDsForForward
                        )
                    } else {
                        messageRepository.forwardChatMessages(
                            messages,
                            groupUserIDs,
                            groupIDsForForward
                        )
                    }
                } catch (error: Exception) {
                    // These failures are treated as definite and clear the marks. An
                    // OpenIMException with errCode 10000, or any other exception including
                    // cancellation, leaves the targets marked before the error propagates.
                    if (error is ForwardSourceNotSyncedException ||
                        (error is OpenIMException && error.errCode != 10000)) {
                        uncertainTargets.removeAll(selected.toSet())
                    }
                    throw error
                }
                // If the job was cancelled while the call ran, the returned results are discarded
                // here and the targets stay uncertain.
                coroutineContext.ensureActive()
                uncertainTargets.removeAll(selected.toSet())
                addAll(groupResults)
                // Each new result replaces any older entry for the same message and target,
                // keeping one entry per key.
                synchronized(forwardHistory) {
                    groupResults.forEach { result ->
                        forwardHistory.removeAll { old ->
                            old.sourceClientMsgID == result.sourceClientMsgID &&
                                old.targetID == result.targetID &&
                                old.targetConversationType == result.targetConversationType
                        }
                        forwardHistory.add(result)
                    }
                }
            }
        }.let { results ->
            val selected = selectedTargets.toSet()
            // Returns the history entries for the selected targets when any exist, otherwise this
            // run's results. A retry after m1 succeeded to user 7 therefore reports the old
            // success together with the new outcomes. The list is empty only when nothing was
            // pending and no history exists for the selection.
            lastForwardResults.filter { (it.targetID to it.targetConversationType) in selected }
                .takeIf { it.isNotEmpty() } ?: results
        }
    }

    /**
     * Identity that ties a chat source to its login: the current user ID plus the current session
     * epoch value.
     */
    private fun forwardSession(): Pair<String, Long> = with(VChatCore.openIMClientManager) {
        currentUserID to sessionEpoch.value
    }

    /**
     * 处理转发失败提醒
     */
    private fun getForwardFailTargetsMsg(result: ForwardResult?): String {
        var failNames = ""
        val targets = _targetsMap.value?.toMutableMap() ?: mutableMapOf()
        // 先处理用户转发失败
        result?.userResults?.forEach { eachResult ->
            if(!eachResult.success) {
                val target = targets[TargetId(eachResult.userID, false)]
                target?.name?.let {
                    failNames += "$it,"
                }
            }
        }
        result?.groupResults?.forEach { eachResult ->
            if(!eachResult.success) {
                val target = targets[TargetId(eachResult.groupID, true)]
                target?.name?.let {
                    failNames += "$it,"
                }
            }
        }
        return failNames
    }

    /**
     * 同步加载数据（private）
     */
    private suspend fun loadRecentChatsSync() {
        try {

            /* ---------------- 拼接结果回显最近聊天 ---------------- */
            val targets = _targetsMap.value?.toMutableMap() ?: mutableMapOf()
            // Reads the current session snapshot once instead of collecting it, and drops sessions
            // marked isNotInGroup as well as notification conversations.
            conversationRepository.getMessageSessionsState()
                .value
                .filter { session ->
                    !session.isNotInGroup && !session.isNotificationConversation
                }
                .forEach { session ->
                val isGroup = session.isGroup
                // Missing or non-numeric IDs become 0, so such sessions share the key TargetId(0,
                // isGroup) and overwrite each other.
                val sessionGID = session.groupID?.toLongOrNull() ?: 0
                val sessionUID = session.userID?.toLongOrNull() ?: 0
                val targetId = if (isGroup) sessionGID else sessionUID
                val targetID = TargetId(targetId, isGroup)
                // Selection survives a reload because the previous entry's flag is copied into the
                // rebuilt target.
                val lastSelected = (targets[targetID])?.selected?:false

                // 兜底解析群名：会话名为空时再从群列表仓库获取
                val groupName = if (isGroup && (session.showName.isNullOrBlank()) && sessionGID > 0) {
                    groupListRepository.getGroup(sessionGID)
                        ?.groupName?.takeIf { it.isNotBlank() } ?: ""
                } else {
                    // 其余会话交给解析器得出显示名
                    ConversationDisplayName.resolveDisplayName(
                        session.conversationType,
                        session.showName,
                        null,
                        unknownUserLabel
                    )
                }

                val target = ShareTarget(
                    targetId,
                    groupName,
                    session.faceURL ?: "",
                    isGroup,
                    groupName,
                    lastSelected,
                    true,
                    session.latestMsgSendTime
                )
                // Replaces any entry with the same key; entries for other keys stay untouched.
                targets[targetID] = target
            }

            // 回到主线程更新目标列表
            withContext(Dispatchers.Main) { _targetsMap.value = targets }

        } catch (e: Exception) {
            // On failure the target map is left unchanged.
            e.printStackTrace()
            withContext(Dispatchers.Main) {

            }
        }
    }

    /**
     * 將 forward domain error 轉為 user-facing 訊息。
     *
     * `ForwardSourceNotSyncedException` 表示來源訊息尚未同步完成，提示稍後再試。
     */
    private fun mapForwardError(e: Throwable): String = when (e) {
        is ForwardSourceNotSyncedException -> "訊息同步中，請稍後再試"
        is OpenIMException ->
            if (e.errCode == 20520) "轉發數量已達上限"
            else "轉發失敗"
        else -> "轉發失敗"
    }

    private suspend fun publishForwardFailure(error: Throwable) {
        // forwardErrorState rethrows cancellation, so nothing is refreshed or published for a
        // cancelled send.
        val errorResult = forwardErrorState(error)
        refreshIfQuotaFailure(listOf(errorResult.errCode))
        publishSendResult(errorResult)
    }

    /**
     * sourceType 為 1 時切到 main dispatcher 直接設值，其餘以 postValue 發佈。
     */
    private suspend fun publishSendResult(result: DataResult<*>) {
        when (_sourceType.value) {
            // Inside the main block the job is checked again, so a send cancelled by cancelForward
            // cannot overwrite the Loading it set.
            1 -> withContext(Dispatchers.Main.immediate) {
                currentCoroutineContext().ensureActive()
                _sendResult.value = result
            }
            else -> _sendResult.postValue(result)
        }
    }

    /**
     * 依 sourceType 重建待轉發內容（收藏、外部檔案、URL）。
     *
     * 收藏任一項重建失敗即整批失敗；檔案與 URL 的失敗項會被略過。
     * 出錯時設下錯誤 `_sendResult` 並回傳 `null`。
     */
    private suspend fun reconstructByType(type: Int): List<Any?>? {
        val attachments : List<Any?>?
        when (type) {
            2 -> {
                if (shareCollect.isEmpty()) {
                    _sendResult.postValue(DataResult.ErrorResult("沒有可轉發的收藏", null))
                    return null
                }
                val collects = collectRepository.getCollectsByIds(shareCollect)
                val attachmentResults : List<Result<Any>> = collects.map { collect ->
                    // 逐項捕捉失敗；CancellationException 照常拋出
                    runCatching { messageRepository.reconstructFromFavorite(collect) }
                        .onFailure { e ->
                            if (e is CancellationException) throw e
                            Timber.e(e, "reconstructFromFavorite failed: id=${collect.id}, type=${collect.type}")
                        }
                }
                // For favorites, a single rebuild failure fails the whole send with code 99001;
                // otherwise all rebuilt messages are kept in their original order.
                val failedCount = attachmentResults.count { it.isFailure }
                if (failedCount > 0) {
                    _sendResult.postValue(DataResult.ErrorResult("部分收藏不支援轉發", null, 99001,ErrSource.OPENIM_SDK))
                    return null
                }
                attachments = attachmentResults.map { it.getOrThrow() }
            }
            3 -> {
                if (sharedUriData.isEmpty()) {
                    _sendResult.postValue(DataResult.ErrorResult("沒有可轉發的文件", null))
                    return null
                }
                // 失敗的檔案記錄後略過
                attachments = sharedUriData.mapNotNull { item ->
                    runCatching {
                        // If every file fails, the list comes back empty and sendContent reports
                        // that there is nothing to forward.
                        messageRepository.reconstructFromExternalFile(
                            uri = item.uri
                        )
                    }.onFailure { e ->
                        if (e is CancellationException) throw e
                        Timber.e(e, "reconstructFromExternalFile failed: ${item.uri}")
                    }.getOrNull()
                }
            }
            4 -> {
                if (shareUrls.isEmpty()) {
                    _sendResult.postValue(DataResult.ErrorResult("沒有可轉發的url", null))
                    return null
                }
                // As with files, a failed URL drops only that item; an empty result is handled by
                // the caller.
                attachments = shareUrls.mapNotNull { item ->
                    // 失敗的 URL 記錄後略過
                    runCatching {
                        messageRepository.reconstructFromUrlItem(item)
                    }.onFailure { e ->
                        if (e is CancellationException) throw e
                        Timber.e(e, "reconstructFromUrlItem failed: ${item.url}")
                    }.getOrNull()
                }
            }
            else -> {
                _sendResult.postValue(DataResult.ErrorResult("未知的 sourceType: $type", null))
                return null
            }
        }
        return attachments
    }

    /**
     * quota 失敗後在 io dispatcher 上刷新 business account 的 status 與 config。
     */
    private fun refreshEntitlementAfterQuotaFailure() {
        // Launched in viewModelScope rather than in the send job, so it still runs after the send
        // finishes or is cancelled; config is refreshed after status, in sequence.
        viewModelScope.launch(ioDispatcher) {
            businessAccountRepo.refreshStatus()
            businessAccountRepo.refreshConfig()
        }
    }

    private fun refreshIfQuotaFailure(errCodes: List<Int>) {
        // Only code 20716 triggers a refresh; other failure codes pass through.
        if (errCodes.any { it == 20716 }) {
            refreshEntitlementAfterQuotaFailure()
        }
    }

    /** 把分享目標解析為 (user IDs, group IDs)。
     *  - 直接指定的使用者與 tag 展開的成員（[expandTagToMembers]）合併去重，並排除目前使用者
     *  - group IDs 去重後回傳 */
    private suspend fun resolveTargets(targets: List<ShareTarget>): Pair<Collection<String>, List<String>> {
        // The user list is filtered against this ID, so the sender is dropped even when a tag
        // expands to include them.
        val currentId = VChatCore.openIMClientManager.getCurrentUserID()
        val directUserIds = targets.asSequence()
            .filter(DirectUserFilter())
            .map(DirectUserIdMapper())
        // Tags are expanded one after another; a failing tag throws and aborts the whole send.
        val tagMemberIds = targets.filter(TagFilter())
            .flatMap { expandTagToMembers(it.id) }
        // Insertion-ordered set: direct IDs first, then tag members, with duplicates dropped.
        // Example: direct [10, 20], tag members [20, 30] and current user 10 give [20, 30].
        val userIds = linkedSetOf<String>()
        userIds.addAll(directUserIds)
        userIds.addAll(tagMemberIds)
        val finalUserIds = userIds.filter {
            it != currentId
        }
        // Group IDs are de-duplicated but not filtered against the current user.
        val finalGroupIds = targets.asSequence()
            .filter(GroupOnlyFilter())
            .map(GroupIdMapper())
            .toList().distinct()
        return finalUserIds to finalGroupIds
    }

    private suspend fun sendBatch(
        messages: List<Any>,
        userIDs: List<String>,
        groupIDs: List<String>
    ) {
        try {
            val rawResults = messageRepository.batchForwardMessages(messages, userIDs, groupIDs)
            // The quota refresh looks at every failed per-target code before the results are
            // aggregated and posted.
            refreshIfQuotaFailure(
                rawResults.filterIsInstance<BatchForwardSourceResult>()
                    .flatMap { it.results ?: emptyList() }
                    .filterNot { it.isOk }
                    .map { it.errCode }
            )
            // Uses postValue rather than publishSendResult because this path runs only for sources
            // 2 to 4.
            _sendResult.postValue(aggregateBatchResults(rawResults))
        } catch (openime: OpenIMException) {
            Timber.e(openime, "batchForwardMessages threw: errCode=%d", openime.errCode)
            refreshIfQuotaFailure(listOf(openime.errCode))
            // Both catches build the error through forwardErrorState; this one only adds the
            // errCode to the log.
            _sendResult.postValue(forwardErrorState(openime))
        } catch (ex: Exception) {
            Timber.e(ex, "batchForwardMessages failed")
            val f = forwardErrorState(ex)
            refreshIfQuotaFailure(listOf(f.errCode))
            _sendResult.postValue(f)
        }
    }

    /**
     * Sends each prepared message individually to the single target.
     */
    private suspend fun sendSingleTarget(
        messages: List<Any>,
        recvID: String,
        groupID: String
    ) {
        // Counts messages already sent, so a failure partway through can be reported as partial.
        var sentCount = 0
        try {
            // Resolve conversation ID from recvID/groupID
            val currentUserID = recvID.ifEmpty { "" }.toLongOrNull() ?: 0L
            val groupIDLong = groupID.ifEmpty { null }?.toLongOrNull() ?: 0L
            val conversationID = messageRepository.getConversationID(currentUserID, groupIDLong) ?: ""

            // Messages go out one by one and the loop stops at the first exception, so earlier
            // messages stay sent.
            for (message in messages) {
                messageRepository.sendPreparedMessage(message, conversationID, recvID, groupID)
                sentCount++
            }
            _sendResult.postValue(DataResult.SuccessResult(Unit))
        } catch (openime: OpenIMException) {
            Timber.e(openime, "Single-target forward failed: errCode=%d, recv=%s, group=%s",
                openime.errCode, recvID, groupID)
            refreshIfQuotaFailure(listOf(openime.errCode))
            // Example: three messages with the second failing on a retryable code give sentCount 1
            // and a partial rate-limit error; the same failure on the first message gives the
            // regular forwardErrorState.
            val rateError = if (sentCount > 0 && ForwardResultErrors.isRetryableCode(openime.errCode))
                ForwardResultErrors.partialRateLimitError() else null
            val errorState = if (rateError != null) DataResult.ErrorResult(
                message = "", errCode = rateError.errCode,
                source = rateError.source, uiError = rateError
            ) else forwardErrorState(openime)
            _sendResult.postValue(errorState)
        } catch (ex: Exception) {
            Timber.e(ex, "Single-target forward failed: recv=%s, group=%s", recvID, groupID)
            val f = forwardErrorState(ex)
            refreshIfQuotaFailure(listOf(f.errCode))
            _sendResult.postValue(f)
        }
    }
    /**
     * 定义筛选排序标准
     */
    private fun sortContacts(contacts: List<ShareTarget>, option: FriendSortOption): List<ShareTarget> {
        // The imported comparator breaks ties for the time-based orders and is the whole order for
        // NAME and any other option.
        return when (option) {
            FriendSortOption.NAME -> contacts.sortedWith(comparator)
            FriendSortOption.RECENTLY_ADDED -> contacts.sortedWith(JoinTimeComparator().then(comparator))
            FriendSortOption.RECENTLY_CHAT -> contacts.sortedWith(RecentChatTimeComparator().then(comparator))
            else -> contacts.sortedWith(comparator)
        }
    }
    /**
     * 取消正在进行的转发。仅在聊天消息来源且转发进行中时生效。
     */
    fun cancelForward() {
        // Cancelling is allowed only for chat sources, while a send is in flight, and before any
        // outcome has replaced Idle.
        if (_sourceType.value != 1) return
        if (!sendInFlight.get()) return
        if (_sendResult.value !is DataResult.Idle) return

        // Same lock as forwardSelection's pre-dispatch check, so no dispatch can start between
        // this cancel and its marking.
        synchronized(forwardDispatchLock) {
            sendJob?.cancel()
        }
        // Set directly here; the cancelled job cannot replace it, because publishSendResult checks
        // for cancellation and forwardErrorState rethrows it.
        _sendResult.value = DataResult.Loading
    }

    /**
     * 消费一个错误的转发结果。如果当前转发结果仍为该错误，重置为 Loading。
     */
    fun consumeSendError(error: DataResult.ErrorResult) {
        // Identity check: only the exact ErrorResult instance passed in is consumed, so a newer
        // error that arrived meanwhile is kept.
        if (_sendResult.value === error) {
            _sendResult.value = DataResult.Loading
        }
    }

    /**
     * 处理聊天消息源
     */
    fun handleChatMessages(messages: List<ForwardMessageItem>) {
        // 门禁：转发进行中禁止覆盖状态
        if (sendInFlight.get()) return
        // 消息集或会话变化时，重置上一次转发的状态
        val messagesSame = shareMessage == messages
        // A different message list or session wipes history, uncertain targets, the attempted flag
        // and the merge choice. The same list in the same session keeps them, so a retry skips
        // targets already done.
        if (!messagesSame || sourceSession != forwardSession()) {
            synchronized(forwardHistory) { forwardHistory.clear() }
            uncertainTargets.clear()
            forwardAttempted = false
            mergeForward = false
        }
        // Captured after the reset check. The setValue on sourceType below requires the main
        // thread.
        sourceSession = forwardSession()
        shareMessage = messages
        _sourceType.value = 1
    }

    /**
     * 处理收藏源
     */
    fun handleCollectionItems(collectIds: List<String>) {
        // sourceType is set synchronously before the package-level loader of the same name runs on
        // ioDispatcher.
        _sourceType.value = 2
        viewModelScope.launch(ioDispatcher) {
            com.meldatra.ui.share.handleCollectionItems(collectIds, this@UnifiedShareViewModel)
        }
    }

    /**
     * 处理外部文件源（图片/视频/文件）
     */
    fun handleExternalFiles(uris: List<Uri>, context: Context) {
        _sourceType.value = 3
        viewModelScope.launch(ioDispatcher) {
            com.meldatra.ui.share.handleExternalFiles(uris, this@UnifiedShareViewModel, context)
        }
    }

    /**
     * 处理外部 URL 链接源
     */
    fun handleUrlItems(urls: List<UrlItem>) {
        _sourceType.value = 4
        viewModelScope.launch(ioDispatcher) {
            com.meldatra.ui.share.handleUrlItems(urls, this@UnifiedShareViewModel)
        }
    }

    /**
     * 获取最后一次转发的结果。
     */
    val lastForwardResults: List<ForwardTargetResult>
        get() = synchronized(forwardHistory) { forwardHistory.toList() }

    /**
     * 过滤转发目标列表
     */
    fun filterTargets(query: String) {
        // viewModelScope dispatches on the main thread, so setValue is legal whatever thread calls
        // filterTargets.
        viewModelScope.launch {
            _lastSearchQuery.value = query
        }
    }

    /**
     * 初始化数据 - 使用协程并行加载
     */
    fun initData() {
        // Recent chats finish first, so they are in the map before the contact, group and tag
        // loaders start; those three then run concurrently as children of this job.
        viewModelScope.launch(ioDispatcher) {
            // 1. 先单独加载最近聊天（阻塞首屏）
            loadRecentChatsSync()

            // 2. 并行加载 Step1-3（各自独立）
            launch { initDataStep1() }
            launch { initDataStep2() }
            launch { initDataStep3() }
        }
    }

    /**
     * 分步骤初始化
     */
    private suspend fun initDataStep1() {
        initDataLoadContacts(this)
    }

    private suspend fun initDataStep2() {
        initDataLoadGroups(this)
    }

    private suspend fun initDataStep3() {
        initDataLoadTags(this)
    }

    // ==================== 加载分发 ====================

    /**
     * 加载联系人数据
     */
    fun loadContacts() {
        // ContactsCollector sets the target map directly, so collection runs on the main thread.
        viewModelScope.launch {
            try {
                // On failure the contacts list is cleared; the next map, query or sort change
                // recomputes it from the map.
                friendRepository.getFriendList(true).flowOn(ioDispatcher).collect(ContactsCollector(this@UnifiedShareViewModel))
            } catch (e: Exception) {
                e.printStackTrace()
                _contacts.postValue(emptyList())
            }
        }
    }

    /**
     * 加载群聊数据
     */
    fun loadGroups() {
        // Unlike loadContacts, collection itself runs on ioDispatcher.
        viewModelScope.launch(ioDispatcher) {
            try {
                // Each group list emission is rebuilt against the map as it stands at that moment.
                // An existing entry keeps its selection across a reload.
                groupListRepository.getMyGroupList(false).collect(GroupsCollector(this@UnifiedShareViewModel))
            } catch (e: Exception) {
                e.printStackTrace()
                _groups.postValue(emptyList())
            }
        }
    }

    /**
     * 加载标签数据
     */
    fun loadTags() {
        viewModelScope.launch(ioDispatcher) {
            try {
                // 直接调用 getTagsAsResponse() 返回 Flow，然后 collect
                tagCacheRepository.getTagsAsResponse().collect(TagsCollector(this@UnifiedShareViewModel))
            } catch (e: Exception) {
                e.printStackTrace()
                // On failure the tag list is emptied, which also drops all tags from the
                // selection.
                _oringinalTags.postValue(emptyList())
            }
        }
    }

    // ==================== 全选/重置功能 ====================

    /**
     * 全选联系人
     * 注意：只更新 _targetsMap 中已有目标的 isSelected 属性
     */
    fun selectAllContacts(selected: Boolean) {
        // Only contacts visible under the current filter change: with 10 contacts and a query
        // matching 2, only those 2 flip. Listed targets missing from the map are ignored.
        viewModelScope.launch(ioDispatcher) {
            val currentList = _contacts.value ?: emptyList()

            val targetsMap = _targetsMap.value?.toMutableMap() ?: mutableMapOf()
            currentList.forEach { currentT ->
                val targetId = TargetId(currentT.id, currentT.isGroup)
                targetsMap.get(targetId)?.let { targetT ->
                    targetsMap[targetId] = targetT.copy(selected = selected)
                }
            }
            _targetsMap.postValue(targetsMap)
        }
    }

    /**
     * 全选群组
     * 注意：只更新 _targetsMap 中已有目标的 isSelected 属性
     */
    fun selectAllGroups(selected: Boolean) {
        // Same scheme as selectAllContacts, applied to the filtered groups list.
        viewModelScope.launch(ioDispatcher) {
            val currentList = _groups.value ?: emptyList()

            val targetsMap = _targetsMap.value?.toMutableMap() ?: mutableMapOf()
            currentList.forEach { currentT ->
                val targetId = TargetId(currentT.id, currentT.isGroup)
                targetsMap.get(targetId)?.let { targetT ->
                    targetsMap[targetId] = targetT.copy(selected = selected)
                }
            }
            _targetsMap.postValue(targetsMap)
        }
    }

    /**
     * 全选最近聊天
     * 注意：只更新 _targetsMap 中已有目标的 isSelected 属性
     */
    fun selectAllRecentChats(selected: Boolean) {
        // Same scheme, applied to the filtered recent chats; a 1:1 chat shared with a contact
        // entry flips in both tabs.
        viewModelScope.launch(ioDispatcher) {
            val currentList = _recentChats.value ?: emptyList()

            val targetsMap = _targetsMap.value?.toMutableMap() ?: mutableMapOf()
            currentList.forEach { currentT ->
                val targetId = TargetId(currentT.id, currentT.isGroup)
                targetsMap.get(targetId)?.let { targetT ->
                    targetsMap[targetId] = targetT.copy(selected = selected)
                }
            }
            _targetsMap.postValue(targetsMap)
        }
    }

    /**
     * 全选标签
     */
    fun selectAllTags(selected: Boolean) {
        // Every tag changes, regardless of the query.
        viewModelScope.launch(ioDispatcher) {
            val currentList = _oringinalTags.value ?: emptyList()

            val processedList = currentList.map { shareTarget ->
                shareTarget.copy(selected = selected)
            }
            _oringinalTags.postValue(processedList)
        }
    }

    fun sendContent(targets: List<ShareTarget>) {
        // Only one send at a time: a call while a send is in flight returns silently.
        if (!sendInFlight.compareAndSet(false, true)) return
        if (targets.isEmpty()) {
            // Set synchronously, so this method must be called on the main thread; the flag is
            // released here because no job is launched.
            _sendResult.value = DataResult.ErrorResult("請選擇轉發對象")
            sendInFlight.set(false)
            return
        }
        // Started lazily, so sendJob is assigned, the completion handler is attached and Idle is
        // set before the body can publish anything.
        sendJob = viewModelScope.launch(ioDispatcher, start = CoroutineStart.LAZY) {
            try {
                // Clears the previous precheck result, so the UI does not see details from an
                // earlier send.
                localLimitExceeded = null

                // When this fallback is allowed, a peer lookup may run and all three local size
                // prechecks are skipped.
                val legacyUserTypeFallback = businessAccountRepo.allowsLegacyUserTypeFallback()
                val normals = targets.filterNot { it.isGroup || it.isTag }

                // 只有單一 1:1 對象時才查詢對方 userType
                val peerUserType = if (legacyUserTypeFallback && normals.size == 1) {
                    // Looked up only for exactly one 1:1 target; otherwise 0 is used.
                    fetchPeerUserType(normals.first().id.toString())
                } else 0
                // 依 userType 取得轉發目標上限，選中目標數超過就直接擋。
                val effectiveLimits = businessAccountRepo.getEffectiveLimits(peerUserType)
                // A null or 0 maximum means no limit. The count covers selected targets before tag
                // expansion: with a maximum of 5, six selected contacts are rejected, but one tag
                // with 50 members passes.
                val maxForward = effectiveLimits?.maxForwardTargets ?: 0
                if (maxForward > 0 && targets.size > maxForward) {
                    publishSendResult(DataResult.ErrorResult("轉發數量已達上限"))
                    return@launch
                }
                // Without a source the job just ends; the result stays Idle and the completion
                // handler releases the flag.
                val sourceType = _sourceType.value ?: return@launch
                // May throw during tag expansion; the catches below publish the error.
                val (userIDs, groupIDs) = resolveTargets(targets)

                // Chat messages take their own path and return here; favorites, files and URLs
                // continue below.
                if (sourceType == 1) {
                    if (shareMessage.isEmpty()) {
                        publishSendResult(DataResult.ErrorResult("沒有可轉發的訊息"))
                        return@launch
                    }
                    // Targets can resolve to nothing, for example when only the current user or
                    // member-less tags were selected.
                    if (userIDs.isEmpty() && groupIDs.isEmpty()) {
                        publishSendResult(DataResult.ErrorResult("請選擇轉發對象"))
                        return@launch
                    }
                    // 檢查本機尺寸上限
                    if (!legacyUserTypeFallback &&
                        blockedByLocalLimit(chatMessageSizes(), userIDs.size + groupIDs.size)
                    ) return@launch

                    // forwardSelection may throw IllegalStateException on a session change; it
                    // reaches the generic catch.
                    val results = forwardSelection(userIDs.toList(), groupIDs.toList())
                    refreshIfQuotaFailure(results.filterNot(ForwardTargetResult::ok).map { it.errCode })
                    // Empty means nothing was pending and no history exists for the selection.
                    val finalResult = if (results.isEmpty()) {
                        DataResult.ErrorResult("沒有可轉發的內容")
                    } else {
                        aggregateChatResults(results, userIDs.size + groupIDs.size)
                    }
                    publishSendResult(finalResult)
                    return@launch
                }

                // Files are prechecked before reconstruction, using the declared MIME type and
                // size; entries without a MediaSize are skipped.
                if (!legacyUserTypeFallback &&
                    sourceType == 3 &&
                    userIDs.size + groupIDs.size > 0
                ) {
                    val sizes = sharedUriData.mapNotNull {
                        MediaSizeHelper.createMediaSize(it.mimeType, it.sizeBytes)
                    }
                    if (blockedByLocalLimit(sizes, userIDs.size + groupIDs.size)) return@launch
                }

                // 重建訊息
                val messages = reconstructByType(sourceType)
                    ?: return@launch

                // reconstructByType returns null only after posting its own error; an empty list
                // means every file or URL failed.
                if (messages.isEmpty()) {
                    _sendResult.postValue(DataResult.ErrorResult("沒有可轉發的內容"))
                    return@launch
                }

                // 校驗對象
                val targetCount = userIDs.size + groupIDs.size
                // For non-chat sources, the empty-target check comes after reconstruction.
                if (targetCount == 0) {
                    _sendResult.postValue(DataResult.ErrorResult("請選擇轉發對象"))
                    return@launch
                }
                // Favorites are size-checked only after being rebuilt, using the rebuilt messages.
                if (!legacyUserTypeFallback &&
                    sourceType == 2 &&
                    blockedByLocalLimit(messages.mapNotNull(MessageMediaSizeMapper::sizeOf), targetCount)
                ) return@launch

                // 單一對象走 sendSingleTarget，多個對象走 sendBatch。
                if (targetCount == 1) {
                    // With one target, exactly one of the two IDs is non-empty and the other is
                    // passed as an empty string.
                    val userId = userIDs.firstOrNull().orEmpty()
                    val groupId = groupIDs.firstOrNull().orEmpty()
                    sendSingleTarget(messages.filterNotNull(), userId, groupId)
                } else {
                    sendBatch(messages.filterNotNull(), userIDs.toList(), groupIDs.toList())
                }

            } catch (e: OpenIMException) {
                Timber.e(e, "Forward failed: errCode=${e.errCode}")
                // Both catches go through publishForwardFailure, which rethrows cancellation; this
                // one only adds the errCode to the log.
                publishForwardFailure(e)
            } catch (e: Exception) {
                Timber.e(e, "轉發內容時出錯")
                publishForwardFailure(e)
            }
        }
            .also { job -> job.invokeOnCompletion { sendInFlight.set(false) } }
        // Reset before start, so cancelForward's Idle check passes until the first outcome
        // arrives.
        _sendResult.value = DataResult.Idle // 重置狀態
        sendJob?.start()
    }


    /**
     * 設定是否合併轉發。
     * 不可切換模式時，只有與原值相同才視為成功。
     */
    fun setMergeForward(merge: Boolean): Boolean {
        // Once the mode is locked, asking for the current mode still succeeds: after a non-merged
        // forward, setMergeForward(false) returns true and setMergeForward(true) returns false.
        if (!canChooseForwardMode) {
            if (merge != mergeForward) return false
            return true
        }
        mergeForward = merge
        return true
    }

    /**
     * 設置排序選項。
     */
    fun setSortOption(option: FriendSortOption) {
        // Skipping an unchanged option avoids re-sorting the contacts list.
        if (_sortOption.value == option) return
        _sortOption.value = option
    }

    /**
     * 更新目標選中狀態。
     */
    fun updateTargetSelection(target: ShareTarget, isSelected: Boolean) {
        viewModelScope.launch(ioDispatcher) {
            // Tags are updated in the tag list, every other target in the target map.
            com.meldatra.ui.share.updateTargetSelection(target, this@UnifiedShareViewModel, isSelected)
        }
    }

    /**
     * UI 拿到當前已選清單。
     * SSOT 是 `_targetsMap` 的 `selected` 欄位，不使用第二份 selected list 當真值。
     */
    fun getSelectedTargets(): List<ShareTarget> {
        // Reads the map directly, so tags are excluded and the result does not depend on
        // selectedTargets having an observer.
        val map = _targetsMap.value?.toMutableMap() ?: LinkedHashMap()
        return map.values
            .filter { it.selected }
            .toList()
    }
}
