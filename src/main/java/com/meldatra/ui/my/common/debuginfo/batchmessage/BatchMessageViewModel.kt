/*
 * Drives a debug screen that sends bursts of text messages to conversations picked from the live
 * session list. Construction starts a collector that rebuilds the target list from the repository
 * stream and keeps existing check marks. toggleTarget flips a check, start validates the config
 * and launches one job that runs rounds of concurrent sends, and stop cancels that job. The target
 * list, progress counters and failures all live in one StateFlow, and every path changes it
 * through update.
 */
package com.meldatra.ui.my.common.debuginfo.batchmessage

import com.meldatra.core.database.entity.MessageSessionEntity
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.ui.base.BaseViewModel
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.error.toAppErrorFromSource
import com.meldatra.ui.utils.ConversationDisplayName
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * 调试工具：批量消息 ViewModel。
 *
 * 用 OpenIM SDK 单聊 + 群聊通道向已选目标群发消息。
 *
 * 行为约定：
 *  - 一次只能起一组运行（运行中再次 `start` 直接忽略）。
 *  - 每轮开始前 delay `intervalMs`；每轮内所有目标的所有消息并发发出。
 *  - 失败仅累计、最多保留前 [MAX_LISTED_FAILURES] 条展示，不影响后续消息。
 *  - 目标列表直接 collect `messageSessionsState`，按最近消息时间倒序，保留已有勾选状态。
 */
class BatchMessageViewModel(
    private val conversationRepository: IConversationRepository,
    private val groupListRepository: IGroupListRepository,
    private val messageRepository: IMessageRepository,
) : BaseViewModel() {

    companion object {
        /** 单条消息内容的最大长度。 */
        const val MAX_CONTENT_LENGTH = 500

        /** 失败列表最多保留的条目数。 */
        const val MAX_LISTED_FAILURES = 200

        /**
         * 校验启动入参，返回单个 [StartValidation]，从上到下命中即返回。
         * [channelCount] 为已勾选的目标数。
         * 优先级 intervalMs < 1 -> iteration < 1 -> messagePerIteration < 1 -> content.isBlank -> content 超长 -> channelCount < 1 -> [StartValidation.VALID]。
         */
        fun validate(config: BatchMessageConfig, channelCount:Int,): StartValidation = when {
            // Checks run top to bottom and the first match wins: intervalMs 0 with blank content
            // returns INTERVAL_LESS_THAN_ONE, not EMPTY_CONTENT.
            config.intervalMs < 1L -> StartValidation.INTERVAL_LESS_THAN_ONE
            config.iteration < 1 -> StartValidation.ITERATION_LESS_THAN_ONE
            config.messagePerIteration < 1 -> StartValidation.MESSAGE_PER_ITERATION_LESS_THAN_ONE
            config.content.isBlank() -> StartValidation.EMPTY_CONTENT
            // Length counts UTF-16 chars, so 500 CJK characters pass and 501 fail; the round
            // suffix that sendOne appends is not counted.
            config.content.length > MAX_CONTENT_LENGTH -> StartValidation.CONTENT_TOO_LONG
            channelCount < 1 -> StartValidation.CHANNEL_WITHOUT_TARGET
            else -> StartValidation.VALID
        }
    }

    private val _state = MutableStateFlow(BatchMessageUiState())
    val state: StateFlow<BatchMessageUiState> = _state.asStateFlow()

    /** 当前正在跑的运行 Job；stop 时 cancel。 */
    private var runJob: Job? = null

    init {
        // Collection begins at construction; until the first emission the target list is empty, so
        // start finds no selection and returns.
        observeTargets()
    }

    /**
     * 订阅会话列表：过滤掉已不在群内的会话和通知会话，按最近消息时间倒序映射为发送目标。
     */
    private fun observeTargets() {
        launchSafe {
            conversationRepository.getMessageSessionsState().collect { sessions ->
                val mapped = sessions
                    .filterNot { it.isNotInGroup || it.isNotificationConversation }
                    .sortedWith { left, right ->
                        compareValues(right.latestMsgSendTime, left.latestMsgSendTime)
                    }
                    .map { session ->
                        val name = resolveName(session)
                        BatchMessageTarget(
                            conversationID = session.conversationID,
                            userID = session.userID.orEmpty(),
                            groupID = session.groupID.orEmpty(),
                            name = name,
                            isGroup = session.isGroup,
                        )
                    }
                // Selection carries over by conversationID: a checked ID that is still present
                // stays checked, a session that disappears loses its check, and new sessions
                // arrive unchecked.
                _state.update { current ->
                    val selectedIds = current.targets.filter { it.selected }.map { it.conversationID }.toSet()
                    current.copy(
                        targets = mapped.map { it.copy(selected = selectedIds.contains(it.conversationID)) },
                    )
                }
            }
        }
    }

    /**
     * 解析目标显示名：
     * - 优先用会话显示名
     * - 群聊退回群名称，单聊退回 userID
     * - 都没有时用 conversationID
     */
    private suspend fun resolveName(session: MessageSessionEntity): String {
        // With an empty default, a blank result means no usable display name, and the fallbacks
        // below take over.
        val resolved = ConversationDisplayName.resolveDisplayNameOrDefault(
            session.conversationType,
            session.showName,
            null,
            "",
        )
        if (resolved.isNotBlank()) return resolved
        if (session.isGroup) {
            // A missing or non-numeric groupID skips the repository lookup, so a groupID of "abc"
            // yields the conversationID directly.
            val gid = session.groupID?.toLongOrNull() ?: return session.conversationID
            return groupListRepository.getGroup(gid)?.groupName.orEmpty().ifBlank { session.conversationID }
        }
        return session.userID.orEmpty().ifBlank { session.conversationID }
    }

    fun toggleTarget(conversationID: String) {
        _state.update { current ->
            current.copy(
                targets = current.targets.map {
                    if (it.conversationID == conversationID) it.copy(selected = !it.selected) else it
                },
            )
        }
    }

    fun start(config: BatchMessageConfig) {
        val current = _state.value
        // The snapshot is read once: a call made while running returns here, and an invalid config
        // or an empty selection returns silently at the validate check.
        if (current.isRunning) return
        // The selection is captured once, so toggling targets during a run does not change who
        // receives messages.
        val selected = current.targets.filter { it.selected }
        if (validate(config, selected.size) != StartValidation.VALID) return

        // Counters are reset before the job launches, so the UI shows a fresh run right away.
        _state.update {
            it.copy(
                isRunning = true,
                finished = false,
                totalIteration = config.iteration,
                currentIteration = 0,
                sentCount = 0,
                failedCount = 0,
                failures = emptyList(),
            )
        }

        runJob = launchSafe {
            try {
                // Each round waits first, so even the first send comes after intervalMs; iteration
                // 3 with 1000 ms takes at least 3 s.
                repeat(config.iteration) { roundIndex ->
                    delay(config.intervalMs)
                    _state.update { it.copy(currentIteration = roundIndex + 1) }
                    // supervisorScope stops one failed async from cancelling its siblings. With 2
                    // targets and messagePerIteration 5, each round starts 10 coroutines and waits
                    // for all of them before the next delay.
                    supervisorScope {
                        selected.flatMap { target ->
                            (1..config.messagePerIteration).map { idx ->
                                async { sendOne(target, config.content, roundIndex + 1, idx) }
                            }
                        }.awaitAll()
                    }
                }
            } finally {
                // This runs on normal completion and on cancellation, so both stop and ViewModel
                // teardown still mark the run finished.
                _state.update { it.copy(isRunning = false, finished = true) }
            }
        }
    }

    fun stop() {
        // Cancel interrupts the pending delay or sends. The job's finally block then sets finished
        // = true after this method has already cleared isRunning.
        runJob?.cancel()
        runJob = null
        _state.update { it.copy(isRunning = false) }
    }

    private suspend fun sendOne(
        target: BatchMessageTarget,
        content: String,
        iteration: Int,
        index: Int,
    ) {
        // Tags each text with its round and index, so content hello in round 2, message 3 becomes
        // "hello [2-3]".
        val text = "$content [$iteration-$index]"
        runCatching {
            // 群聊 sendTextMessage 用 groupID 路由，单聊用 userID。
            val userId = if (target.isGroup) "" else target.userID
            val groupId = if (target.isGroup) target.groupID else ""
            messageRepository.sendTextMessage(
                target.conversationID,
                recvID = userId,
                groupID = groupId,
                text = text,
            )
        }.onSuccess {
            // The increment happens inside update, so concurrent sends in the same round do not
            // lose counts.
            _state.update { it.copy(sentCount = it.sentCount + 1) }
        }.onFailure { throwable ->
            if (throwable is CancellationException) throw throwable
            Timber.w(
                throwable,
                "batch message failed: conv=${target.conversationID} iter=$iteration idx=$index",
            )
            // Maps the throwable to the app error model, tagged with the SDK source, to get the
            // errCode and errMsg for display.
            val appError = throwable.toAppErrorFromSource(ErrSource.OPENIM_SDK)
            _state.update {
                val failure = BatchMessageFailure(
                    iteration = iteration,
                    index = index,
                    targetName = target.name,
                    errCode = appError.errCode,
                    errMsg = appError.errMsg,
                )
                // failedCount always grows, but the list stops at MAX_LISTED_FAILURES: after 250
                // failures the count shows 250 and only the first 200 recorded entries are kept.
                it.copy(
                    failedCount = it.failedCount + 1,
                    failures = if (it.failures.size < MAX_LISTED_FAILURES) it.failures + failure else it.failures,
                )
            }
        }
    }
}
