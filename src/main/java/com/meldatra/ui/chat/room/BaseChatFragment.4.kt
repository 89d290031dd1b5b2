package com.meldatra.ui.chat.room

import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.appcompat.app.AlertDialog
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.utils.FileSizeVerdict
import com.meldatra.core.utils.FileUtils
import com.meldatra.core.utils.FileUtilsKt
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentBaseChatBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.chat.room.dialog.MessageOptionsDialogFragment
import com.meldatra.ui.chat.room.manager.ChatKeyboardController
import com.meldatra.ui.chat.room.quickreply.QuickReplyListener
import com.meldatra.ui.utils.ChatFeature
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.PermissionHelper
import io.openim.android.sdk.models.Message
import java.io.File
import kotlinx.coroutines.Deferred
import timber.log.Timber

class BaseChatFragment : BaseFragment<FragmentBaseChatBinding>(),
    MessageOptionsDialogFragment.MessageOptionsListener,
    QuickReplyListener {

    private var keyboardController: ChatKeyboardController? = null

    protected var isHasAdmin: Boolean = false
    private lateinit var permissionHelper: PermissionHelper

    /**
     * Quote intent: the quoted message's client id plus a revision that scopes
     * this intent against later quote changes.
     */
    internal var mQuoteClientMsgId: String? = null
    internal var quoteRevision = 0L

    /**
     * The eagerly launched quote fetch. `await()` on a completed Deferred
     * returns immediately.
     */
    private var quotePreparation: Deferred<Message?>? = null

    /**
     * Resolves the message that should anchor a quote at the commit point.
     *
     * The prepared message is usable ONLY when both the quote id AND the
     * revision it was launched for are still current; otherwise `captured`
     * is passed on. Returns null when the revision changed while awaiting the
     * preparation. The progress indicator is hidden afterwards only if the
     * revision is still current, so a stale fetch never hides the indicator
     * of a newer quote.
     */
    internal suspend fun awaitQuoteSource(
        id: String, captured: Message?, revision: Long
    ): Message? {
        // A preparation is reused only while both the quote id and the revision it was launched
        // for are still current; otherwise the caller's captured message is used.
        val preparationForThisQuote = if (
            id == mQuoteClientMsgId &&
            revision == quoteRevision &&
            quotePreparation != null
        ) {
            quotePreparation
        } else {
            null
        }
        val prepared = preparationForThisQuote?.await()
        // The revision may change during await(). Returning null here keeps a superseded quote
        // from loading or touching the indicator.
        if (revision != quoteRevision) return null
        // The indicator is shown only after the revision check, so a stale call never shows it.
        bindings?.layoutReply?.quoteProgress?.visibility = View.VISIBLE
        return try {
            // Falls back to captured when there was no matching preparation or it produced null.
            viewModel.getQuoteOpenIMMessage(id, prepared ?: captured)
        } finally {
            // Runs on success and on failure, but only the still-current quote hides the
            // indicator. A newer quote's indicator stays visible.
            if (revision == quoteRevision) {
                bindings?.layoutReply?.quoteProgress?.visibility = View.GONE
            }
        }
    }

    /**
     * The userIDs to resolve business badges for in this session: the group's
     * sender IDs for GROUP chat, the peer for DIRECT chat when its badge is
     * shown, empty otherwise.
     */
    private fun businessBadgeUserIDs(): List<String> =
        when {
            viewModel.isGroupChat() -> groupSenderIDs(viewModel.messagesFlow.value)
            // This is empty when the session info or its userID is null.
            showsPeerBusinessBadge -> listOfNotNull(viewModel.messageSessionInfo.value?.userID)
            else -> emptyList()
        }

    /**
     * Whether a long-pressed group bubble may start departed-member cleanup,
     * decided from the chat type, the own role, the confirmed members, the
     * sender's kick state and the group's departed state.
     */
    private fun canStartDepartedCleanup(msg: ChatMessageEntity): Boolean {
        // The same string key is used for both the kick and the departed lookups.
        val groupId = viewModel.roomGroupId.toString()
        return MessageOptionsDialogFragment.canPurgeDeparted(
            msg = msg,
            isGroupChat = viewModel.isGroupChat(),
            selfRole = viewModel.selfRole,
            confirmedMemberIds = viewModel.confirmedMemberIds(),
            isKicked = kickPurgeCoordinator.isKicked(groupId, msg.sendID),
            isDeparted = departedCleanupCoordinator.isDeparted(groupId),
        )
    }

    /**
     * Checks the recorded audio's size before sending it; an oversized file is
     * reported instead of sent.
     */
    protected fun checkAudioSizeAndSend(
        audioFile: File,
        durationSec: Long,
        quoteMsgClientId: String = "",
        quoteMsg: Message? = null,
    ) {
        val sizeBytes = audioFile.length()
        val peerType = viewModel.peerUserType.value
        val verdict = FileUtilsKt.checkFileSize(sizeBytes, FileUtils.FILE_TYPE.AUDIO, isHasAdmin, peerType)
        // This label only feeds the log line; the send decision is made by the when below.
        val gateResult = if (verdict is FileSizeVerdict.Within) "PASS_send" else "BLOCKED_drop"
        val quoteIdLog = quoteMsgClientId.ifEmpty { "none" }
        val quoteObjLog = if (quoteMsg != null) "captured" else "null"
        // Sizes are logged in whole KB, truncated; for example, 1535 bytes logs as 1KB.
        Timber.tag("BizAcct").i(
            "[AudioSizeCheck] size=%dKB durationSec=%d isHasAdmin=%s peerType=%d " +
                "quoteId=%s quoteObj=%s -> %s",
            sizeBytes / 1024, durationSec, isHasAdmin, peerType,
            quoteIdLog, quoteObjLog, gateResult,
        )
        // Only Within sends. Any other verdict that is not Exceeded neither sends nor reports
        // anything.
        when (verdict) {
            is FileSizeVerdict.Within ->
                sendRecordedAudio(audioFile, durationSec, quoteMsgClientId, quoteMsg, quoteRevision)
            is FileSizeVerdict.Exceeded -> presentFileSizeExceeded(verdict)
            else -> {}
        }
    }

    private fun chooseFile() {
        permissionHelper.request(ChatFeature.FILE, object : PermissionHelper.PermissionCallback2 {
            override fun onGranted() {
                fileLauncher.launch("*/*")
            }
            // A denial is ignored, and no picker is launched.
            override fun onDenied(deniedPermissions: List<String>) {}
        })
    }

    private fun chooseImage() {
        permissionHelper.request(ChatFeature.FILE, object : PermissionHelper.PermissionCallback2 {
            override fun onGranted() {
                try {
                    pickMediaLauncher.launch(PickVisualMediaRequest(d.h_2.b_2.a))
                } catch (e: Exception) {
                    Timber.w(e, "chooseImage launcher error")
                }
            }
            override fun onDenied(deniedPermissions: List<String>) {}
        })
    }

    private fun chooseVideo() {
        permissionHelper.request(ChatFeature.FILE, object : PermissionHelper.PermissionCallback2 {
            override fun onGranted() {
                pickMediaLauncher.launch(
                    PickVisualMediaRequest(d.h_2.b_2.a)
                )
            }
            override fun onDenied(deniedPermissions: List<String>) {}
        })
    }

    // ==================== Quote ====================
    private var mQuoteChatID: Long = 0 // 引用消息的chatID
    protected var mQuoteOpenIMMessage: Message? = null // 引用消息
    private var mKickMemberDialog: AlertDialog? = null

    private var quoteToJson: String? = "" // 引用存储 JSON

    private val pickMediaLauncher: ActivityResultLauncher<PickVisualMediaRequest>
    private val fileLauncher: ActivityResultLauncher<String>

    private fun clearQuoteState() {
        mQuoteChatID = 0
        // This sets the id to an empty string, not null. A later awaitQuoteSource call with a real
        // id then never matches it and skips the prepared message.
        mQuoteClientMsgId = "" // Clear the quote message ID
        mQuoteOpenIMMessage = null // Clear the quote message object
        quoteToJson = ""
    }

    private fun closeBottom(isAnimate: Boolean = false) {
        keyboardController?.setBottomPanelShown(isAnimate)
    }

    internal fun closeKickMemberDialog() {
        mKickMemberDialog?.dismiss()
    }

    private fun collapseAddButtonStateIfNeeded() {
        closeBottom(true)
    }

    private fun collapseComposerForRestriction(binding: FragmentBaseChatBinding) {
        closeQuickReplyPicker()
        keyboardController?.closePanelsAndKeyboard(false)
        binding.layoutReply.root.visibility = View.GONE
        // A recording is cancelled only while the audio bar is visible. A hidden bar means nothing
        // is recording here.
        if (binding.includeAudioBar.root.visibility == View.VISIBLE) {
            binding.includeAudioBar.root.visibility = View.GONE
            audioRecordViewModel.cancelRecording()
        }
    }

    private fun confirmKickPurge(groupId: String, userId: String) {
        // Any earlier dialog is dismissed first, so only the newest one is kept in
        // mKickMemberDialog.
        closeKickMemberDialog()
        mKickMemberDialog = DialogUtils.showCommonDialog(
            context = requireContext(),
            title = getString(StringResources.kick_purge_confirm_title),
            message = getString(StringResources.kick_purge_confirm_message),
            confirmListener = { kickPurgeCoordinator.purge(groupId, userId) },
            isDestructive = true,
        )
    }

}
