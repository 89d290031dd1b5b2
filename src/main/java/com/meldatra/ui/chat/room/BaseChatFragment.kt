package com.meldatra.ui.chat.room

import android.app.Dialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.google.gson.Gson
import com.meldatra.core.call.domain.model.CallConfig
import com.meldatra.core.call.domain.model.CallType
import com.meldatra.core.entity.kotlin.GroupInfo
import com.meldatra.sdk.StringResources
import com.meldatra.ui.call.CallActivity
import com.meldatra.ui.chat.friendDetail.FriendDetailViewModel
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.PermissionHelper
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Chat communication base Fragment
 */
open class BaseChatFragment : Fragment() {
    
    private var quotePreviewDialog: Dialog? = null
    private var quotePreviewOwnerId: String? = null
    private var quotePreviewConfirmAction: (() -> Unit)? = null
    private var quotePreviewCancelAction: (() -> Unit)? = null
    private var quotePreviewRequestSeq: Int = 0
    private var mediaRetryDialog: Dialog? = null

    internal enum class ForwardConfirmResult {
        NONE,
        SINGLE,
        MERGE
    }

    protected inner class ChatInputTransferTarget : VChatInputTransfer.OnTransferTarget {
        override fun onKeep() {
            // Without locked features there is nothing to carry over, so the input stays as it is.
            if (!chatInput.hasLockedFeatures()) {
                Timber.d("Keep input only and stay in chat")
                return
            }

            VChatInputTransferUtil.buildTransferDraft(
                chatInput.getText().toString(),
                chatInput.getAttachments()
            )
                .onSuccess { draft ->
                    val mutableDraft = draft.copy(
                        attachments = draft.attachments.map { it.copy() }
                    )
                    // The draft is stored under the current room session id.
                    viewModel.setPendingTransferDraft(viewModel.roomSessionId, mutableDraft)
                    Timber.d(
                        "Prepared Keep draft for %s, attachments=%s",
                        viewModel.roomSessionId,
                        mutableDraft.attachments.size
                    )
                }
                .onFailure { throwable ->
                    Timber.e(throwable, "Failed to prepare Keep draft")
                    viewToast("转移失败")
                }
        }

        override fun onTransferToUser(userId: String, userName: String) {
            viewToast("转移至用户：$userName")
        }

        override fun onTransferToGroup(groupId: String, groupName: String) {
            viewToast("转移至群聊：$groupName")
        }
    }

    private fun startVoiceCall(chatTitle: String) {
        if (!ensureOrganizationVoiceCallAllowed()) {
            return
        }
        // A one-to-one call needs a target user id; group calls do not use it here.
        if (isOneToOneCall && chatToUserId.isEmpty()) {
            viewToast("无法发起语音通话")
            return
        }
        if (!PermissionHelper.hasVoicePermissions(requireContext())) {
            PermissionHelper.requestPermissions(
                fragment = this,
                permissions = PermissionHelper.getVoicePermissions(),
                callback = object : PermissionHelper.PermissionCallback2 {
                    override fun onPermissionGranted() {
                        // Checked again after the grant because the permission result arrives
                        // later and the organisation check may give a different answer by then.
                        if (!ensureOrganizationVoiceCallAllowed()) {
                            return
                        }
                        startCallInternal(chatTitle, CallType.SINGLE_VOICE)
                    }

                    override fun onPermissionDenied(deniedPermissions: List<String>) {
                        viewToast(getString(StringResources.call_need_audio_permission))
                        Timber.w("Voice call permission denied: $deniedPermissions")
                    }
                }
            )
            return
        }
        callPermissionCallback = null
        startCallInternal(chatTitle, CallType.SINGLE_VOICE)
    }

    protected fun ensureOrganizationVoiceCallAllowed(): Boolean {
        // Group calls skip the organisation check; only one-to-one calls are restricted.
        if (!isOneToOneCall) {
            return true
        }
        return OrganizationInitializer.canStartStaffVoiceCall(requireContext(), chatToUserId)
    }
    
    // Video call
    private var callPermissionCallback: PermissionHelper.PermissionCallback2? = null
    
    private fun requestCallPermissions() {
        if (isOneToOneCall && chatToUserId.isEmpty()) return
        if (!ensureOrganizationVoiceCallAllowed()) return
        
        // Check if permissions are already granted
        if (PermissionHelper.hasCallPermissions(requireContext())) {
            startCall(ChatSessions.chatTitle, ChatSessions.chatFaceUrl, callPermissionCallback)
        } else {
            // Request permissions
            PermissionHelper.requestPermissions(
                fragment = this,
                permissions = PermissionHelper.getCallPermissions(),
                callback = object : PermissionHelper.PermissionCallback2 {
                    override fun onPermissionGranted() {
                        // Same re-check as for voice calls, since the grant arrives
                        // asynchronously.
                        if (!ensureOrganizationVoiceCallAllowed()) {
                            return
                        }
                        startCall(ChatSessions.chatTitle, ChatSessions.chatFaceUrl, callPermissionCallback)
                    }
                    
                    override fun onPermissionDenied(deniedPermissions: List<String>) {
                        viewToast(getString(StringResources.call_need_camera_permission))
                        Timber.w("Call permission denied: $deniedPermissions")
                    }
                }
            )
        }
    }
    
    private fun startCall(
        titleName: String,
        faceUrl: String,
        @Suppress("UNUSED_PARAMETER") permissionCallback: PermissionHelper.PermissionCallback2? = null
    ) {
        if (!ensureOrganizationVoiceCallAllowed()) {
            return
        }
        // Fixed to true, so this path only produces SINGLE_VIDEO or GROUP_VIDEO.
        val isVideoCall = true
        val callType = if (isOneToOneCall) {
            if (isVideoCall) CallType.SINGLE_VIDEO else CallType.SINGLE_VOICE
        } else {
            if (isVideoCall) CallType.GROUP_VIDEO else CallType.GROUP_VOICE
        }
        
        Timber.d("Starting call, isVideoCall=$isVideoCall")
        
        // Start CallActivity
        safeContext?.let { ctx ->
            CallActivity.start(
                context = ctx,
                callConfig = CallConfig(
                    callType = callType,
                    sessionId = viewModel.roomSessionId,
                    toId = if (isOneToOneCall) chatToUserId.toLongOrNull() else null,
                    groupId = if (!isOneToOneCall) chatToUserId else null,
                    remoteUserName = titleName,
                    remoteUserFaceUrl = faceUrl,
                    isCaller = true
                )
            )
        }
    }

    
    private var atMeExpanded = false  // @我 animation expand state
    private var groupInfo: GroupInfo? = null
    var chatType = 0
    var chatToUserId = ""
    var isOneToOneCall = true
    private var isFriend = true
    private var isExternalContact = false
    private var friendUserId: String? = null
    private var sessionFriendUserId: String? = null
    private var isPermissionViewCaptured = false
    private var tempCameraImageUri: android.net.Uri? = null
    private var showToolbar = false
    private var consumeInitialBoundaryRefresh = true
    private var historyNavigationDispatchDepth = 0
    private var awaitingConversationSessionSync = false
    private var frozenMessageUpdatesAfterHistoryClear = false
    
    private val gson: Gson by lazy { Gson() }
    private val friendDetailViewModel: FriendDetailViewModel by vViewModels()
    
    protected fun setGroupInfo(groupInfo: GroupInfo) {
        this.groupInfo = groupInfo
    }
    
    fun getGroupInfo(): GroupInfo? {
        return groupInfo
    }

    /**
     * Shows the media retry dialog while the fragment is started and waits for the user's choice.
     * Resolves to false when the history is cleared or [isActive] no longer holds.
     */
    private suspend fun awaitMediaRetry(
        isActive: () -> Boolean,
        initialClearRevision: Long
    ): Boolean = coroutineScope {
        // Returns before launching anything, so no dialog flashes when the caller is already
        // inactive.
        if (!isActive()) {
            return@coroutineScope false
        }
        // Only the first complete() counts, so whichever of confirm, cancel, inactivity or history
        // clear comes first decides the result.
        val decision = CompletableDeferred<Boolean>()
        val dialogJob = launch {
            // Shows the dialog each time the fragment reaches STARTED and dismisses it when it
            // drops below, so a choice made after stop and restart goes through a freshly shown
            // dialog.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // On a restart after the caller became inactive, resolve to false instead of
                // showing the dialog again.
                if (!isActive()) {
                    decision.complete(false)
                    return@repeatOnLifecycle
                }
                val dialog = DialogUtils.showMediaRetryDialog(
                    requireContext(),
                    title = getString(StringResources.quote_media_retry),
                    confirmText = getString(StringResources.quote_retry_action),
                    onConfirm = { decision.complete(true) },
                    onCancel = { decision.complete(false) },
                    cancelable = false
                )
                mediaRetryDialog = dialog
                try {
                    // Keeps the dialog up until this block is cancelled, either by the lifecycle
                    // leaving STARTED or by dialogJob being cancelled in the finally below.
                    awaitCancellation()
                } finally {
                    // Clears the field only if it still points at this dialog, so a newer dialog
                    // stored by a later pass is not lost.
                    if (mediaRetryDialog === dialog) {
                        mediaRetryDialog = null
                    }
                    dialog.dismiss()
                }
            }
        }
        val clearJob = launch {
            // Any revision other than the one seen at the start means the history was cleared
            // while waiting, which cancels the retry.
            viewModel.historyClearRevision.first { it != initialClearRevision }
            decision.complete(false)
        }
        try {
            // isActive is checked again because it may have changed while the user was deciding; a
            // confirm then still yields false.
            decision.await() && isActive()
        } finally {
            // Both children must be cancelled, or coroutineScope would wait for repeatOnLifecycle
            // and the revision collector forever.
            dialogJob.cancel()
            clearJob.cancel()
        }
    }
}
