/*
 * Loads the broadcast assistant's history list, newest page first, then adds older pages on
 * demand; it also deletes selected records and checks whether broadcasting is still allowed.
 * Server summaries are mapped by toUiItem into _broadcastList, which is kept sorted by send time;
 * displayList is built from it and adds a time header for each minute. uiState reuses
 * BroadcastState values as page states: Cancelled means full-screen loading, Completed means an
 * inline spinner, Sending means empty, Paused means loaded, Deleting means a delete is running,
 * and Failed means an error. The isLoading flag makes loadHistory and loadMore run one at a time,
 * and currentTopPage and lastPage track which pages are loaded. One-off results go out through
 * shared flows.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.cache.FriendCacheService
import com.meldatra.core.repository.BroadcastConfigRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.utils.TimeFormatter
import com.meldatra.openim.api.model.BatchMessageHistorySummary
import com.meldatra.openim.api.model.BatchMessageTarget
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlin.math.ceil

/**
 * 群发助手 ViewModel
 *
 * - 拉取群发历史列表
 * - 下拉刷新 / 上滑加载更多
 * - 编辑模式下删除选中记录
 */
class BroadcastAssistantViewModel(
    private val chatServerRepository: ChatServerRepository,
    private val configRepository: BroadcastConfigRepository,
    private val friendCacheService: FriendCacheService,
    private val groupListRepository: IGroupListRepository
) : ViewModel() {
    companion object {
        // 毫秒时间戳阈值（用于区分秒/毫秒）
        private const val MILLIS_THRESHOLD = 1_000_000_000_000L

        /**
         * Used only to turn the server's total into a page count, for example a total of 120 gives
         * ceil(120 / 50) = 3 pages.
         */
        private const val PAGE_SIZE = 50
    }

    // 页面状态
    private val _uiState = MutableStateFlow<BroadcastState>(BroadcastState.Cancelled)
    /**
     * Starts as Cancelled, so the screen shows full-screen loading until the first load from init
     * finishes.
     */
    val uiState: StateFlow<BroadcastState> = _uiState.asStateFlow()

    // 编辑模式
    private val _isEditMode = MutableStateFlow(false)
    val isEditMode: StateFlow<Boolean> = _isEditMode.asStateFlow()

    // 历史记录列表
    private val _broadcastList = MutableStateFlow<List<BroadcastHistoryUiItem>>(emptyList())
    /**
     * Each writer keeps this sorted by sendTimeMillis, oldest first, and the list holds only pages
     * from currentTopPage up to lastPage.
     */
    val broadcastList: StateFlow<List<BroadcastHistoryUiItem>> = _broadcastList.asStateFlow()

    // 用于列表展示的数据（包含时间分隔栏）
    val displayList: StateFlow<List<BroadcastListItem>> = _broadcastList.map { list ->
        processListWithTimeHeaders(list)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Lazily,
        initialValue = emptyList()
    )

    /**
     * These flows have no replay or buffer, so an event emitted while nothing is collecting is
     * dropped.
     */
    private val _scrollToBottomEvent = MutableSharedFlow<Unit>()
    val scrollToBottomEvent = _scrollToBottomEvent.asSharedFlow()

    // loadingMore 已统一到 uiState (Completed for loading more, Cancelled for init or refresh)
    private var isLoading = false
    /**
     * loadMore lowers this by one after each successful page and stops once it reaches 1.
     */
    private var currentTopPage: Int = 1  // 当前已加载页的最小 page 号
    private var lastPage: Int = 1       // 第一页对应的 lastPage

    // 群发网关状态
    private val _gateInvalidEvent = MutableSharedFlow<GateInvalidEvent>()
    val gateInvalidEvent = _gateInvalidEvent.asSharedFlow()

    // 删除操作结果事件
    private val _deleteEvent = MutableSharedFlow<DeleteResult>()
    val deleteEvent = _deleteEvent.asSharedFlow()

    /**
     * The first load runs with atBottom = false, so it always shows full-screen loading and never
     * sends a scroll event.
     */
    init {
        loadHistory()
    }


    /**
     * 处理列表数据，插入时间分隔栏
     */
    internal fun processListWithTimeHeaders(items: List<BroadcastHistoryUiItem>): List<BroadcastListItem> {
        // Gives each item a header when its minute differs from the item before it; for example,
        // sends at 10:00:05, 10:00:40 and 10:01:02 give header, item, item, header, item.
        val result = mutableListOf<BroadcastListItem>()
        // Starting at -1 makes sure the first item with a non-negative time always gets a header.
        var lastTimeMinute: Long = -1

        // 确保按时间升序排列
        val sortedItems = items.sortedBy { it.sendTimeMillis }

        sortedItems.forEach { item ->
            val currentMinute = item.sendTimeMillis / 60000
            if (currentMinute != lastTimeMinute) {
                result.add(BroadcastListItem.TimeHeaderItem(
                    timeMillis = item.sendTimeMillis,
                    displayText = TimeFormatter.formatChatTime(item.sendTimeMillis)
                ))
                lastTimeMinute = currentMinute
            }
            result.add(BroadcastListItem.MessageItem(item))
        }
        return result
    }

    /**
     * 加载历史列表
     * 使用 lastPage 拉取，从最后一页加载
     *
     * @param atBottom 是否在底部（决定下拉刷新时是否发射 scrollToBottomEvent 和初始转圈状态的状态）
     */
    fun loadHistory(atBottom: Boolean = false) {
        // A call made while a load or loadMore is running is ignored, not queued.
        if (isLoading) return

        viewModelScope.launch {
            isLoading = true
            // Only a refresh at the bottom of a list that already has items uses the inline
            // spinner; every other load shows full-screen loading.
            if (atBottom && _broadcastList.value.isNotEmpty()) {
                // 在底部：单次转圈 (Completed)
                _uiState.value = BroadcastState.Completed
            } else {
                // 后台或首次进入：全屏 Loading (Cancelled)
                _uiState.value = BroadcastState.Cancelled
            }
            
            // 记录刷新前最后一条的 ID，用于判断是否有新消息
            val lastId = _broadcastList.value.lastOrNull()?.historyId

            // The newest ID is saved before the request so the code can tell afterwards whether a
            // new record came in.
            try {
                // 第一次请求：获取 total 和 histories
                val resp1 = chatServerRepository.getBatchMessageHistoryList(pageNumber = 1).first()
                if (!resp1.isSuccess) {
                    emitError(resp1.errCode, resp1.errMsg)
                    return@launch
                }

                val firstData = resp1.data
                val total = firstData?.total ?: 0
                // If there are no records, the page counters are reset and the state is Sending,
                // which means empty.
                if (total == 0) {
                    _broadcastList.value = emptyList()
                    _uiState.value = BroadcastState.Sending
                    currentTopPage = 1
                    lastPage = 1
                    return@launch
                }

                // 计算 lastPage
                lastPage = ceil(total.toDouble() / PAGE_SIZE).toInt().coerceAtLeast(1)
                // lastPage is ceil(total / PAGE_SIZE), never less than 1; a total of 51 gives 2,
                // so the view shows page 2 and loadMore can still fetch page 1.
                currentTopPage = lastPage

                // 如果只有一页，直接使用；否则拉取最后一页
                val items = if (lastPage <= 1) {
                    // With a single page, the first response is reused and no second request is
                    // made.
                    firstData?.histories?.map { it.toUiItem() } ?: emptyList()
                } else {
                    // If this request fails, lastPage and currentTopPage already point at the new
                    // last page while the list still holds the old data.
                    val resp2 = chatServerRepository.getBatchMessageHistoryList(pageNumber = lastPage).first()
                    if (!resp2.isSuccess) {
                        emitError(resp2.errCode, resp2.errMsg)
                        return@launch
                    }
                    val lastData = resp2.data
                    lastData?.histories?.map { it.toUiItem() } ?: emptyList()
                }

                val sortedItems = items.sortedBy { it.sendTimeMillis }
                _broadcastList.value = sortedItems
                _uiState.value = if (sortedItems.isEmpty()) {
                    BroadcastState.Sending
                } else {
                    BroadcastState.Paused
                }
                
                // 如果拉取成功且有新消息产生（即最新一条的 ID 变了），且是在底部刷新，发出滚动到底部事件
                val currentLastId = sortedItems.lastOrNull()?.historyId
                // On the first load lastId is null, so with atBottom any result counts as new; a
                // refresh that returns the same newest ID sends no scroll event.
                if (atBottom && currentLastId != null && currentLastId != lastId) {
                    _scrollToBottomEvent.emit(Unit)
                }
            } catch (e: Throwable) {
                // Cancellation is thrown again so the coroutine can stop; any other error becomes
                // a Failed state.
                if (e is kotlinx.coroutines.CancellationException) throw e
                emitError(e)
            } finally {
                // This also runs on the early return@launch paths inside try, so the flag is
                // always cleared.
                isLoading = false
            }
        }
    }

    /**
     * 上滑加载更多
     *
     * - 检查 currentTopPage > 1（还有更早的数据）
     * - 递减 currentTopPage，拉取更早一页的历史
     * - 过滤掉已存在的数据后插入列表头部
     */
    fun loadMore() {
        if (isLoading) return
        if (currentTopPage <= 1) return // 已经加载到最早的页
        viewModelScope.launch {
            isLoading = true
            // Completed is the state for loading older items.
            _uiState.value = BroadcastState.Completed

            try {
                val nextPage = currentTopPage - 1
                val resp = chatServerRepository.getBatchMessageHistoryList(pageNumber = nextPage).first()
                if (resp.isSuccess) {
                    val newData = resp.data
                        ?.histories?.map { it.toUiItem() } ?: emptyList()

                    // 过滤掉已存在的数据
                    val existingIds = _broadcastList.value.map { it.historyId }.toSet()
                    // Items whose historyId is already in the list are skipped, so pages that
                    // overlap do not add duplicates.
                    val filteredNewData = newData.filter { it.historyId !in existingIds }

                    // 新页插入到列表前部并按时间排序
                    val merged = (filteredNewData + _broadcastList.value)
                        .sortedBy { it.sendTimeMillis }
                    _broadcastList.value = merged
                    // This only changes on success, so after a failure the same page is tried
                    // again on the next call.
                    currentTopPage = nextPage
                    _uiState.value = if (_broadcastList.value.isEmpty()) {
                        BroadcastState.Sending
                    } else {
                        BroadcastState.Paused
                    }
                } else {
                    // On failure the list and currentTopPage stay as they were, and only uiState
                    // changes to Failed.
                    emitError(resp.errCode, resp.errMsg)
                }
            } catch (e: Throwable) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                emitError(e)
            } finally {
                isLoading = false
            }
        }
    }

    /**
     * 下拉刷新：从最后一页重新加载
     */
    fun refresh() {
        // Refresh reloads from page 1 and the last page again, keeping the inline spinner and the
        // scroll-to-bottom behaviour.
        loadHistory(atBottom = true)
    }

    /**
     * 删除选中记录
     * 调用 API → 成功后更新列表 → 通知 UI 刷新
     */
    fun deleteSelectedItems(ids: Set<String>) {
        // An empty selection does nothing; this method has no isLoading guard.
        if (ids.isEmpty()) return
        viewModelScope.launch {
            _uiState.value = BroadcastState.Deleting  // 删除中
            try {
                val resp = chatServerRepository.deleteBatchMessageHistories(ids.toList()).first()
                if (resp.isSuccess) {
                    // 删除成功：从本地列表移除
                    _broadcastList.value = _broadcastList.value.filterNot { it.historyId in ids }
                    _isEditMode.value = false
                    // 通知 UI 删除结果
                    _deleteEvent.emit(DeleteResult.Success(ids.size))
                    _uiState.value = if (_broadcastList.value.isEmpty()) {
                        BroadcastState.Sending
                    } else {
                        BroadcastState.Paused
                    }
                } else {
                    // On failure the error goes through deleteEvent, not uiState, and the state
                    // returns to Paused even when the list is empty.
                    _deleteEvent.emit(DeleteResult.Error("", resp.errCode, ErrSource.CHAT_PORTAL))
                    _uiState.value = BroadcastState.Paused
                }
            } catch (e: Throwable) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.CHAT_PORTAL)
                _deleteEvent.emit(DeleteResult.Error("", appError.errCode, appError.source))
                _uiState.value = BroadcastState.Paused
            }
        }
    }

    /**
     * 退出编辑模式
     */
    fun exitEditMode() {
        _isEditMode.value = false
    }

    /**
     * 切换编辑模式
     */
    fun toggleEditMode() {
        _isEditMode.value = !_isEditMode.value
    }

    /**
     * 缓存配置中的最大目标数，无缓存时为 0
     */
    fun getMaxTargets(): Int = configRepository.configCache.value?.maxTargets ?: 0

    /**
     * Values from 1 up to below 10^12 are taken as seconds and multiplied by 1000; for example
     * 1_700_000_000 becomes 1_700_000_000_000, while zero, negatives and larger values are kept as
     * they are.
     */
    private fun normalizeToMillis(timestamp: Long): Long =
        if (timestamp in 1 until MILLIS_THRESHOLD) timestamp * 1000 else timestamp

    /**
     * The strings "group" and "tag" map to their types, and every other type string, including
     * null, maps to USER; a non-blank name from the server is used before a cache lookup.
     */
    suspend fun resolveResendTargets(targets: List<BatchMessageTarget>): List<BroadcastTarget> {
        return targets.map { t ->
            val type = when (t.type) {
                "group" -> BroadcastTargetType.GROUP
                "tag" -> BroadcastTargetType.TAG
                else -> BroadcastTargetType.USER
            }
            // 优先使用后端返回的 name，其次查本地缓存
            val name = t.name?.takeIf { it.isNotBlank() } ?: resolveTargetName(type, t.id)
            BroadcastTarget(type = type, id = t.id, name = name)
        }
    }

    /** 根据本地好友/群缓存解析目标名称，解析不到时返回 id */
    private suspend fun resolveTargetName(type: BroadcastTargetType, id: String): String {
        // Non-numeric IDs and TAG targets return the ID itself. For a user, the order is a
        // non-blank remark, then a non-blank nickname, then the ID.
        return when (type) {
            BroadcastTargetType.USER -> {
                val uid = id.toLongOrNull() ?: return id
                val f = friendCacheService.getFriend(uid)
                (f?.remark?.takeIf { it.isNotBlank() } ?: f?.nickname)?.takeIf { it.isNotBlank() } ?: id
            }
            BroadcastTargetType.GROUP -> {
                val gid = id.toLongOrNull() ?: return id
                // Any failure except cancellation counts as a missing group, so the name falls
                // back to the ID.
                val g = try { groupListRepository.getGroup(gid) } catch (e: kotlinx.coroutines.CancellationException) { throw e } catch (_: Exception) { null }
                g?.groupName?.takeIf { it.isNotBlank() } ?: id
            }
            else -> id
        }
    }

    /**
     * A null summary or ex becomes an empty string, and sendTime is converted to milliseconds.
     */
    private fun BatchMessageHistorySummary.toUiItem(): BroadcastHistoryUiItem {
        return BroadcastHistoryUiItem(
            historyId = historyID,
            sendTimeMillis = normalizeToMillis(sendTime),
            contentType = contentType,
            summary = summary ?: "",
            targetCount = targetCount,
            content = content,
            targets = targets,
            ex = ex ?: ""
        )
    }

    /**
     * 网关检查：请求最新配置，群发不可用时发出 gateInvalidEvent。
     */
    fun verifyGate() {
        viewModelScope.launch {
            // 强制刷新配置
            val r = try {
                // An exception other than cancellation becomes a null result and is handled like a
                // failed request.
                configRepository.refresh()
            } catch (e: kotlinx.coroutines.CancellationException) {
                throw e
            } catch (_: Throwable) { null }
            val cfg = r?.data
            when {
                // A successful response with enabled = false sends the event.
                r != null && r.isSuccess && cfg != null && !cfg.enabled -> {
                    _gateInvalidEvent.emit(GateInvalidEvent(30302))
                }
                // A response whose error code is this value sends the same event, whether or not
                // the request succeeded.
                r != null && r.errCode == 30302 -> {
                    _gateInvalidEvent.emit(GateInvalidEvent(30302))
                }
                else -> {
                    // 请求失败时回退到缓存配置
                    val cached = configRepository.configCache.value
                    // The cached config is checked only in the remaining cases; if there is no
                    // cache, or it shows broadcasting enabled, no event is sent.
                    if (cached?.enabled == false) {
                        _gateInvalidEvent.emit(GateInvalidEvent(30302))
                    }
                }
            }
        }
    }

    /** 统一通过此方法转换异常到 UI 状态 */
    private fun emitError(e: Throwable) {
        // Exceptions are mapped through ErrorConverter with the CHAT_PORTAL source, and the
        // message is left empty.
        val appError = ErrorConverter.toAppErrorFromSource(e, ErrSource.CHAT_PORTAL)
        _uiState.value = BroadcastState.Failed(message = "", errCode = appError.errCode, source = appError.source)
    }

    /** 重载：从已处理好的数据构建错误状态 */
    private fun emitError(errCode: Int, errMsg: String) {
        // Server error codes and messages are placed straight into the Failed state.
        _uiState.value = BroadcastState.Failed(errCode = errCode, message = errMsg, source = ErrSource.CHAT_PORTAL)
    }
}
