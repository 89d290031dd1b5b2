/*
 * Backs a screen of collected items: it pages them from the collect repository into an in-memory
 * list, regroups that list through CollectGrouper and publishes it as a DataResult state, while
 * one-off actions such as download, forward, send results and errors go out as events. Loads and
 * deletes run on a single-parallelism dispatcher, so the list, offset and state are never changed
 * in parallel. A change stream from the repository and any type switch both restart paging from
 * the first page. Sending resolves a conversation ID first, then picks the message repository call
 * from the item's type.
 */
package com.meldatra.ui.my.collect

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.entity.kotlin.Collect
import com.meldatra.core.repository.contract.ICollectRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.openim.mapper.CollectMapper
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class MyCollectViewModel(
    private val collectRepository: ICollectRepository,
    private val messageRepository: IMessageRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) : ViewModel() {

    // ---- UI State ----
    private val _collectsState = MutableStateFlow<DataResult<List<CollectGroup>>>(DataResult.Idle)
    /**
     * Holds Idle while a reset or delete is under way, SuccessResult with the grouped list, or
     * ErrorResult.
     */
    val collectsState: StateFlow<DataResult<List<CollectGroup>>> = _collectsState

    // ---- Events ----
    private val _event = MutableSharedFlow<CollectEvent>()
    /**
     * With no replay or buffer, emit waits until every current subscriber takes the event, and
     * events emitted while nobody collects are dropped.
     */
    val event: SharedFlow<CollectEvent> = _event.asSharedFlow()

    /**
     * Starts true so the first loadMore is allowed before any page has arrived; each reset sets it
     * back to true.
     */
    private val _hasMore = MutableStateFlow(true)
    val hasMore: StateFlow<Boolean> = _hasMore.asStateFlow()

    /**
     * After each page this equals the number of loaded items and is the offset for the next
     * request.
     */
    private var _currentOffset = 0
    private val _loadedCollects = mutableListOf<Collect>()
    private val _pageSize = 20

    private var loadJob: Job? = null
    /**
     * Written on the caller's thread and read on listDispatcher. Because it is a flag rather than
     * an immediate reset, a reset survives cancellation: loadCollects(true) followed at once by
     * loadMore() cancels the first job, but the second job still sees the flag and starts from
     * offset 0.
     */
    @Volatile
    private var pendingReset = false
    // Loads and deletes both write the list and regroup it; one thread at a time keeps them apart.
    private val listDispatcher = ioDispatcher.limitedParallelism(1)

    /**
     * Besides "all", the value "pic_or_video" gets its own query path; any other value goes
     * through CollectMapper.
     */
    var currentType: String = "all"
        private set

    init {
        observeFavoriteChanges()
    }

    /**
     * Load collects with pagination.
     * [reset] true: Reset to first page and reload all
     * [reset] false: Append next page to existing list
     */
    fun loadCollects(reset: Boolean = true) {
        if (reset) pendingReset = true
        // Only the newest load may write the list. Cancellation takes effect only at a suspension
        // point, so an older job's non-suspending code can still finish first.
        loadJob?.cancel()
        loadJob = viewModelScope.launch(listDispatcher) {
            try {
                if (pendingReset) {
                    pendingReset = false
                    _currentOffset = 0
                    _loadedCollects.clear()
                    _hasMore.value = true
                    _collectsState.value = DataResult.Idle
                }

                // This branch asks for a list of content types instead of a single mapped type.
                val page = if (currentType == "pic_or_video") {
                    // Picture and video content types
                    collectRepository.getCollectsByContentTypes(
                        types = listOf(102, 104),
                        offset = _currentOffset,
                        count = _pageSize
                    )
                } else {
                    val contentType = CollectMapper.vchatTypeToSdkContentType(currentType)
                    collectRepository.getCollects(contentType, _currentOffset, _pageSize)
                }

                _loadedCollects.addAll(page.collects)
                // The offset comes from the list size, not from adding the page size: two full
                // pages give 40, and a short page of 7 after one full page gives 27.
                _currentOffset = _loadedCollects.size
                _hasMore.value = page.hasMore

                filterCollects()
            } catch (e: Exception) {
                // A cancelled job is superseded by a newer load, so it rethrows instead of
                // publishing an error.
                if (e is CancellationException) throw e
                Timber.e(e, "loadCollects failed")
                val error = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                // An empty message falls back to "Unknown error".
                _collectsState.value = DataResult.ErrorResult(
                    error.errMsg.ifEmpty { "Unknown error" },
                    errCode = error.errCode,
                    source = error.source,
                )
            }
        }
    }

    /**
     * Load more collects (next page)
     */
    fun loadMore() {
        // Stops paging once the last page reported no more items.
        if (!_hasMore.value) return
        loadCollects(reset = false)
    }

    private fun filterCollects() {
        // Items loaded for "pic_or_video" were already restricted by the query, so only the other
        // types are filtered on the client.
        val filtered = if (currentType == "pic_or_video") {
            _loadedCollects.toList()
        } else {
            CollectGrouper.filterByType(_loadedCollects, currentType)
        }

        val grouped = CollectGrouper.groupCollects(filtered)
        _collectsState.value = DataResult.SuccessResult(grouped)
    }

    /**
     * Observe favorite changes; each change reloads the collects from the first page.
     */
    private fun observeFavoriteChanges() {
        // Every emission calls loadCollects(true), which cancels any load still running and starts
        // again from the first page.
        viewModelScope.launch(ioDispatcher) {
            collectRepository.observeFavoriteChanges().collect {
                loadCollects(reset = true)
            }
        }
    }

    fun deleteCollect(collect: Collect) {
        viewModelScope.launch(listDispatcher) {
            try {
                // The list is edited locally after the delete call instead of being reloaded; if
                // the delete throws, the list is left unchanged and the state becomes an error
                // with the raw message.
                _collectsState.value = DataResult.Idle

                collectRepository.deleteCollects(listOf(collect.id))

                _loadedCollects.removeAll { it.id == collect.id }
                filterCollects()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "deleteCollect failed")
                val error = ErrorConverter.toAppErrorFromSource(e, ErrSource.OPENIM_SDK)
                _collectsState.value = DataResult.ErrorResult(
                    error.errMsg,
                    errCode = error.errCode,
                    source = error.source,
                )
            }
        }
    }

    /**
     * Request file download of [item].
     */
    fun requestDownload(item: Collect) {
        // Runs on viewModelScope's default dispatcher, which is the main thread.
        viewModelScope.launch { _event.emit(CollectEvent.DownloadRequested(item)) }
    }

    fun forwardCollect(item: Collect) {
        viewModelScope.launch(ioDispatcher) {
            try {
                // No forwarding happens here; the UI receives only the item ID, and the catch
                // covers a failure of the emit itself.
                _event.emit(CollectEvent.ForwardRequested(item.id))
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.d("Forward failed: ${e.message}")
                val error = ErrorConverter.toAppErrorFromSource(e, ErrSource.UNKNOWN)
                _event.emit(CollectEvent.ShowError(error.errMsg))
            }
        }
    }

    fun sendCollect(item: Collect, userId: Long, groupId: Long) {
        viewModelScope.launch(ioDispatcher) {
            try {
                val conversationId = messageRepository.getConversationID(userId, groupId)
                // A null or blank ID ends the send with an error event, before any message call.
                if (conversationId.isNullOrBlank()) {
                    _event.emit(CollectEvent.ShowError("Cannot resolve conversation"))
                    return@launch
                }

                // Only one target is filled in: userId 7 with groupId 0 gives "7" and "", while
                // groupId 5 gives "" and "5".
                val sendUserId = if (groupId > 0) "" else userId.toString()
                val sendGroupId = if (groupId > 0) groupId.toString() else ""

                // Types not listed match no branch, make no send call and still reach the success
                // event.
                when (item.type) {
                    "txt" -> {
                        messageRepository.sendTextMessage(
                            conversationId, sendUserId, sendGroupId, item.content, item.ex
                        )
                    }
                    "pic" -> {
                        // A failed require throws IllegalArgumentException, which the catch below
                        // turns into a ShowError event.
                        require(item.filePath.isNotBlank()) { "Empty filePath for PIC collect ${item.id}" }
                        messageRepository.createAndSendImageByURL(
                            conversationId, sendUserId, sendGroupId,
                            item.filePath,
                            item.filePath,
                            item.smallPicturePath,
                            0, 0, item.ex
                        )
                    }
                    "video" -> {
                        require(item.filePath.isNotBlank()) { "Empty filePath for VIDEO collect ${item.id}" }
                        messageRepository.createAndSendVideoByURL(
                            conversationId, sendUserId, sendGroupId,
                            item.filePath, item.smallPicturePath,
                            item.duration, item.videoSize, item.ex
                        )
                    }
                    "audio" -> {
                        require(item.filePath.isNotBlank()) { "Empty filePath for AUDIO collect ${item.id}" }
                        messageRepository.createAndSendSoundByURL(
                            conversationId, sendUserId, sendGroupId,
                            item.filePath, item.duration, item.dataSize, item.ex
                        )
                    }
                    "file" -> {
                        require(item.filePath.isNotBlank()) { "Empty filePath for FILE collect ${item.id}" }
                        // Content holds "name|size"
                        val parts = item.content.split("|")
                        val name = parts.getOrElse(0) { "" }
                        // "report.pdf|2048" gives name "report.pdf" and size 2048. Content with no
                        // pipe or a non-numeric second part gives size 0, and "a|b|100" gives name
                        // "a" and size 0.
                        val size = parts.getOrElse(1) { "0" }.toLongOrNull() ?: 0L
                        messageRepository.createAndSendFileByURL(
                            conversationId, sendUserId, sendGroupId,
                            item.filePath, name, size, item.ex
                        )
                    }
                }
                _event.emit(CollectEvent.SendSucceeded(StringResources.send_success))
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "sendCollect failed")
                // Unlike load and delete, this conversion is given no error source.
                val error = ErrorConverter.toAppError(e)
                // This one error code is sent as SendRejected; every other error becomes a
                // message, with "Send failed" when the message is empty.
                if (error.errCode == 99001) {
                    _event.emit(CollectEvent.SendRejected)
                } else {
                    _event.emit(CollectEvent.ShowError(error.errMsg.ifEmpty { "Send failed" }))
                }
            }
        }
    }

    fun updateType(type: String) {
        // Choosing the type that is already active does nothing and triggers no reload.
        if (currentType != type) {
            currentType = type
            loadCollects(reset = true)
        }
    }
}
