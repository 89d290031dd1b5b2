/*
 * Looks up virtual IDs for a set of user IDs and publishes them as a UiState holding a
 * userID-to-virtualId map. Each call cleans the input, skips a repeat of the last request unless
 * force is set and cancels any running load. It then queries the repository in batches of 100.
 * Only users that carry a virtual ID accepted by CardVirtualId.isValid end up in the map. The
 * first failed batch ends the load in an error state.
 */
package com.meldatra.ui.chat.idCard

import com.meldatra.core.entity.kotlin.CardVirtualId
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.base.BaseViewModel
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import com.meldatra.ui.base.UiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class CreateIDCardViewModel(
    private val chatServerRepository: ChatServerRepository
) : BaseViewModel() {

    private val _state = MutableStateFlow<UiState<Map<String, String>>>(UiState.empty())
    val state = _state.asStateFlow()

    private var requestedIDs: List<String>? = null
    private var loadJob: Job? = null

    fun loadVirtualIds(userIDs: List<String>, force: Boolean = false) {
        // For example, [" ", "b", "a", "b"] becomes ["a", "b"]. Sorting makes the repeat check
        // below independent of input order.
        val validIDs = userIDs.filter { it.isNotBlank() }.distinct().sorted()
        if (!force && requestedIDs == validIDs) return
        // This is recorded before the load succeeds, so after an error the same IDs are fetched
        // again only when force is true.
        requestedIDs = validIDs
        // Cancelling the earlier job keeps its late result from overwriting this request's state.
        loadJob?.cancel()
        _state.value = UiState.loading()
        loadJob = launchSafe(setErrorState(_state)) {
            val result = linkedMapOf<String, String>()
            // Batches run one after another. For example, 250 IDs make requests of 100, 100 and
            // 50.
            validIDs.chunked(100).forEach { batch ->
                val resp = chatServerRepository.findUsersFullSuspend(batch)
                // This stops a cancelled job right after the network call, before it can touch
                // _state.
                currentCoroutineContext().ensureActive()
                if (!resp.isSuccess || resp.data == null) {
                    _state.value = UiState.error(
                        UiError(resp.errCode, "", ErrSource.CHAT_PORTAL)
                    )
                    // Results gathered from earlier batches are dropped, and no idle state
                    // follows.
                    return@launchSafe
                } else {
                    val data = resp.data!!
                    // Only users that were asked for in this batch are kept, and users without a
                    // valid virtual ID are left out of the map.
                    data.users.filter { it.userID in batch }.forEach { user ->
                        val vid = user.virtualId
                        if (vid != null && CardVirtualId.isValid(vid)) {
                            result[user.userID] = vid
                        }
                    }
                }

            }
            // An empty input makes no requests and publishes an empty map.
            _state.value = UiState.idle(result.toMap())
        }
    }
}
