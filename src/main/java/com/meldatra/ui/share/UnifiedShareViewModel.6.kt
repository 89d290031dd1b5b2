package com.meldatra.ui.share

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.entity.kotlin.ForwardMessageItem
import com.meldatra.core.entity.kotlin.ForwardTargetResult
import com.meldatra.core.entity.kotlin.ShareTarget
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.utils.FileSizeVerdict
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.openim.mapper.MessageMediaSizeMapper
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.contacts.FriendSortOption
import java.util.LinkedHashMap
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * 統一的分享介面 ViewModel
 */
class UnifiedShareViewModel(
    private val businessAccountRepo: IBusinessAccountRepository,
    private val ioDispatcher: CoroutineDispatcher
) : ViewModel() {

    @Volatile
    private var localLimitExceeded: FileSizeVerdict.Exceeded? = null

    private val _sortOption = MutableLiveData<FriendSortOption>()
    private val _sourceType = MutableLiveData<Int>()
    private var shareMessage: List<ForwardMessageItem> = emptyList()
    private var sharedUriData: List<SharedUriItem> = emptyList()
    private val _targetsMap = MutableLiveData<Map<String, ShareTarget>>()

    private val _sendResult = MutableLiveData<DataResult>()

    // 發送防重複旗標
    private var sendJob: Job? = null
    private val sendInFlight = java.util.concurrent.atomic.AtomicBoolean(false)
    private var mergeForward = false


    fun sendContent(targets: List<ShareTarget>) {
        // Rejects a second send while one is running. The flag is cleared by the job's completion
        // handler, or right below when no job is launched.
        if (!sendInFlight.compareAndSet(false, true)) return
        if (targets.isEmpty()) {
            _sendResult.value = DataResult.ErrorResult("請選擇轉發對象")
            sendInFlight.set(false)
            return
        }
        // Started lazily so the completion handler is attached and Idle is set before the job can
        // post a result. The flag is reset even if the job is cancelled.
        sendJob = viewModelScope.launch(ioDispatcher, start = CoroutineStart.LAZY) {
            try {
                localLimitExceeded = null

                val legacyUserTypeFallback = businessAccountRepo.allowsLegacyUserTypeFallback()
                val normals = targets.filterNot { it.isGroup || it.isTag }

                // 只有單一 1:1 對象時才查詢對方 userType
                val peerUserType = if (legacyUserTypeFallback && normals.size == 1) {
                    // The peer's userType is fetched only with legacy fallback and exactly one 1:1
                    // target. Otherwise the limits are looked up with 0.
                    fetchPeerUserType(normals.first().id.toString())
                } else 0
                // 依 userType 取得轉發目標上限，選中目標數超過就直接擋。
                val effectiveLimits = businessAccountRepo.getEffectiveLimits(peerUserType)
                // No limits, or a cap of 0, means the number of targets is not capped.
                val maxForward = effectiveLimits?.maxForwardTargets ?: 0
                if (maxForward > 0 && targets.size > maxForward) {
                    publishSendResult(DataResult.ErrorResult("轉發數量已達上限"))
                    return@launch
                }
                // With no source type the send ends without publishing any result.
                val sourceType = _sourceType.value ?: return@launch
                val (userIDs, groupIDs) = resolveTargets(targets)

                if (sourceType == 1) {
                    if (shareMessage.isEmpty()) {
                        publishSendResult(DataResult.ErrorResult("沒有可轉發的訊息"))
                        return@launch
                    }
                    if (userIDs.isEmpty() && groupIDs.isEmpty()) {
                        publishSendResult(DataResult.ErrorResult("請選擇轉發對象"))
                        return@launch
                    }
                    // 檢查本機尺寸上限
                    if (!legacyUserTypeFallback &&
                        blockedByLocalLimit(chatMessageSizes(), userIDs.size + groupIDs.size)
                    ) return@launch

                    val results = forwardSelection(userIDs, groupIDs)
                    // Only the error codes of failed targets are passed on for a possible quota
                    // refresh.
                    refreshIfQuotaFailure(results.filterNot(ForwardTargetResult::ok).map { it.errCode })
                    val finalResult = if (results.isEmpty()) {
                        DataResult.ErrorResult("沒有可轉發的內容")
                    } else {
                        aggregateChatResults(results, userIDs.size + groupIDs.size)
                    }
                    publishSendResult(finalResult)
                    return@launch
                }

                if (!legacyUserTypeFallback &&
                    sourceType == 3 &&
                    userIDs.size + groupIDs.size > 0
                ) {
                    // Items whose MIME type and size give no media size are left out of the limit
                    // check.
                    val sizes = sharedUriData.mapNotNull {
                        MediaSizeHelper.createMediaSize(it.mimeType, it.sizeBytes)
                    }
                    if (blockedByLocalLimit(sizes, userIDs.size + groupIDs.size)) return@launch
                }

                // 重建訊息
                val messages = reconstructByType(sourceType)
                    ?: return@launch

                if (messages.isEmpty()) {
                    _sendResult.postValue(DataResult.ErrorResult("沒有可轉發的內容"))
                    return@launch
                }

                // 校驗對象
                val targetCount = userIDs.size + groupIDs.size
                if (targetCount == 0) {
                    _sendResult.postValue(DataResult.ErrorResult("請選擇轉發對象"))
                    return@launch
                }
                if (!legacyUserTypeFallback &&
                    sourceType == 2 &&
                    blockedByLocalLimit(messages.mapNotNull(MessageMediaSizeMapper::sizeOf), targetCount)
                ) return@launch

                // 單一對象走 sendSingleTarget，多個對象走 sendBatch。
                if (targetCount == 1) {
                    // targetCount is 1, so exactly one of userId and groupId comes from a real ID.
                    val userId = userIDs.firstOrNull().orEmpty()
                    val groupId = groupIDs.firstOrNull().orEmpty()
                    sendSingleTarget(messages, userId, groupId)
                } else {
                    sendBatch(messages, userIDs, groupIDs)
                }

            } catch (e: OpenIMException) {
                Timber.e(e, "Forward failed: errCode=${e.errCode}")
                publishForwardFailure(e)
            } catch (e: Exception) {
                Timber.e(e, "轉發內容時出錯")
                publishForwardFailure(e)
            }
        }
            .also { job -> job.invokeOnCompletion { sendInFlight.set(false) } }
        // Set synchronously on the caller's thread before start(), so a result posted by the job
        // always arrives after Idle.
        _sendResult.value = DataResult.Idle // 重置狀態
        sendJob?.start()
    }


    /**
     * 設定是否合併轉發。
     * 不可切換模式時，只有與原值相同才視為成功。
     */
    fun setMergeForward(merge: Boolean): Boolean {
        if (!canChooseForwardMode) {
            // The mode cannot change here, so the call succeeds only when it asks for the current
            // mode.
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
        // Skips the assignment so observers are not notified again with the same option.
        if (_sortOption.value == option) return
        _sortOption.value = option
    }

    /**
     * 更新目標選中狀態。
     */
    fun updateTargetSelection(target: ShareTarget, isSelected: Boolean) {
        viewModelScope.launch(ioDispatcher) {
            val current = _targetsMap.value ?: return@launch
            // Keys are kept. Every entry whose target id matches gets the new selected flag.
            val updated = current.mapValues { (_, item) ->
                if (item.id == target.id) item.copy(selected = isSelected) else item
            }
            _targetsMap.postValue(updated)
        }
    }

    /**
     * UI 拿到當前已選清單。
     * SSOT 是 `_targetsMap` 的 `selected` 欄位，不使用第二份 selected list 當真值。
     */
    fun getSelectedTargets(): List<ShareTarget> {
        // An unset map gives an empty list.
        val map = _targetsMap.value?.toMutableMap() ?: LinkedHashMap()
        return map.values
            .filter { it.selected }
            .toList()
    }
}
