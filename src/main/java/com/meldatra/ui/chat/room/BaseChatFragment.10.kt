package com.meldatra.ui.chat.room

import androidx.lifecycle.lifecycleScope
import com.meldatra.core.group.GroupSendRestriction
import com.meldatra.core.upload.FileProcessor
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentBaseChatBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.chat.room.controller.MessageListController
import com.meldatra.ui.chat.room.dialog.MessageOptionsDialogFragment
import com.meldatra.ui.chat.room.quickreply.QuickReplyListener
import cooldown.CooldownCalculator
import io.openim.android.sdk.models.Message
import java.io.File
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class BaseChatFragment : BaseFragment<FragmentBaseChatBinding>(), MessageOptionsDialogFragment.MessageOptionsListener,
    QuickReplyListener {

    private var mQuoteClientMsgId = ""
    private var pendingRestoreQuoteId: String? = null
    private var quoteRevision = 0L

    private var messageListController: MessageListController? = null

    /**
     * 补回待恢复的引用；等待期间引用 revision 变化或已有新引用时不覆盖。
     */
    private fun restorePendingQuote() {
        val quoteId = pendingRestoreQuoteId ?: return
        // Captured before the load so a quote set or cleared during the wait, which changes
        // quoteRevision, stops the stale quote from being restored.
        val revision = quoteRevision
        viewLifecycleOwner.lifecycleScope.launch {
            val quote = withTimeoutOrNull(5_000) { viewModel.loadQuoteMessage(quoteId) }
            // Cleared whether the load succeeded, failed or hit the 5 s timeout, so the quote is
            // restored at most once.
            pendingRestoreQuoteId = null
            if (quote != null && revision == quoteRevision && mQuoteClientMsgId.isEmpty()) showQuote(quote, false)
        }
    }

    /**
     * 媒体文件准备完成后逐个发送，每次发送前刷新引用源；会话或引用失效时停止，未发送的临时文件最后删除。
     */
    private suspend fun sendPreparedMedia(
        initialFiles: List<FileProcessor.ProcessedFile>,
        quoteId: String,
        initialSource: Message?,
        revision: Long,
        clearRevision: Long,
    ) {
        val files = initialFiles.toMutableList()
        var source = initialSource
        try {
            while (files.isNotEmpty() && isSendCurrent(clearRevision, quoteId, revision)) {
                if (quoteId.isNotEmpty()) source = awaitQuoteSource(quoteId, source, revision)
                // awaitQuoteSource suspends, so the session or quote may have changed while it
                // waited.
                if (!isSendCurrent(clearRevision, quoteId, revision)) return
                // A quoted send is never made without its source; it waits and retries instead.
                if (quoteId.isNotEmpty() && source == null) {
                    if (!awaitMediaRetry(clearRevision) { isSendCurrent(clearRevision, quoteId, revision) }) return
                    continue
                }
                val next = files.first()
                val path = next.file.absolutePath
                // A video without a thumbnail is sent as a plain file.
                val accepted = when (next.spec.category) {
                    "pic" -> viewModel.sendImageMessage(
                        path, quoteId, source,
                        { isSendCurrent(clearRevision, quoteId, revision) },
                    )
                    "video" -> next.thumbnailFile?.absolutePath?.let { thumbnailPath ->
                        viewModel.sendVideoMessage(
                            path, next.durationMs, thumbnailPath, quoteId, source,
                            { isSendCurrent(clearRevision, quoteId, revision) },
                        )
                    } ?: viewModel.sendFileMessage(
                        path, next.originalName, quoteId, source,
                        { isSendCurrent(clearRevision, quoteId, revision) },
                    )
                    else -> viewModel.sendFileMessage(
                        path, next.originalName, quoteId, source,
                        { isSendCurrent(clearRevision, quoteId, revision) },
                    )
                }
                if (!accepted) {
                    // Dropped so that the next pass fetches the quote source again before
                    // retrying.
                    source = null
                    if (!awaitMediaRetry(clearRevision) { isSendCurrent(clearRevision, quoteId, revision) }) return
                    continue
                }
                // A file leaves the list only once the send is accepted, so the finally block
                // deletes only files that were never sent.
                files.removeAt(0)
            }
            if (isSendCurrent(clearRevision, quoteId, revision) && quoteId.isNotEmpty()) quoteResetUi(animate = false)
            messageListController?.scrollToBottom(true)
        } finally {
            files.forEach { file ->
                file.file.delete()
                file.thumbnailFile?.delete()
            }
        }
    }

    /**
     * 判断发送是否仍属于当前会话：清空 revision 未变，且无引用或视图仍在、引用 revision 未变。
     */
    private fun isSendCurrent(clearRevision: Long, quoteId: String, revision: Long) =
        clearRevision == viewModel.historyClearRevision.value &&
            (quoteId.isEmpty() || (view != null && revision == quoteRevision))

    /**
     * 把录音加入媒体发送队列，并记录入队时的清空 revision。
     */
    private fun sendRecordedAudio(file: File, duration: Long, quoteId: String, source: Message?, revision: Long) {
        val clearRevision = viewModel.historyClearRevision.value
        var cleared = false
        mediaSendQueue.submit(
            quoteId.isNotEmpty(),
            {
                // Set by the queue's clear callback after the file is deleted, so the send block
                // skips the deleted file.
                cleared = true
                file.delete()
            },
            {
                val quoteSource = if (quoteId.isNotEmpty()) awaitQuoteSource(quoteId, source, revision) else source
                if (!cleared) {
                    viewModel.sendAudioMessage(file.absolutePath, duration, quoteId, quoteSource) {
                        // The audio send checks only the clear revision and not the quote
                        // revision.
                        clearRevision == viewModel.historyClearRevision.value
                    }
                }
            },
        )
    }

    fun sendRestriction(): GroupSendRestriction = sendRestrictionNow().first

    private fun sendRestrictionHint(
        restriction: GroupSendRestriction,
        cooldownRemainingMs: Long,
    ): String? = when (restriction) {
        GroupSendRestriction.MUTED -> getString(StringResources.already_banned)
        GroupSendRestriction.COOLDOWN -> {
            val (minutes, seconds) = CooldownCalculator.split(cooldownRemainingMs)
            getString(StringResources.new_member_cooldown_countdown, minutes, seconds)
        }
        GroupSendRestriction.NONE -> null
    }

    private fun sendRestrictionNow(
        banState: BaseChatViewModel.GroupBanState = viewModel.groupBanState.value,
    ): Pair<GroupSendRestriction, Long> {
        // Direct chats are never restricted and report no cooldown.
        if (!viewModel.isGroupChat) return GroupSendRestriction.NONE to 0L
        val remaining = viewModel.cooldownRemainingMs()
        val restriction = GroupSendRestriction.resolveRestriction(
            isGroupChat = true,
            allMuted = banState.isAllBan,
            selfMuted = banState.isUserBan,
            selfRole = viewModel.getSelfRole(),
            cooldownRemainingMs = remaining,
        )
        // The remaining time is reported only for COOLDOWN and is 0 for any other restriction.
        return restriction to if (restriction == GroupSendRestriction.COOLDOWN) remaining else 0L
    }

}
