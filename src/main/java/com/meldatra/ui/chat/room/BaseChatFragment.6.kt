package com.meldatra.ui.chat.room

import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import chataction.ChatActionListener
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.entity.kotlin.RequestApplyFriend
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentBaseChatBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.chat.room.adapter.RealtimeMessagesAdapter
import com.meldatra.ui.chat.room.controller.MessageListController
import com.meldatra.ui.chat.room.dialog.MessageOptionsDialogFragment
import com.meldatra.ui.chat.room.input.functionBar.ButtonType
import com.meldatra.ui.chat.room.quickreply.QuickReplyListener
import com.meldatra.ui.common.businessbadge.BusinessBadgeTracker
import com.meldatra.ui.memberSelection.MemberSelectionAction
import com.meldatra.ui.user.friendRequestFlowViewModel
import com.meldatra.ui.utils.ChatFeature
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.PermissionHelper
import com.meldatra.ui.utils.SafeNavUtils
import io.openim.android.sdk.models.Message
import java.io.File
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import taglist.TagListAdapter
import timber.log.Timber

class BaseChatFragment : BaseFragment<FragmentBaseChatBinding>(),
    MessageOptionsDialogFragment.MessageOptionsListener,
    QuickReplyListener {

    internal lateinit var chatAdapter: RealtimeMessagesAdapter
    private lateinit var permissionHelper: PermissionHelper
    internal var businessBadgeTracker: BusinessBadgeTracker? = null

    private var tagListAdapter: TagListAdapter? = null

    // Incremented whenever pending quote work is invalidated.
    internal var quoteRevision: Long = 0
    private var quoteTextJob: Job? = null
    private var quotePreparation: Deferred<Message?>? = null

    internal var messageListController: MessageListController? = null

    private var cameraImageUri: Uri? = null
    private var cameraVideoUri: Uri? = null

    // Activity Result Launchers
    private val takePictureLauncher = registerForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success: Boolean ->
        if (success) {
            // The URI is cleared after it is handed off, so a later success without a new capture
            // cannot resend the same file. On failure it stays set until the next capture replaces
            // it.
            cameraImageUri?.let { uri ->
                handleSelectedMediaUris(listOf(uri))
                cameraImageUri = null
            }
        }
    }

    private val takeVideoLauncher = registerForActivityResult(ActivityResultContracts.CaptureVideo()) { success ->
        if (success) {
            cameraVideoUri?.let { uri ->
                handleSelectedMediaUris(listOf(uri))
                cameraVideoUri = null
            }
        }
    }

    fun handleCardClickResult(result: BaseChatViewModel.CardClickResult) {
        // Without a bound view, card results are dropped without a message.
        val context = bindings?.root?.context ?: return
        when (result) {
            is BaseChatViewModel.CardClickResult.Success -> {
                // A userID that is not numeric becomes 0. It then matches the self branch only if
                // the cached UID is also 0; otherwise it goes on to the friend and add-friend
                // checks.
                val targetUid = result.userID.toLongOrNull() ?: 0L
                // The self check comes first, so your own card always opens personal info, even if
                // the friend list would also match.
                when {
                    targetUid == CacheUtils.getUID() -> {
                        SafeNavUtils.navigateSafely(findNavController(), BaseChatFragmentDirections.actionBaseChatFragmentToPersonalInfoFragment())
                    }
                    friendViewModel.isFriend(targetUid) -> {
                        SafeNavUtils.navigateSafely(findNavController(), BaseChatFragmentDirections.actionBaseChatFragmentToBaseOtherUserInfoFragment(targetUid))
                    }
                    else -> {
                        // A group card records the group id as the source and passes roomGroupId.
                        // A private chat records the session id and passes 0 as the group id.
                        val srcType = if (viewModel.isGroupChat()) RequestApplyFriend.SOURCE_TYPE.Group_Card else RequestApplyFriend.SOURCE_TYPE.Session_Card
                        val srcId = if (viewModel.isGroupChat()) viewModel.roomGroupId.toString() else viewModel.roomSessionId.toString()
                        SafeNavUtils.navigateSafely(findNavController(), BaseChatFragmentDirections.actionBaseChatFragmentToAddFriendResultFragment(friendRequestFlowViewModel(this).startCard(targetUid, result.conversationId, result.seq, result.session), targetUid, if (viewModel.isGroupChat()) viewModel.roomGroupId else 0L, RequestApplyFriend.getTypeContent(srcType, srcId), result.virtualId, !viewModel.isGroupChat(), nickname = result.nickname.orEmpty(), faceURL = result.faceURL.orEmpty()))
                    }
                }
            }
            is BaseChatViewModel.CardClickResult.Idle -> SnackbarToaster.showToast(context, context.getString(StringResources.error_user_disabled), SnackType.WARNING)
            is BaseChatViewModel.CardClickResult.VerifyFailed -> SnackbarToaster.showToast(context, context.getString(StringResources.card_verify_failed), SnackType.WARNING)
            is BaseChatViewModel.CardClickResult.LoadFailed -> SnackbarToaster.showToast(context, context.getString(StringResources.card_state_load_failed), SnackType.WARNING)
        }
    }

    private fun handleFunctionButtonClick(buttonType: ButtonType) {
        when (buttonType) {
            ButtonType.CAMERA -> launchCameraCapture()
            ButtonType.PHOTO -> chooseImage()
            ButtonType.VIDEO -> chooseVideo()
            ButtonType.FILE -> chooseFile()
            ButtonType.QUICK_REPLY -> openQuickReplyPicker()
            ButtonType.CALL -> {
                if (!ensureOrganizationVoiceCallAllowed()) return
                if (viewModel.isGroupChat()) {
                    // Group calls are blocked when canVoiceCall is false; the tap is logged and
                    // ignored.
                    if (!viewModel.canVoiceCall.value) {
                        Timber.w("群聊通話入口在禁言/權限不足狀態被點擊，攔截")
                        return
                    }
                    SafeNavUtils.navigateSafely(
                        findNavController(),
                        BaseChatFragmentDirections.actionBaseChatFragmentToMemberSelectionFragment(
                            action = MemberSelectionAction.VOICE_CALL_INVITE,
                            actionDataJson = null,
                            title = "group",
                            groupId = viewModel.roomGroupId,
                        )
                    )
                } else {
                    // With no session info, no dialog is shown; the tap only logs a warning.
                    viewModel.messageSessionInfo.value?.let { sessionInfo ->
                        DialogUtils.showConfirmDialog(
                            context = requireActivity(),
                            title = getString(
                                StringResources.confirm_calling,
                                sessionDisplayName(sessionInfo)
                            ),
                            onPositiveClick = {
                                if (!ensureOrganizationVoiceCallAllowed()) return@showConfirmDialog
                                if (callRepository.isBusy()) {
                                    Timber.w("當前有通話進行中，無法發起新通話")
                                    SnackbarToaster.showToast(
                                        requireContext(),
                                        getString(StringResources.call_end_current_first),
                                        SnackType.WARNING
                                    )
                                } else {
                                    permissionHelper.requestPermission(
                                        ChatFeature.CALL,
                                        CallPermissionCallback(this, sessionInfo)
                                    )
                                }
                            }
                        )
                    } ?: Timber.w("Cannot start call: session info is null")
                }
            }
            ButtonType.FAVORITE -> {
                SafeNavUtils.navigateSafely(
                    findNavController(),
                    BaseChatFragmentDirections.actionBaseChatFragmentToMyCollectFragment(
                        sessionId = viewModel.roomSessionId,
                        groupId = viewModel.roomGroupId,
                        otherSideName = sessionDisplayName(viewModel.messageSessionInfo.value)
                    )
                )
            }
            ButtonType.CARD -> {
                SafeNavUtils.navigateSafely(
                    findNavController(),
                    BaseChatFragmentDirections.actionBaseChatFragmentToCreateIDCardFragment(
                        viewModel.roomSessionId,
                        viewModel.roomGroupId
                    )
                )
            }
            else -> Unit
        }
    }

    private fun handleSaveClick(message: ChatMessageEntity) {
        // The context is taken before the permission prompt, because the save runs later on the IO
        // dispatcher.
        val context = getSafeContext() ?: return

        permissionHelper.requestPermission(
            ChatFeature.FILE,
            object : PermissionHelper.PermissionCallback2 {
                override fun onAllGranted() {
                    lifecycleScope.launch(Dispatchers.IO) {
                        saveMessageAttachment(message, context)
                    }
                }

                override fun onPermissionDenied(deniedPermissions: List<String>) {
                }
            })
    }

    private fun handleSelectedMediaUris(
        uris: List<Uri?>,
        quoteMsgClientId: String = "",
        quoteMsg: Message? = null,
        albumSelection: Boolean = false,
        documentSelection: Boolean = false,
    ) {
        // Only an empty list stops here with a toast. A list that holds null entries still goes on
        // to the queue.
        if (uris.isEmpty()) {
            SnackbarToaster.showToast(requireContext(), "沒有可上傳的有效檔案", SnackType.INFO)
            return
        }

        Timber.d("[FILE_UPLOAD_MGR] 開始處理 ${uris.size} 個檔案")

        val context = requireContext()
        // The quote revision and history-clear revision are read now, before queueing, so the
        // upload gets the values from when the files were picked and not ones changed later by
        // invalidateQuoteWork.
        val revision = quoteRevision
        val historyRevision = viewModel.historyClearRevision.value
        // The flag tells the queue whether this batch carries a quote, meaning a non-empty client
        // id.
        mediaSendQueue.submit(quoteMsgClientId.isNotEmpty()) {
            uploadSelectedMedia(quoteMsgClientId, quoteMsg, revision, historyRevision, uris, albumSelection, context, documentSelection)
        }
    }

    private fun initializeMessageAdapters(chatClickListener: ChatActionListener) {
        chatAdapter = RealtimeMessagesAdapter(
            currentUserId = viewModel.ownerId,
            listener = chatClickListener,
            onVisibilityChanged = { msg ->
                // Mark as read only when the list is still at the bottom.
                if (messageListController?.isAtBottom() == true) {
                    viewModel.markMessagesAsRead(msg)
                }
            },
            groupMemberNameResolver = { userId ->
                viewModel.groupMembersMap.value[userId]?.let {
                    // An empty or null group alias falls back to the nickname. A user missing from
                    // the map resolves to null.
                    it.groupMemberName?.takeIf { name -> name.isNotEmpty() } ?: it.userNickName
                }
            }
        ).also {
            // A null tracker means no badge is shown.
            it.businessBadgeLookup = { sendId -> businessBadgeTracker?.isVisible(sendId) == true }
            it.onMultiSelectChanged = MultiSelectChangedHandler
            it.selectionCallback = { message, _ -> viewModel.toggleMessageSelection(message) }
        }

        // Without a binding, the tag list is not attached.
        bindings?.recyclerTag?.apply {
            adapter = tagListAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }
    }

    private fun invalidateQuoteWork() {
        // The counter is bumped first, so every revision captured before this call no longer
        // matches. For example, an upload that captured 3 sees 4 here.
        quoteRevision++
        quoteTextJob?.cancel()
        quoteTextJob = null
        // Queued media sends are cancelled along with the quote jobs, since they may carry the
        // quote being dropped.
        mediaSendQueue.cancelAll()
        quotePreparation?.cancel()
        quotePreparation = null
        bindings?.layoutReply?.quoteProgress?.isVisible = false
    }

    private fun launchCameraCapture() {
        permissionHelper.requestPermission(
            ChatFeature.PHOTO,
            object : PermissionHelper.PermissionCallback2 {
                override fun onAllGranted() {
                    // If the fragment has lost its context by the time permission is granted,
                    // nothing is launched.
                    val context = getSafeContext() ?: return
                    // The timestamp gives each capture its own cache file. The authority below
                    // must match the FileProvider declared as packageName plus ".fileProvider".
                    val photoFile = File(context.cacheDir, "camera_${System.currentTimeMillis()}.jpg")
                    cameraImageUri = FileProvider.getUriForFile(
                        context,
                        "${context.packageName}.fileProvider",
                        photoFile
                    )
                    takePictureLauncher.launch(cameraImageUri)
                }

                override fun onPermissionDenied(deniedPermissions: List<String>) {
                }
            })
    }

    /**
     * This only starts photo capture; no video option is offered here.
     */
    private fun launchCameraWithVideoOption() {
        launchCameraCapture()
    }

    private fun launchVideoCapture() {
        permissionHelper.requestPermission(
            ChatFeature.PHOTO,
            object : PermissionHelper.PermissionCallback2 {
                override fun onAllGranted() {
                    val context = getSafeContext() ?: return
                    val videoFile = File(context.cacheDir, "camera_video_${System.currentTimeMillis()}.mp4")
                    cameraVideoUri = FileProvider.getUriForFile(
                        context,
                        "${context.packageName}.fileProvider",
                        videoFile
                    )
                    takeVideoLauncher.launch(cameraVideoUri)
                }

                override fun onPermissionDenied(deniedPermissions: List<String>) {
                }
            })
    }

private fun observeAddCustomEmojiEvents() {
        val addCustomEmojiEvents = viewModel.addCustomEmojiEvents
        // Unlike the other observers, this one collects for the whole view lifecycle, including
        // while stopped.
        viewLifecycleOwner.lifecycleScope.launch {
            addCustomEmojiEvents.collect { event ->
                handleAddCustomEmojiEvent(event)
            }
        }
}

private fun observeAddGroupStatus() {
        // The flow is read once into a local before the coroutine starts.
        val addGroupStatus = viewModel.addGroupStatus
        val owner = viewLifecycleOwner
        owner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts when the view is started again, so
            // status is not rendered while stopped.
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                addGroupStatus.collect { status ->
                    renderAddGroupStatus(status)
                }
            }
        }
}

private fun observeAnnouncementState() {
        val announcementState = viewModel.announcementState
        val owner = viewLifecycleOwner
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                announcementState.collect { state ->
                    renderAnnouncementState(state)
                }
            }
        }
    }

}
