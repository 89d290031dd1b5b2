/*
 * Plays an alert for new messages that arrive while the app is in the foreground, and writes no
 * data. start launches one collector in scope over the repository's new-message flow. Each message
 * must pass the foreground, sender and content-type checks and match a listed session within 500
 * ms. It must also come from a session that is not muted or mention the owner before
 * playNotificationFeedback runs. stop cancels that collector and clears the flag so start can run
 * again.
 */
package com.meldatra.core.utils

import com.meldatra.core.config.MessageType
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IMessageRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

/**
 * 前台消息提示：监听（跨全部会话合并的）新消息流，当应用处于前台、消息不是自己发的，
 * 且（非免打扰会话，或当前登录用户被 @）时，按是否 @ 自己播放提示反馈。
 *
 * 只响铃、不写库。
 */
class ForegroundMessageNotifier(
    private val messageRepository: IMessageRepository,
    private val notificationSoundManager: NotificationSoundManager,
    private val appForegroundTracker: AppForegroundTracker,
    private val conversationRepository: IConversationRepository,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
) {
    /**
     * Written by start and stop, possibly from different threads; Volatile makes each read see the
     * latest write.
     */
    @Volatile
    private var started = false

    /**
     * 幂等启动：重复调用无副作用，避免多个收集协程并发响铃。
     */
    fun start() {
        if (started) return
        started = true
        // The collector runs as a child of scope, so stop can cancel it without cancelling the
        // scope itself.
        scope.launch {
            messageRepository.observeAllNewMessages()
                // 积压时丢最旧，防内存无界增长；
                // 一条消息的提示不值得为它拉高内存占用
                .buffer(capacity = 64, onBufferOverflow = BufferOverflow.DROP_OLDEST)
                .collect { (conversationId, message) ->
                    // 单条消息处理出错（如会话列表查询异常）不应杀死通知收集协程，
                    // 否则进程内再无前台新消息提示；吞掉并记录，继续处理后续消息
                    try {
                        if (!appForegroundTracker.isInForeground) return@collect
                        if (message.isSelfMessage) return@collect
                        // 内部事件不应发声
                        if (MessageType.isInternalNotification(message.contentType)) return@collect
                        // 群邀请通知不发声
                        if (MessageType.isGroupInvitationNotification(message.contentType)) return@collect
                        // 等待会话列表中出现该消息所属的会话；超时则不提示。
                        // withTimeoutOrNull：避免查询卡住时头部阻塞导致后续消息提示饿死
                        val session = withTimeoutOrNull(500L) {
                            // The outer first suspends until a session list contains a session
                            // with this conversation ID and owner, and the inner first picks that
                            // session out; no match within 500 ms yields null and skips the
                            // message.
                            conversationRepository.getMessageSessionsState()
                                .first { sessions ->
                                    sessions.any { it.conversationID == conversationId && it.ownerId == message.ownerId }
                                }.first { it.conversationID == conversationId && it.ownerId == message.ownerId }
                        } ?: return@collect
                        // A mention counts only for a non-blank ownerId found in atUserList, e.g.
                        // owner u1 with list [u1, u2] gives true.
                        val isAtSelf = !message.ownerId.isBlank() && message.atTextElem?.atUserList?.contains(message.ownerId) == true
                        if (session.isNotDisturb() && !isAtSelf) return@collect
                        // The feedback flag comes from atTextElem.isAtSelf, not from the isAtSelf
                        // value computed above.
                        notificationSoundManager.playNotificationFeedback(isExistNoReadMessage = message.atTextElem?.isAtSelf == true)
                    } catch (cause: Exception) {
                        // Rethrown so cancellation from stop ends the collector instead of being
                        // logged as one skipped message.
                        if (cause is CancellationException) throw cause
                        Timber.w(cause, "ForegroundMessageNotifier: skip one message")
                    }
                }
        }
    }

    fun stop() {
        // Cancels children only, which leaves the SupervisorJob scope active so a later start can
        // launch again.
        scope.coroutineContext.cancelChildren()
        started = false
    }
}
