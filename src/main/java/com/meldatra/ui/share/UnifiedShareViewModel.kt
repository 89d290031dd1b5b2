package com.meldatra.ui.share

import android.net.Uri
import androidx.lifecycle.B_2
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.meldatra.core.entity.kotlin.ForwardMessageItem
import com.meldatra.core.entity.kotlin.ForwardTargetResult
import com.meldatra.core.entity.kotlin.MediaSize
import com.meldatra.core.entity.kotlin.UrlItem
import com.meldatra.core.repository.TagCacheRepository
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.ICollectRepository
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.utils.FileSizeVerdict
import com.meldatra.openim.bridge.awaitOpenIM
import com.meldatra.openim.mapper.GroupSlowModeWaitMapper
import com.meldatra.openim.mapper.MessageMediaSizeMapper
import com.meldatra.openim.mapper.MessageRateLimitMapper
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import com.meldatra.ui.error.ErrorConverter
import common.Clock
import io.openim.android.sdk.OpenIMClient
import io.openim.android.sdk.models.BatchForwardSourceResult
import io.openim.android.sdk.models.PublicUserInfo
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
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
    clock: Clock = Clock { System.currentTimeMillis() }
) : ViewModel() {
    @Volatile
    private var forwardAttempted: Boolean = false

    private val forwardHistory = mutableListOf<ForwardTargetResult>()
    private var sendJob: Job? = null
    private var sourceSession: Pair<String, Long>? = null
    private var mergeForward: Boolean = false

    internal var shareCollect: List<String> = emptyList()

    /** 分享的來源 URI */
    private var sharedUris: List<Uri> = emptyList()

    internal var sharedUriData: List<SharedUriItem> = emptyList()

    @Volatile
    private var localLimitExceeded: FileSizeVerdict.Exceeded? = null

    /** 共享 URL items (each produces a separate EX_TYPE_URL message) */
    internal var shareUrls: List<UrlItem> = emptyList()

    /** 分享進來的原始訊息 */
    private var shareMessage: MutableList<ForwardMessageItem> =
        mutableListOf()
    val isMergeForward: Boolean get() = mergeForward
    private val unknownUserLabel = clock

    internal val _targetsMap = MutableLiveData<MutableMap<String, Any>>(mutableMapOf())

    internal val _oringinalTags = MutableLiveData<MutableMap<String, Any>>(mutableMapOf())

    private val _sourceType: MutableLiveData<String?> = MutableLiveData(null)
    val sourceType: LiveData<String?> = _sourceType
    private val _lastSearchQuery = MutableLiveData("")
    val lastSearchQuery: LiveData<String> = _lastSearchQuery

    /** 標籤列表排序選項 */
    private val _sortOption = MutableLiveData(SortOption.DEFAULT_FOR_TAGS.name)

    // 最近聊天
    private val _recentChats: B_2<List<TargetUiModel>> =
        B_2(emptyList())
    val recentChats: LiveData<List<TargetUiModel>> = _recentChats

    // 聯繫人
    private val _contacts: B_2<List<ContactResponse>> = B_2(emptyList())
    val contacts: LiveData<List<ContactResponse>> = _contacts

    // 群聊
    private val _groups: B_2<List<GroupResponse>> = B_2(emptyList())
    val groups: LiveData<List<GroupResponse>> = _groups

    // 標籤
    private val _tags: B_2<List<TargetUiModel.TagTarget>> =
        B_2(emptyList())
    val tags: LiveData<List<TargetUiModel.TagTarget>> = _tags

    // 選中目標
    private val _selectedTargets: B_2<List<TargetUiModel>> =
        B_2(emptyList())
    val selectedTargets: LiveData<List<TargetUiModel>> = _selectedTargets

    private val _sendResult: MutableLiveData<DataResult<Unit>?> = MutableLiveData(null)
    val sendResult: LiveData<DataResult<Unit>?> = _sendResult

    private val forwardDispatchLock = Any()
    private val sendInFlight = AtomicBoolean(false)

    /**
     * 結果不確定的轉發目標，以 `(conversationID, sessionType)` 記錄，只存在記憶體中。
     */
    private val uncertainTargets: ConcurrentHashMap.KeySetView<Pair<String, Int>, Boolean> =
        ConcurrentHashMap.newKeySet()
    private val _uploadResult = MutableLiveData<DataResult<Any?>?>(null)
    val uploadResult: LiveData<DataResult<Any?>?> = _uploadResult

    // 選中狀態
    val isRecentChatsAllSelected: LiveData<Boolean> = MutableLiveData(false)
    val isContactsAllSelected: LiveData<Boolean> = MutableLiveData(false)
    val isGroupsAllSelected: LiveData<Boolean> = MutableLiveData(false)
    val isTagsAllSelected: LiveData<Boolean> = MutableLiveData(false)

    /** 彙整批次轉發（多來源）的各目標結果 */
    private fun aggregateBatchResults(results: List<Any>): DataResult<Unit> {
        // The cast assumes every element is a BatchForwardSourceResult; any other element type
        // fails with ClassCastException inside flatMap. A null results list counts as no results.
        @Suppress("UNCHECKED_CAST")
        val allResults = (results as List<BatchForwardSourceResult>).flatMap { it.results ?: emptyList() }
        // No per-target results at all is treated as a failure, not a success.
        if (allResults.isEmpty()) {
            return DataResult.Error("轉發失敗")
        }
        // The forward-quota code 20520 is checked before any other mapping, so it wins over
        // rate-limit or 1413 errors in the same batch.
        if (allResults.any { !it.isOk && it.errCode == 20520 }) {
            return DataResult.Error("轉發數量已達上限")
        }
        val mapped = allResults.map { result ->
            // 失敗時優先取速率限制的等待秒數，否則取群組慢速模式的等待秒數
            val retryAfter = if (!result.isOk) {
                // Retry seconds are filled only for failed targets; successful ones always carry
                // null.
                MessageRateLimitMapper.fromDetail(result.errCode, result.errDlt)?.retryAfterSeconds
                    ?: GroupSlowModeWaitMapper.retryAfterSeconds(result.errCode, result.errDlt)
            } else {
                null
            }
            ForwardTargetResult(ok = result.isOk, errCode = result.errCode, retryAfterSeconds = retryAfter)
        }
        // A limit error takes precedence over the generic partial-failure message and carries its
        // own code and source.
        val limitError = ForwardResultErrors.firstLimitError(mapped)
        if (limitError != null) {
            return DataResult.Error("", code = limitError.code, source = limitError.source, uiError = limitError)
        }
        val failed = allResults.filter { !it.isOk }
        // 1413 is preferred as the reported code, then the first of 20710/20713/20714/20716;
        // otherwise the code is -1 with source UNKNOWN.
        val primary = failed.firstOrNull { it.errCode == 1413 }
            ?: failed.firstOrNull { setOf(20710, 20713, 20714, 20716).contains(it.errCode) }
        return if (failed.isNotEmpty()) {
            DataResult.Error(
                "部分訊息轉發失敗",
                code = primary?.errCode ?: -1,
                source = if (primary != null) ErrSource.OPENIM_SDK else ErrSource.UNKNOWN,
                uiError = if (primary != null && primary.errCode == 1413) {
                    ForwardResultErrors.detailedError(mapped)
                } else {
                    null
                }
            )
        } else {
            DataResult.Success(Unit)
        }
    }

    /** 彙整逐一聊天轉發的各目標結果 */
    private fun aggregateChatResults(results: List<ForwardTargetResult>, targetCount: Int): DataResult<Unit> {
        val failed = results.filter { !it.ok }
        // 20520 is checked only among failed targets and before the success check, so an
        // all-success list never reports it.
        if (failed.any { it.errCode == 20520 }) {
            return DataResult.Error("轉發數量已達上限")
        }
        if (failed.isEmpty()) {
            return DataResult.Success(Unit)
        }
        val limitError = ForwardResultErrors.firstLimitError(results)
        if (limitError != null) {
            return DataResult.Error("", code = limitError.code, source = limitError.source, uiError = limitError)
        }
        val primary = failed.firstOrNull { it.errCode == 1413 }
            ?: failed.firstOrNull { setOf(20710, 20713, 20714, 20716).contains(it.errCode) }
        return DataResult.Error(
            if (targetCount == 1) "轉發失敗" else "部分訊息轉發失敗",
            code = primary?.errCode ?: -1,
            source = if (primary != null) ErrSource.OPENIM_SDK else ErrSource.UNKNOWN,
            uiError = ForwardResultErrors.detailedError(failed)
        )
    }

    /**
     * 發送前依本地檔案大小上限預檢；超過時發布錯誤結果並回傳 true。
     */
    private suspend fun blockedByLocalLimit(sizes: List<MediaSize>, targetCount: Int): Boolean {
        // A null result means every size is within its type's limit, so sending goes ahead.
        val exceeded = MediaSizeHelper.firstExceeded(sizes) { type ->
            businessAccountRepo.getMaxFileSizeBytes(type, 0)
        } ?: return false
        Timber.tag("BizAcct").i(
            "[SharePrecheck] blocked type=%s size=%d max=%d targets=%d",
            exceeded.fileType, exceeded.size, exceeded.maxSize, targetCount
        )
        // The exceeded entry is kept so later code can read which type and size tripped the check.
        localLimitExceeded = exceeded
        // The local check reuses code 20716 but marks the source LOCAL_LIMIT to tell it apart from
        // a server rejection.
        val uiError = UiError(20716, "", ErrSource.LOCAL_LIMIT)
        publishSendResult(DataResult.Error("", code = uiError.code, source = uiError.source, uiError = uiError))
        refreshEntitlementAfterQuotaFailure()
        return true
    }

    private fun chatMessageSizes(): List<MediaSize> {
        // Items without a clientMsgID, or whose message yields no size, are skipped and never
        // block the send.
        return shareMessage.mapNotNull { item ->
            item.clientMsgID?.let { MessageMediaSizeMapper.sizeOf(messageRepository.getOpenIMMessage(it)) }
        }
    }

    private suspend fun expandTagToMembers(tagId: Long): List<String> {
        return try {
            // Only the first emission of the tag-member flow is used.
            val response = tagCacheRepository.getTagMembersAsResponse(tagId).first()
            response?.data?.map { it.memberId.toString() } ?: emptyList()
        } catch (e: Exception) {
            Timber.w(e, "expandTagToMembers failed for tagId=$tagId")
            // On any failure the tag expands to no members; the error is logged and not surfaced.
            emptyList()
        }
    }

    /** 查詢對方的使用者類型，失敗時回傳 0 */
    private suspend fun fetchPeerUserType(userIdStr: String): Int {
        return try {
            val users = awaitOpenIM<List<PublicUserInfo>> { callback ->
                OpenIMClient.getInstance().userInfoManager.getUsersInfo(callback, listOf(userIdStr))
            }
            // An empty user list also falls back to 0.
            users.firstOrNull()?.userType ?: 0
        } catch (e: Exception) {
            Timber.w(e, "UnifiedShareVM: fetchPeerUserType failed for $userIdStr")
            0
        }
    }

    private fun forwardErrorState(error: Throwable): DataResult.Error {
        // Cancellation is rethrown so the coroutine still cancels instead of turning into an error
        // result.
        if (error is CancellationException) {
            throw error
        }
        val uiError = ErrorConverter.toUiError(error, ErrSource.UNKNOWN)
        return DataResult.Error(
            mapForwardError(error),
            code = uiError.code,
            source = uiError.source,
            uiError = if (!ForwardResultErrors.isLimitCode(uiError.code) && uiError.code != 1413) null else uiError
        )
    }
}
