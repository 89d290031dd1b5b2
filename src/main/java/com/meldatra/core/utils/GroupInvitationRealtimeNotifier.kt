/*
 * Refreshes the group-invitation invitee cache whenever a received OpenIM message has a
 * group-invitation content type. One coroutine filters the event stream and signals a conflated
 * channel, and a second drains the channel and calls the repository, so bursts collapse into fewer
 * refreshes. Nothing is refreshed until start runs, and stop cancels the scope's children so start
 * can launch again.
 */
package com.meldatra.core.utils

import com.meldatra.core.config.MessageType
import com.meldatra.core.repository.contract.IGroupInvitationRepository
import com.meldatra.openim.event.OpenIMEvent
import com.meldatra.openim.event.OpenIMEventHub
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * 进程级入群邀请实时刷新管理器。
 *
 * 设计要点：
 * - 用 SupervisorJob + 自定义 scope 持有订阅
 * - 通过合并通道（CONFLATED）合并连续通知，避免连续多次刷新
 *
 * 触发条件：
 * - 仅响应群邀请相关通知（[MessageType.isGroupInvitationNotification]）
 * - 收到后调 [IGroupInvitationRepository.refreshInviteeCache] 刷新缓存
 */
class GroupInvitationRealtimeNotifier(
    private val groupInvitationRepository: IGroupInvitationRepository,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
    private val eventSource: Flow<OpenIMEvent> = OpenIMEventHub.events,
) {
    /**
     * Prevents a second start from launching duplicate collectors; stop resets it.
     */
    @Volatile
    private var started: Boolean = false

    /**
     * 启动订阅；幂等调用，多次调用不会重复监听。
     */
    fun start() {
        if (started) return
        started = true

        // CONFLATED 只保留最新一次刷新请求，连续通知合并为一次刷新
        val refreshChannel = Channel<Unit>(Channel.CONFLATED)

        // Each start makes a new channel, so signals queued before a stop are dropped with the old
        // one.
        scope.launch {
            eventSource
                .filterIsInstance<OpenIMEvent.Message.Received>()
                .filter { MessageType.isGroupInvitationNotification(it.message.contentType) }
                .collect {
                    // CONFLATED 通道的 trySend 不会挂起，不阻塞事件分发
                    refreshChannel.trySend(Unit)
                }
        }

        scope.launch {
            // Suspends until a signal arrives. For example, if three invitations arrive during one
            // refresh, the second and third merge into one value, giving two refreshes in all.
            for (tick in refreshChannel) {
                try {
                    groupInvitationRepository.refreshInviteeCache()
                } catch (e: CancellationException) {
                    // 协程已取消时抛出，否则继续处理下一次刷新
                    currentCoroutineContext().ensureActive()
                } catch (e: Exception) {
                    // Refresh failures are only logged, so the loop keeps serving later signals.
                    Timber.w(e, "GroupInvitationRealtimeNotifier: refresh failed")
                }
            }
        }
    }

    /** 取消订阅（取消 scope 的子协程），之后可再次 [start] */
    fun stop() {
        scope.coroutineContext.cancelChildren()
        started = false
    }
}
