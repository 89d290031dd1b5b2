/*
 * Launches group-detail fetches on the given scope and passes each result to onSuccess or onError
 * only while it still belongs to the newest request and the same session. Shared state is the
 * running job, its (groupId, session) key and a request counter that every accepted call raises.
 * Each accepted call cancels the previous job before starting a new one. loading is raised per
 * call and lowered only by the newest job's completion handler.
 */
package com.meldatra.ui.chat.groupDetail

import com.meldatra.core.core.VChatCore
import com.meldatra.core.entity.kotlin.ResponseGroupInfo
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.ui.base.AppException
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.asAppException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 群详情页群信息刷新编排器：对外只有一个 [refresh] 调用点，内部封装以下行为：
 *
 * - **同一 (groupId + session) Key 内仅允许一个在途请求**：已有相同会话与群的 refresh 在
 *   执行时，非 force 的重复调用直接忽略。
 * - **session 校验**：回写结果前校验 session，会话已切换时丢弃回写。
 * - **请求序号 seq 命中性校验**：同 key 内连续调用（force 互刷）时，旧响应晚于新响应到达
 *   也不会回写。
 * - **会话不可用回调**：请求抛出取消异常而本协程仍活跃、且仍是最新请求时，调用
 *   [onSessionUnavailable]；取消异常始终原样外抛。
 * - **失败回调**：业务失败与普通异常均以 ErrSource.OPENIM_SDK 来源、空消息交给 [onError]。
 * - **加载门闩 [loading]**：每次 refresh 立即置 true；仅当结束的是最新一次请求时复位为 false。
 */
internal class GroupInfoRefresh(
    private val scope: CoroutineScope,
    private val repository: IGroupListRepository,
    private val onSuccess: (data: ResponseGroupInfo, groupId: Long) -> Unit,
    private val onError: suspend (AppException) -> Unit,
    private val session: () -> Pair<String, Long> = {
        val mgr = VChatCore.openIMClientManager
        mgr.currentUserID to mgr.sessionEpoch.value
    },
    private val onSessionUnavailable: () -> Unit = {},
) {
    private var refreshJob: Job? = null
    // Holds groupId plus the (userID, session epoch) pair from session(), and Pair equality
    // compares the two keys.
    private var pendingKey: Pair<Long, Pair<String, Long>>? = null
    private var requestSeq: Long = 0L

    private val mutableLoading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = mutableLoading.asStateFlow()

    /**
     * 拉取群详情并回写。[force] 默认 false：
     * 同一 (groupId + session) Key 内只允许一个在途请求。
     */
    fun refresh(groupId: Long, force: Boolean = false) {
        val key = groupId to session()
        if (!force) {
            val current = refreshJob
            if (current?.isActive == true && pendingKey == key) return
        }
        // Example: two forced refreshes take seq 1 and then 2, so when the first response arrives
        // late requestSeq is 2 and isCurrentRequest rejects it.
        val seq = requestSeq + 1
        requestSeq = seq
        // The counter is advanced before this cancel, so the cancelled job's completion handler
        // sees a different seq and leaves loading set for the new request.
        refreshJob?.cancel()
        pendingKey = key
        mutableLoading.value = true
        val job = scope.launch(start = CoroutineStart.LAZY) {
            try {
                val data: ResponseGroupInfo = repository.getGroupDetail(groupId)
                // If this job was cancelled while the request was in flight, this throws, so a
                // superseded result is not delivered.
                ensureActive()
                if (!isCurrentRequest(seq, key)) return@launch
                if (data.isSuccess) {
                    onSuccess(data, groupId)
                } else {
                    onError(AppException(code = data.code, errMsg = "", source = ErrSource.OPENIM_SDK))
                }
            } catch (e: Exception) {
                // kotlinx coroutines uses this JVM exception type for cancellation, so this branch
                // also catches this job's own cancellation, which is why isActive is checked
                // before the callback.
                if (e is CancellationException) {
                    // 仅在本协程仍活跃且仍是最新请求时回调，取消异常继续向上抛出
                    if (isActive && requestSeq == seq) onSessionUnavailable()
                    throw e
                }
                // Ordinary failures are dropped when superseded or when the session changed,
                // matching how successful results are filtered.
                if (!isCurrentRequest(seq, key)) return@launch
                onError(e.asAppException(ErrSource.OPENIM_SDK).copy(errMsg = ""))
            }
        }
        // 仅最新请求结束时复位门闩
        job.invokeOnCompletion { if (requestSeq == seq) mutableLoading.value = false }
        // LAZY 启动：先注册完成回调再 start
        job.start()
        refreshJob = job
    }

    /** session 命中性校验：既查 seq 是否命中（避免旧响应覆盖），也查当前 session 是否与发起时一致。 */
    private fun isCurrentRequest(seq: Long, key: Pair<Long, Pair<String, Long>>): Boolean =
        requestSeq == seq && session() == key.second
}
