package com.meldatra.ui.chat.room

import android.content.Context
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.meldatra.core.database.entity.AtUserInfoData
import com.meldatra.core.database.entity.MessageSessionEntity
import com.meldatra.core.group.GroupSendRestriction
import com.meldatra.core.utils.FileSizeVerdict
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentBaseChatBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import com.meldatra.ui.chat.room.controller.MentionController
import com.meldatra.ui.chat.room.controller.MessageListController
import com.meldatra.ui.chat.room.dialog.MessageOptionsDialogFragment
import com.meldatra.ui.chat.room.manager.BottomPanelManager
import com.meldatra.ui.chat.room.manager.ChatKeyboardController
import com.meldatra.ui.chat.room.quickreply.QuickReplyListener
import com.meldatra.ui.chat.room.quickreply.QuickReplyPickerFragment
import com.meldatra.ui.common.businessbadge.BusinessBadgeTracker
import com.meldatra.ui.common.businessbadge.InlineBusinessBadge
import com.meldatra.ui.utils.extension.handleError
import countdown.CooldownCalculator
import io.openim.android.sdk.models.Message
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import ui.chat.span.UserNameSpan
import timber.log.Timber

class BaseChatFragment :
    BaseFragment<FragmentBaseChatBinding>(),
    MessageOptionsDialogFragment.MessageOptionsListener,
    QuickReplyListener {

    internal var messageListController: MessageListController? = null
    private lateinit var bottomPanelManager: BottomPanelManager
    private var mentionController: MentionController? = null

    private var keyboardController: ChatKeyboardController? = null

    internal var mQuoteClientMsgId: String = ""

    internal var mQuoteOpenIMMessage: Message? = null

    private var inputRevision = 0L

    internal var quoteRevision = 0L

    private var quoteTextJob: Job? = null

    internal var businessBadgeTracker: BusinessBadgeTracker? = null

    private fun performSendMessage() {
        // Only one quote send may be pending; a second tap while it resolves is dropped rather
        // than sending the message twice.
        if (quoteTextJob?.isActive == true) return
        if (!viewModel.isRoomSessionCurrent()) return
        val binding = bindings ?: return
        val plain = binding.etMessage.text.toString()
        if (plain.isEmpty()) return

        // Mention spans in text order, so the id list, the replaced ranges and the info list line up.
        val editable = binding.etMessage.text
        val mentionSpans = (editable?.getSpans(0, editable.length, UserNameSpan::class.java) ?: emptyArray())
            .sortedBy { editable?.getSpanStart(it) }
        // A span with an empty userId falls back to its rowId. The same id is used in the text,
        // the id list and the info list.
        val atUserIds = mentionSpans.map { span -> span.userId.ifEmpty { span.rowId.toString() } }

        // Replace each mention with "@id ", last span first so earlier ranges stay valid.
        var processedContent = plain
        for (span in mentionSpans.reversed()) {
            val spanStart = editable!!.getSpanStart(span)
            val spanEnd = editable.getSpanEnd(span)
            // getSpanStart returns -1 for a span no longer attached. Because spans are replaced
            // from last to first, processedContent keeps its original offsets before each span.
            // With "hi Ann and Bo", Bo is replaced first, so Ann's range is still correct.
            if (spanStart >= 0 && spanEnd <= processedContent.length) {
                val atId = span.userId.ifEmpty { span.rowId.toString() }
                processedContent = processedContent.replaceRange(spanStart, spanEnd, "@$atId ")
            }
        }

        val atUserInfoList = mentionSpans.map { span ->
            AtUserInfoData(span.userId.ifEmpty { span.rowId.toString() }, span.nickname)
        }

        if (mQuoteClientMsgId.isNotEmpty()) {
            val reqRevision = quoteRevision
            val reqInputRevision = inputRevision
            val reqQuoteId = mQuoteClientMsgId
            val capturedQuoteMessage = mQuoteOpenIMMessage

            // The send counts only if, since the tap, the quote has not changed, the input has not
            // changed, the view binding is the same and the text still matches what was read. Any
            // edit, quote change or view rebuild in between cancels it.
            fun isSendStillCurrent(): Boolean =
                reqRevision == quoteRevision &&
                    reqInputRevision == inputRevision &&
                    bindings === binding &&
                    binding.etMessage.text.toString() == plain

            quoteTextJob = viewLifecycleOwner.lifecycleScope.launch {
                val resolvedQuoteMessage = awaitQuoteSource(reqQuoteId, capturedQuoteMessage, reqRevision)
                if (resolvedQuoteMessage == null) return@launch

                if (!isSendStillCurrent()) return@launch

                // Passed on so the view model can check again right before it commits, since it
                // may suspend first.
                val accepted = { isSendStillCurrent() }
                val sent = viewModel.sendQuoteMessage(
                    processedContent, reqQuoteId, atUserIds,
                    atUserInfoList, resolvedQuoteMessage,
                    accepted
                )
                // The composer is cleared only after a send that is both successful and still
                // current. cancelSubmitted = false keeps the reset from invalidating the quote
                // work that just finished.
                if (sent && isSendStillCurrent()) {
                    quoteResetUi(isTextMsg = true, cancelSubmitted = false)
                    binding.etMessage.text?.clear()
                    mentionController?.clearAfterSend()
                    messageListController?.scrollToBottom(true)
                }
            }
        } else {
            // Without a quote, the send is not awaited. The input is cleared at once, whatever the
            // result.
            viewModel.sendTextMessage(processedContent, atUserIds, atUserInfoList)
            binding.etMessage.text?.clear()
            mentionController?.clearAfterSend()
            messageListController?.scrollToBottom(true)
        }
    }

    private val pickMediaLauncher =
        registerForActivityResult(
            ActivityResultContracts.PickMultipleVisualMedia()
        ) { uris ->
            if (uris.isNotEmpty()) {
                // Picked media is sent with the quote that is current when the picker returns.
                handleSelectedMediaUris(uris, mQuoteClientMsgId, mQuoteOpenIMMessage, true)
            }
        }

    companion object {
        private const val TAG_QUICK_REPLY = "QuickReplyPickerFragment"
    }

    internal fun presentAddCustomEmojiResult(result: ImportResult) {
        val context = requireContext()
        when (result) {
            ImportResult.Success -> SnackbarToaster.showToast(context, getString(StringResources.add_success), SnackType.SUCCESS)
            ImportResult.AlreadyAdded -> SnackbarToaster.showToast(context, getString(StringResources.error_custom_emoji_already_added), SnackType.WARNING)
            is ImportResult.LimitReached -> SnackbarToaster.showToast(context, getString(StringResources.error_custom_emoji_limit_count, result.limit), SnackType.WARNING)
            ImportResult.UnsupportedFormat -> SnackbarToaster.showToast(context, getString(StringResources.error_custom_emoji_format), SnackType.ERROR)
            is ImportResult.TooLarge -> SnackbarToaster.showToast(context, getString(StringResources.error_custom_emoji_size_limit, result.limitMb), SnackType.ERROR)
            ImportResult.SourceUnreadable -> SnackbarToaster.showToast(context, getString(StringResources.error_custom_emoji_source_unreadable), SnackType.ERROR)
            is ImportResult.Failed -> {
                // Failures without the partnership quota flag, and those handleError does not
                // take, fall back to a toast with the mapped error text.
                if (!result.allowPartnershipQuota ||
                    !handleError(
                        this,
                        UiError(errCode = result.errCode, errMsg = "", source = result.source)
                    )
                ) {
                    SnackbarToaster.showToast(
                        context,
                        errCodeMapper.resolve(
                            context,
                            result.errCode,
                            getString(StringResources.operation_failed),
                            result.source
                        ),
                        SnackType.ERROR
                    )
                }
            }
        }
    }

    internal fun presentAlbumPhotoFailures(
        context: Context,
        failures: ImportErrorCollector,
        tooManyVideos: Boolean
    ) {
        val lines = failures.buildErrorMessages(context).toMutableList()
        // The video-limit line is added even when there are no other failures.
        if (tooManyVideos) lines += context.getString(StringResources.max_two_videos)
        // No toast when there is nothing to report.
        if (lines.isNotEmpty()) {
            SnackbarToaster.showToast(context, lines.joinToString("\n"), SnackType.ERROR)
        }
    }

    internal fun presentFileSizeExceeded(exceeded: FileSizeVerdict.Exceeded) {
        val context = requireContext()
        val message = exceeded.getMessage(context)
        // handleError gets the first chance to handle the error. The toast is shown only when it
        // returns false, and the log records which path was taken.
        val handled = handleError(
            this,
            UiError(
                errCode = 20716,
                errMsg = message,
                source = ErrSource.LOCAL_LIMIT
            )
        )
        Timber.tag("BizAcct")
            .i(
                "[UploadSizeCheck] exceeded type=%s max=%dMB -> %s",
                exceeded.fileType,
                exceeded.maxSizeMb,
                if (handled) "CTA" else "TOAST"
            )
        if (!handled) SnackbarToaster.showToast(context, message, SnackType.ERROR)
    }

    private fun quickReplyPicker(): QuickReplyPickerFragment? {
        // childFragmentManager cannot be used once the fragment is detached.
        return if (isAdded) {
            childFragmentManager.findFragmentByTag(TAG_QUICK_REPLY) as? QuickReplyPickerFragment
        } else {
            null
        }
    }

    private fun quoteResetUi(isTextMsg: Boolean = false, cancelSubmitted: Boolean = true) {
        // Pending quote work is invalidated before any early return, so it also happens when the
        // view is gone or no quote is set.
        if (cancelSubmitted) invalidateQuoteWork()
        val binding = bindings ?: return
        val content = binding.layoutReply.root
        if (mQuoteClientMsgId.isEmpty()) return

        Timber.d("quoteResetUi")

        // Non-text sends close the bottom panel, but a showing keyboard is left as it is.
        if (!isTextMsg && bottomPanelManager.mode != BottomPanelManager.Mode.IME) {
            collapseAddButtonStateIfNeeded()
            keyboardController?.updatePanelVisibility(BottomPanelManager.Mode.NONE)
        }

        content.visibility = View.GONE
        updateFunctionButtons(false)
        clearQuoteState()
    }

    /**
     * Draws the send-restriction bar and the bottom bar for [state]. [force] redraws the bottom bar
     * even when the restriction has not changed.
     */
    private fun renderGroupBanState(
        state: BaseChatViewModel.GroupBanState,
        force: Boolean = false,
        restoreReply: Boolean = true
    ): Long {
        // Returns 0 when the view is gone, the same as having no cooldown end.
        val banBinding = bindings
            ?: return 0L
        val (restriction, cooldownEndTime) = sendRestrictionNow(state)
        val baseChatSendBlocked = restriction == GroupSendRestriction.COOLDOWN
        val composerShouldBlock = restriction.blocksComposer()

        // Compared with the bar's visibility before it is overwritten below. Only a switch between
        // blocked and unblocked counts as a change.
        val composerStateChanged =
            (banBinding.includeBanStatusBar.root.visibility == View.VISIBLE) != composerShouldBlock
        banBinding.includeBanStatusBar.root.visibility =
            if (composerShouldBlock) View.VISIBLE else View.GONE

        val inMultiSelect = viewModel.multiSelectModeState.value !=
            BaseChatViewModel.MultiSelectModeState.OFF
        // The composer collapses only when it first becomes blocked, not on every redraw.
        if (composerStateChanged && composerShouldBlock) {
            collapseComposerForRestriction(banBinding)
        }

        val audioBarVisible = banBinding.includeAudioBar.root.visibility == View.VISIBLE
        // In multi-select the bottom bar is left alone unless forced. A visible audio bar keeps it
        // hidden.
        if (force || (composerStateChanged && !inMultiSelect)) {
            banBinding.clBottomBar.visibility =
                if (composerShouldBlock || audioBarVisible) View.GONE
                else View.VISIBLE
        }
        // The reply preview comes back only when a quote is set and nothing else covers the input
        // area.
        if (restoreReply
            && (composerStateChanged || force)
            && !composerShouldBlock
            && !inMultiSelect
            && !audioBarVisible
            && mQuoteClientMsgId.isNotEmpty()
        ) {
            banBinding.layoutReply.root.visibility = View.VISIBLE
        }

        // During cooldown the bar shows an hours/minutes countdown to cooldownEndTime and hides
        // the status check. Any other block shows the banned text.
        banBinding.includeBanStatusBar.tvCheckStatus.visibility =
            if (baseChatSendBlocked) View.GONE else View.VISIBLE
        banBinding.includeBanStatusBar.tvAlreadyBanned.text = if (baseChatSendBlocked) {
            val (h, m) = CooldownCalculator.splitCountdown(cooldownEndTime)
            getString(StringResources.new_member_cooldown_countdown, h, m)
        } else {
            getString(StringResources.already_banned)
        }
        return cooldownEndTime
    }

    internal fun renderRoomTitleBusinessBadge() {
        val titleView = bindings?.tvRoomName ?: return
        val rawUserId = (viewModel.messageSessionInfo.value as? MessageSessionEntity)
            ?.userID
        // A missing tracker or unknown user hides the badge.
        val shouldShow = showsPeerBusinessBadge &&
            businessBadgeTracker?.isVisible(rawUserId) == true
        InlineBusinessBadge.applyEndBadge(titleView, shouldShow)
    }

    private fun resetAddButton() {
        keyboardController?.resetAddButtonRotation()
    }

    internal fun restoreInputBarAfterAudio(binding: FragmentBaseChatBinding, restoreReply: Boolean) {
        // Group chats let the send restriction decide what to show, forcing a full redraw. Direct
        // chats always show the bottom bar again.
        if (viewModel.isGroupChat()) {
            renderGroupBanState(
                state = viewModel.groupBanState.value,
                force = true,
                restoreReply = restoreReply
            )
        } else {
            binding.clBottomBar.visibility = View.VISIBLE
            if (restoreReply
                && mQuoteClientMsgId.isNotEmpty()
            ) {
                binding.layoutReply.root.visibility = View.VISIBLE
            }
        }
    }

}
