/*
 * Loads, page by page, the groups that a given user shares, and exposes the growing list as a
 * StateFlow plus one-shot load errors. load switches to a new target user, resetting the paging
 * state and the list. loadMore fetches the next page only when no fetch is running and paging
 * allows more. loadNextPage runs the repository call inside launchSafe and replaces paging with
 * the snapshot it started from plus the new result.
 */
package com.meldatra.ui.user.friendCommonGroups

import com.meldatra.core.entity.kotlin.CommonGroup
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.ui.base.BaseViewModel
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.ErrorConverter
import com.meldatra.ui.user.CommonGroupsPaging
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber
import kotlin.collections.emptyList

class FriendCommonGroupListViewModel(
    private val groupListRepository: IGroupListRepository
) : BaseViewModel() {

    data class LoadErrorEvent(val errCode: Int, val source: ErrSource) {
        override fun toString(): String = "LoadError(errCode=$errCode, source=$source)"
    }

    /**
     * With one extra slot and DROP_OLDEST, tryEmit always succeeds; a slow collector sees only the
     * newest error.
     */
    private val _loadErrorEvent = MutableSharedFlow<LoadErrorEvent>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val loadErrorEvent: SharedFlow<LoadErrorEvent> = _loadErrorEvent.asSharedFlow()

    private var targetUserId: Long? = null
    private var loadJob: Job? = null

    private var paging = CommonGroupsPaging()

    private val _groups = MutableStateFlow<List<CommonGroup>>(emptyList())
    val groups: StateFlow<List<CommonGroup>> = _groups.asStateFlow()

    fun load(userId: Long) {
        // Non-positive ids are ignored, and repeating the current id does nothing, so calling load
        // again for the same user keeps the loaded pages.
        if (userId <= 0L) return
        if (targetUserId == userId) return

        targetUserId = userId
        // Any fetch for the previous user is cancelled before paging and the list are reset.
        loadJob?.cancel()
        paging = CommonGroupsPaging()
        _groups.value = emptyList()

        loadNextPage(userId)
    }

    fun loadMore() {
        val userId = targetUserId ?: return
        val currentJob = loadJob
        // Skipping while a job is active stops two requests for the same nextPage.
        if (currentJob != null && currentJob.isActive) return
        if (!paging.canLoadMore()) return
        loadNextPage(userId)
    }

    private fun loadNextPage(userId: Long) {
        // The snapshot fixes the page number that is requested and logged and the state the result
        // is appended to, even if paging is replaced meanwhile.
        val snapshot = paging
        loadJob = launchSafe(
            onError = { throwable ->
                Timber.w(throwable, "FriendCommonGroupListVM: getCommonGroups failed page=${snapshot.nextPage}")
                val appError = ErrorConverter.toAppErrorFromSource(throwable, ErrSource.OPENIM_SDK)
                _loadErrorEvent.tryEmit(LoadErrorEvent(appError.errCode, appError.source))
            }
        ) {
            // The repository takes the user id as a string.
            val result = groupListRepository.getCommonGroups(userId.toString(), snapshot.nextPage)
            paging = snapshot.appendResult(result)
            _groups.value = paging.takeLoaded()
        }
    }
}
