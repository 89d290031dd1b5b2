package com.meldatra.ui.share

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.meldatra.core.core.VChatCore
import com.meldatra.core.entity.kotlin.ForwardMessageItem
import com.meldatra.core.entity.kotlin.ForwardResult
import com.meldatra.core.entity.kotlin.ForwardSourceNotSyncedException
import com.meldatra.core.entity.kotlin.ForwardTargetResult
import com.meldatra.core.entity.kotlin.ShareTarget
import com.meldatra.core.entity.kotlin.TargetId
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.openim.bridge.OpenIMException
import com.meldatra.ui.utils.ConversationDisplayName
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import text.TextLabel

class UnifiedShareViewModel(
    private val conversationRepository: IConversationRepository,
    private val groupListRepository: IGroupListRepository,
    private val messageRepository: IMessageRepository,
    private val unknownUserLabel: TextLabel
) : ViewModel() {

    /** 分享进来的消息列表 */
    private lateinit var shareMessage: List<ForwardMessageItem>
    /** 来源消息所属会话（userID + sessionEpoch），与当前会话相同才允许转发。 */
    private var sourceSession: Pair<String, Long>? = null

    /** 目标列表数据 */
    private val _targetsMap = MutableLiveData<MutableMap<TargetId, ShareTarget>>()
    private val forwardDispatchLock = Any()
    /** 转发历史记录：每转发一条，新增添加历史记录，同时清除相同Target */
    private val forwardHistory = mutableListOf<ForwardTargetResult>()
    /**
     * Holds (targetID, conversationType) pairs whose forward call was started but whose outcome is
     * not known.
     */
    private val uncertainTargets = ConcurrentHashMap.newKeySet<Pair<String, Int>>()
    @Volatile
    private var forwardAttempted = false
    /** 是否合并转发 */
    private var mergeForward = false

    private suspend fun forwardSelection(
        userIDs: List<String>,
        groupIDs: List<String>
    ): List<ForwardTargetResult> {
        // Refuses to forward if the current user or session epoch differs from the one the
        // messages were shared under.
        if (sourceSession != forwardSession()) throw IllegalStateException("Forward session changed")
        // Set before any filtering, so it stays true even when nothing ends up being sent.
        forwardAttempted = true
        // 会话类型：1 为单聊，3 为群聊
        val selectedTargets = buildList {
            userIDs.forEach { add(it to 1) }
            groupIDs.forEach { add(it to 3) }
        }
        val knownResults = lastForwardResults
        // Targets with nothing left to deliver are dropped. In merge mode one ok result for the
        // target counts as delivered. Otherwise each message is checked on its own against ok
        // results for that target.
        val pendingGroups = selectedTargets.mapNotNull { (target, conversationType) ->
            val targetMessages = if (mergeForward) {
                if (
                    knownResults.any {
                        it.ok &&
                            it.targetID == target &&
                            it.targetConversationType == conversationType
                    }
                ) {
                    emptyList()
                } else {
                    shareMessage
                }
            } else {
                shareMessage.filter { message ->
                    knownResults.none {
                        it.ok &&
                            it.sourceClientMsgID == message.clientMsgID &&
                            it.targetID == target &&
                            it.targetConversationType == conversationType
                    }
                }
            }
            targetMessages.takeIf { it.isNotEmpty() }?.let { it to (target to conversationType) }
        }
        val forwardGroups = if (mergeForward) {
            pendingGroups.map { (messages, target) -> messages to listOf(target) }
        } else {
            // Targets with equal pending message lists share one call. For example, users A and B
            // both missing m1 and m2 become one call with [A, B]. Merge forwarding always makes
            // one call per target.
            pendingGroups.groupBy({ it.first }, { it.second }).toList()
        }
        return buildList {
            for ((messages, selected) in forwardGroups) {
                val context = coroutineContext
                // Checked again before every call, since the session can change between groups.
                if (sourceSession != forwardSession()) throw IllegalStateException("Forward session changed")
                synchronized(forwardDispatchLock) {
                    // Cancellation is checked inside the same lock that marks targets, so a job
                    // already cancelled here does not register targets it will never send to.
                    context.ensureActive()
                    uncertainTargets.addAll(selected)
                }
                val groupUserIDs = selected
                    .filter { it.second == 1 }
                    .map { it.first }
                val groupIDsForForward = selected
                    .filter { it.second == 3 }
                    .map { it.first }
                val groupResults = try {
                    if (mergeForward) {
                        messageRepository.mergeForwardChatMessages(
                            messages,
                            groupUserIDs,
                            groupIDsForForward
                        )
                    } else {
                        messageRepository.forwardChatMessages(
                            messages,
                            groupUserIDs,
                            groupIDsForForward
                        )
                    }
                } catch (error: Exception) {
                    // ForwardSourceNotSyncedException, or an OpenIM error with a code other than
                    // 10000, counts as a definite failure, so these targets are unmarked. Any
                    // other exception leaves them in uncertainTargets because the send may have
                    // gone through. The error is rethrown either way.
                    if (error is ForwardSourceNotSyncedException ||
                        (error is OpenIMException && error.errCode != 10000)) {
                        uncertainTargets.removeAll(selected.toSet())
                    }
                    throw error
                }
                // If the coroutine was cancelled while the call ran, this throws before targets
                // are unmarked or results recorded, so they stay uncertain.
                coroutineContext.ensureActive()
                uncertainTargets.removeAll(selected.toSet())
                addAll(groupResults)
                // History keeps only the newest result per source message and target.
                synchronized(forwardHistory) {
                    groupResults.forEach { result ->
                        forwardHistory.removeAll { old ->
                            old.sourceClientMsgID == result.sourceClientMsgID &&
                                old.targetID == result.targetID &&
                                old.targetConversationType == result.targetConversationType
                        }
                        forwardHistory.add(result)
                    }
                }
            }
        }.let { results ->
            val selected = selectedTargets.toSet()
            // Stored results for the selected targets take precedence over this run's results.
            // This run's results are returned only when no stored result matches.
            lastForwardResults.filter { (it.targetID to it.targetConversationType) in selected }
                .takeIf { it.isNotEmpty() } ?: results
        }
    }

    private fun forwardSession(): Pair<String, Long> = with(VChatCore.openIMClientManager()) {
        currentUserID to sessionEpoch.value
    }

    /**
     * 处理转发失败提醒
     */
    private fun getForwardFailTargetsMsg(result: ForwardResult?): String {
        // Names are joined with a trailing comma, e.g. "A,B,". Failures whose target is not in the
        // map are skipped, and a null result gives "".
        var failNames = ""
        val targets = _targetsMap.value?.toMutableMap() ?: mutableMapOf()
        // 先处理用户转发失败
        result?.userResults?.forEach { eachResult ->
            if(!eachResult.success) {
                val target = targets[TargetId(eachResult.userID, false)]
                target?.name?.let {
                    failNames += "$it,"
                }
            }
        }
        result?.groupResults?.forEach { eachResult ->
            if(!eachResult.success) {
                val target = targets[TargetId(eachResult.groupID, true)]
                target?.name?.let {
                    failNames += "$it,"
                }
            }
        }
        return failNames
    }

    /**
     * 同步加载数据（private）
     */
    private suspend fun loadRecentChatsSync() {
        try {

            /* ---------------- 拼接结果回显最近聊天 ---------------- */
            val targets = _targetsMap.value?.toMutableMap() ?: mutableMapOf()
            conversationRepository.messageSessionsState
                .value
                .filter { session ->
                    !session.isNotInGroup && !session.isNotificationConversation
                }
                .forEach { session ->
                val isGroup = session.isGroup
                // Missing or non-numeric IDs become 0. Such sessions of the same kind then share
                // one key, and the last one wins.
                val sessionGID = session.groupID?.toLongOrNull() ?: 0
                val sessionUID = session.userID?.toLongOrNull() ?: 0
                val targetId = if (isGroup) sessionGID else sessionUID
                val targetID = TargetId(targetId, isGroup)
                // Keeps the selection state from the previous load.
                val lastSelected = (targets[targetID])?.selected?:false

                // 兜底解析群名：会话名为空时再从群列表仓库获取
                val groupName = if (isGroup && (session.showName.isNullOrBlank()) && sessionGID > 0) {
                    groupListRepository.getGroup(sessionGID)
                        ?.groupName?.takeIf { it.isNotBlank() } ?: ""
                } else {
                    // 其余会话交给解析器得出显示名
                    ConversationDisplayName.resolveDisplayName(
                        session.conversationType,
                        session.showName,
                        null,
                        unknownUserLabel
                    )
                }

                val target = ShareTarget(
                    targetId,
                    groupName,
                    session.faceURL ?: "",
                    isGroup,
                    groupName,
                    lastSelected,
                    true,
                    session.latestMsgSendTime
                )
                targets[targetID] = target
            }

            // 回到主线程更新目标列表
            withContext(Dispatchers.Main) { _targetsMap.value = targets }

        } catch (e: Exception) {
            // On failure the target list is left unchanged.
            e.printStackTrace()
            withContext(Dispatchers.Main) {

            }
        }
    }

}
