/*
 * Loads the blacklist on creation and removes entries on request, reporting each removal as a
 * one-off UI event. fetchBlackList collects the repository flow on ioDispatcher, and
 * BlackListCollector writes every mapped list into _blackList. deleteBlackList calls the
 * repository, emits Success and fetches again, or turns the failure into an Error event.
 */
package com.meldatra.ui.my.privacy.black

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldatra.core.entity.kotlin.BlackList
import com.meldatra.core.repository.contract.IBlacklistRepository
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.toAppErrorFromSource
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class MyBlackListViewModel constructor(
    private val blacklistRepository: IBlacklistRepository,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : ViewModel() {

    // 只保留最新一次黑名單列表
    internal val _blackList = MutableSharedFlow<List<BlackList>>(
        replay = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * With replay 1, a collector that subscribes late still gets the latest list at once.
     */
    val blackList: SharedFlow<List<BlackList>> = _blackList.asSharedFlow()

    /**
     * There is no replay or buffer, so emit waits for current subscribers, and an event sent with
     * none is lost.
     */
    private val _onSuccessUI = MutableSharedFlow<UiEvent>()
    val onSuccessUI: SharedFlow<UiEvent> = _onSuccessUI.asSharedFlow()

    init {
        fetchBlackList()
    }

    private fun fetchBlackList() {
        viewModelScope.launch(ioDispatcher) {
            // A failed load is only logged, so blackList keeps its previous list and no UI event
            // follows.
            try {
                blacklistRepository.getBlacklist(true)
                    .collect(BlackListCollector(this@MyBlackListViewModel))
            } catch (e: Exception) {
                Timber.d(e, "\u53d6\u5f97\u9ed1\u540d\u55ae\u5217\u8868\u5931\u6557")
            }
        }
    }

    // ---------- UI 結果事件 ----------
    sealed class UiEvent {
        data class Success(val message: String = "") : UiEvent()
        data class Error(
            val message: String,
            val errCode: Int,
            val source: ErrSource
        ) : UiEvent()
    }

    // ---------- Action 入口 ----------

    fun deleteBlackList(item: BlackList) {
        viewModelScope.launch(ioDispatcher) {
            try {
                // Removal is keyed on blackUserId, not on the entry id.
                blacklistRepository.removeFromBlacklistByUserId(item.blackUserId)
                _onSuccessUI.emit(UiEvent.Success())
                // Starts a fresh collection in its own coroutine so the displayed list reflects
                // the removal.
                fetchBlackList()
            } catch (e: Exception) {
                // Cancellation is rethrown so a cleared view model stops here instead of emitting
                // an Error.
                if (e is CancellationException) throw e
                Timber.d(e, "\u79fb\u9664\u9ed1\u540d\u55ae\u5931\u6557")
                val appError = e.toAppErrorFromSource(ErrSource.OPENIM_SDK)
                _onSuccessUI.emit(
                    UiEvent.Error(
                        message = appError.errMsg,
                        errCode = appError.errCode,
                        source = appError.source
                    )
                )
            }
        }
    }
}
