/*
 * Backs a badge visibility toggle. The state starts Hidden, load() fetches the preference and maps
 * it to Shown or Hidden, and setShowBusinessBadge() saves a new value, fetches again and emits a
 * one-shot event. A collector on featureEnabled hides the row whenever the flag is not true and
 * fetches again when the flag turns back on. While a save is in progress, saving=true makes load()
 * and reload() leave the state alone.
 */
package com.meldatra.ui.my.personalInfo

import androidx.lifecycle.viewModelScope
import com.meldatra.core.repository.contract.BusinessBadgeResult
import com.meldatra.core.repository.contract.IBusinessBadgeRepository
import com.meldatra.ui.base.BaseViewModel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * 商业号徽章设置页 ViewModel。拉取一次偏好，把 `canSetBusinessBadge` 与 `showBusinessBadge` 当前值
 * 映射成 [State]；点开关时保存 `showBusinessBadge` → 成功后回拉一次偏好。总开关关闭或无权设置时隐藏。
 */
class BusinessBadgeSettingViewModel(
    private val repository: IBusinessBadgeRepository,
) : BaseViewModel() {

    sealed interface State {
        data object Hidden : State
        data class Shown(val checked: Boolean, val saving: Boolean = false) : State
    }

    /** 一次性事件：保存成功或失败时由 VM 发出。 */
    sealed interface Event {
        data object SaveFailed : Event
        data object Saved : Event
    }

    /**
     * Starts Hidden, so nothing is shown until a fetch reports canSetBusinessBadge.
     */
    private val _state = MutableStateFlow<State>(State.Hidden)
    val state: StateFlow<State> = _state.asStateFlow()

    /**
     * With receiveAsFlow, each event goes to only one collector, and send suspends only when the
     * buffer is full.
     */
    private val _events = Channel<Event>(Channel.BUFFERED)
    val events: Flow<Event> = _events.receiveAsFlow()

    /** 回拉序号 — 每次 [reload] 递增，返回时 token 仍是当前最新值才回写 [_state]，否则视响应已过期丢弃。 */
    private var reloadToken = 0L

    init {
        // 监听功能总开关：关闭即隐藏，之后再次收到开启时回拉。
        viewModelScope.launch {
            // The first emission never fetches, so the first fetch depends on a caller invoking
            // load().
            var firstEmission = true
            repository.featureEnabled.collect { enabled ->
                if (enabled != true) {
                    // A null flag hides the row just as false does, since the test is != true.
                    _state.value = State.Hidden
                } else if (!firstEmission) {
                    // 首次收到 true 不主动回拉。
                    load()
                }
                firstEmission = false
            }
        }
    }

    private fun isSaving(): Boolean = (_state.value as? State.Shown)?.saving == true

    fun load() {
        if (isSaving()) return
        // 客户端总开关未开：直接隐藏入口行，不调用接口。
        if (repository.featureEnabled.value != true) {
            _state.value = State.Hidden
            return
        }
        viewModelScope.launch { reload() }
    }

    private suspend fun reload() {
        // Example: two overlapping reloads take tokens 1 and 2; if the first one returns last, 1
        // != 2 and its result is dropped.
        val myToken = ++reloadToken
        val result = repository.getPreference()
        // 期间已有新的回拉 → token 已被递增 → 本次响应已过期，必须丢弃。
        if (myToken != reloadToken) return
        when (result) {
            is BusinessBadgeResult.Success -> {
                // 保存中不覆盖当前状态。
                if (isSaving()) return
                // The flag is read again because it may have turned off while the request was
                // pending.
                _state.value = if (repository.featureEnabled.value == true && result.value.canSetBusinessBadge) {
                    State.Shown(checked = result.value.showBusinessBadge)
                } else {
                    State.Hidden
                }
            }
            // 拉取失败：保持当前状态。
            is BusinessBadgeResult.Failure -> Unit
        }
    }

    private fun shownIfEnabled(checked: Boolean): State =
        if (repository.featureEnabled.value == true) State.Shown(checked = checked) else State.Hidden

    /**
     * 用户拨开关：先把 UI 置为 saving=true，保存成功后回拉一次 [IBusinessBadgeRepository.getPreference] 校准；
     * 失败回滚到原 checked 值并发送 [Event.SaveFailed]。
     */
    fun setShowBusinessBadge(value: Boolean) {
        val current = _state.value as? State.Shown ?: return
        if (current.saving) return // 防双击：上一笔未落定前不接受下一笔点击。
        // Tapping to the value already shown sends no request.
        if (current.checked == value) return
        // Setting saving=true also makes load() return early and reload() skip its write until
        // this save finishes.
        _state.value = current.copy(saving = true)
        viewModelScope.launch {
            val res = repository.setShowBusinessBadge(value)
            when (res) {
                is BusinessBadgeResult.Success -> {
                    // saving must be cleared before reload() runs; otherwise reload() would see a
                    // saving state and drop the fresh preference.
                    _state.value = shownIfEnabled(value)
                    // 保存成功后再拉一次以刷新 showBusinessBadge 真实值。
                    reload()
                    // Saved is sent only after the refetch completes, whether or not that refetch
                    // succeeded.
                    _events.send(Event.Saved)
                }
                is BusinessBadgeResult.Failure -> {
                    Timber.tag(TAG).w("save showBusinessBadge failed: errCode=%d", res.errCode)
                    // Rolls back to the value held before the tap, with saving cleared.
                    _state.value = shownIfEnabled(current.checked)
                    _events.send(Event.SaveFailed)
                }
            }
        }
    }

    private companion object {
        const val TAG = "BizBadge"
    }
}
