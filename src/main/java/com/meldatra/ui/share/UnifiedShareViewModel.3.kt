package com.meldatra.ui.share

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.core.VChatCore
import com.meldatra.core.entity.kotlin.ForwardSourceNotSyncedException
import com.meldatra.core.entity.kotlin.ShareTarget
import com.meldatra.core.entity.kotlin.UrlItem
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.ICollectRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class UnifiedShareViewModel(
    private val messageRepository: IMessageRepository,
    private val collectRepository: ICollectRepository,
    private val businessAccountRepo: IBusinessAccountRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ViewModel() {

    /**
     * 來源類型（2 收藏、3 外部檔案、4 URL）。
     */
    private val _sourceType = MutableLiveData<Int>()

    /**
     * sourceType = 2（Favorite share）。
     */
    internal var shareCollect: List<String> = listOf()

    /**
     * sourceType = 3（External file share）。
     */
    internal var sharedUriData: List<SharedUriItem> = listOf()

    /**
     * sourceType = 4（URL share）。
     */
    internal var shareUrls: List<UrlItem> = listOf()

    /**
     * 最終發送 result：可能是 ErrorResult。
     */
    private val _sendResult = MutableLiveData<DataResult<*>>()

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
        val errorResult = forwardErrorState(error)
        // The refresh runs as its own coroutine in viewModelScope, so publishing the result does
        // not wait for it.
        refreshIfQuotaFailure(listOf(errorResult.errCode))
        publishSendResult(errorResult)
    }

    /**
     * sourceType 為 1 時切到 main dispatcher 直接設值，其餘以 postValue 發佈。
     */
    private suspend fun publishSendResult(result: DataResult<*>) {
        // An unset sourceType reads as null and takes the postValue branch.
        when (_sourceType.value) {
            // Only sourceType 1 switches to the main dispatcher and sets the value synchronously,
            // so each result is delivered. Re-checking cancellation after the switch keeps a
            // cancelled caller from publishing. Other types use postValue, which keeps only the
            // last of several values posted before the main thread runs.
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
                // If no favorites are found for the IDs, the result is an empty list rather than
                // null, and no error is posted.
                val collects = collectRepository.getCollectsByIds(shareCollect)
                val attachmentResults : List<Result<Any>> = collects.map { collect ->
                    // 逐項捕捉失敗；CancellationException 照常拋出
                    runCatching { messageRepository.reconstructFromFavorite(collect) }
                        .onFailure { e ->
                            if (e is CancellationException) throw e
                            Timber.e(e, "reconstructFromFavorite failed: id=${collect.id}, type=${collect.type}")
                        }
                }
                val failedCount = attachmentResults.count { it.isFailure }
                // One failed favorite fails the whole batch with code 99001, and nothing partial
                // is forwarded.
                if (failedCount > 0) {
                    _sendResult.postValue(DataResult.ErrorResult("部分收藏不支援轉發", null, 99001,ErrSource.OPENIM_SDK))
                    return null
                }
                // Every result succeeded by this point, so getOrThrow cannot throw here.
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
                // Like files, if every URL fails, this returns an empty list without posting an
                // error.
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
        // refreshConfig runs only after refreshStatus returns. If refreshStatus throws,
        // refreshConfig is skipped for this attempt.
        viewModelScope.launch(ioDispatcher) {
            businessAccountRepo.refreshStatus()
            businessAccountRepo.refreshConfig()
        }
    }

    private fun refreshIfQuotaFailure(errCodes: List<Int>) {
        // Only errCode 20716 triggers the refresh. Any other code leaves the business account
        // state untouched.
        if (errCodes.any { it == 20716 }) {
            refreshEntitlementAfterQuotaFailure()
        }
    }

    /** 把分享目標解析為 (user IDs, group IDs)。
     *  - 直接指定的使用者與 tag 展開的成員（[expandTagToMembers]）合併去重，並排除目前使用者
     *  - group IDs 去重後回傳 */
    private suspend fun resolveTargets(targets: List<ShareTarget>): Pair<Collection<String>, List<String>> {
        val currentId = VChatCore.sessionManager().getCurrentUserID()
        val directUserIds = targets.asSequence()
            .filter { it.isDirectUserTarget() }
            .map { it.directUserIdOf() }
        val tagMemberIds = targets.filter { it.isTagTarget() }
            .flatMap { expandTagToMembers(it.id) }
        // The insertion-ordered set keeps direct users first, then tag members, and drops
        // duplicates. For example, direct [a, b] and tag [b, c] with current user a give [b, c].
        val userIds = linkedSetOf<String>()
        userIds.addAll(directUserIds)
        userIds.addAll(tagMemberIds)
        // filter returns a List, so the first component keeps that order.
        val finalUserIds = userIds.filter {
            it != currentId
        }
        val finalGroupIds = targets.asSequence()
            .filter { it.isGroupTarget() }
            .map { it.groupIdOf() }
            .toList().distinct()
        return finalUserIds to finalGroupIds
    }

}
