/*
 * Holds one subscription to the repository's change flow for the current group and calls reload
 * with that group's id after each emission. Switching to a different id cancels the old
 * subscription before the new one starts.
 */
package com.meldatra.ui.chat.groupDetail

import com.meldatra.core.repository.contract.IGroupListRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * @param reload 仅当 groupId 切换时才重新订阅（同 id 多次调用不重复 watch）；
 *               每次观察到变更会先 delay(300)，再触发回调
 *               —— 业务侧只关心“触发”这一个语义，内部订阅与订阅/退订的编排由本类封装
 */
internal class GroupMemberChangeReload(
    private val scope: CoroutineScope,
    private val repository: IGroupListRepository,
    private val reload: (Long) -> Unit,
) {
    private var lastGroupId: Long? = null
    private var watchJob: Job? = null

    fun watch(groupId: Long) {
        if (lastGroupId == groupId) return
        lastGroupId = groupId
        watchJob?.cancel()
        watchJob = scope.launch {
            repository.observeFriendPermissionChanges(groupId).collectLatest {
                // collectLatest cancels this delay when a newer emission arrives, so a burst of
                // changes spaced under 300 ms apart leads to a single reload.
                delay(300)
                reload(groupId)
            }
        }
    }
}
