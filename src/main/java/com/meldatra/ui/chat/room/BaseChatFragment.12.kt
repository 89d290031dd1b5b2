package com.meldatra.ui.chat.room

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.navigation.fragment.findNavController
import chataction.ChatActionListener
import chatlist.ChatListItem
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentBaseChatBinding
import com.meldatra.sdk.databinding.PopupCameraOptionsBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.chat.room.adapter.RealtimeMessagesAdapter
import com.meldatra.ui.chat.room.controller.MentionController
import com.meldatra.ui.chat.room.controller.MessageListController
import com.meldatra.ui.chat.room.dialog.MessageOptionsDialogFragment
import com.meldatra.ui.chat.room.manager.BottomPanelManager
import com.meldatra.ui.chat.room.manager.ChatKeyboardController
import com.meldatra.ui.chat.room.quickreply.QuickReplyListener
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.SafeNavUtils
import com.meldatra.ui.utils.extension.hideKeyboard
import taglist.TagListAdapter
import timber.log.Timber

class BaseChatFragment : BaseFragment<FragmentBaseChatBinding>(), MessageOptionsDialogFragment.MessageOptionsListener, QuickReplyListener {

    private lateinit var chatAdapter: RealtimeMessagesAdapter

    private var keyboardController: ChatKeyboardController? = null
    private var mentionController: MentionController? = null
    private lateinit var messageListController: MessageListController
    private var bottomPanelManager: BottomPanelManager? = null

    /**
     * Handed to MessageListController on setup so the list can resume at that position.
     */
    private var savedMessageScrollState: MessageListController.ScrollState? = null
    private var tagListAdapter: TagListAdapter? = null

    private fun exitMultiSelectOnClick(view: View) {
        if (viewModel.multiSelectModeState.value != BaseChatViewModel.MultiSelectModeState.OFF) {
            viewModel.exitMultiSelectMode()
        }
    }

    private fun forwardSelectedMessages(view: View) {
        // No-op outside multi-select mode or with nothing selected.
        if (viewModel.multiSelectModeState.value == BaseChatViewModel.MultiSelectModeState.OFF || viewModel.selectedMessages.isEmpty()) {
            return
        }
        // Each item gets 0 as its first field, and 0 as group ID when groupID is null or not
        // numeric.
        val messagesToForward = viewModel.selectedMessages
        // Convert to ForwardMessageItem
        val forwardItems = messagesToForward.map { msgEntity ->
            com.meldatra.core.entity.kotlin.ForwardMessageItem(
                0L,
                msgEntity.groupID?.toLongOrNull() ?: 0L,
                msgEntity.seq,
                msgEntity.clientMsgID,
                msgEntity.conversationID
            )
        }
        // Use Unified Navigation Helper
        com.meldatra.ui.share.UnifiedShareNavigationHelper.navigateForMessages(findNavController(), forwardItems)
        // Multi-select ends after navigation starts, once the forward items have been built.
        viewModel.exitMultiSelectMode()
    }

    private fun deleteSelectedMessages(view: View) {
        if (viewModel.multiSelectModeState.value == BaseChatViewModel.MultiSelectModeState.OFF || viewModel.selectedMessages.isEmpty()) {
            return
        }
        
        // Context is null once detached, so no dialog is shown.
        val ctx = context ?: return

        if (viewModel.isGroupChat) {
            // Group chat: Show role-based dialogs
            val userRole = viewModel.selfRole
            // Role 0 gets only "delete for myself"; any other role, like private chats, also gets
            // the recall option.
            if (userRole == 0) {
                // Member role: Show standard delete dialog
                val title = ctx.getString(StringResources.confirm_delete)
                val positiveText = ctx.getString(StringResources.delete_for_myself)
                val negativeText = ctx.getString(StringResources.cancel)
                DialogUtils.showCommonDialog(
                    ctx,
                    title,
                    null,
                    positiveText,
                    negativeText,
                    { viewModel.deleteSelectedMessages() }
                )
            } else {
                // Admin/Owner role: Show group delete dialog
                DialogUtils.showDeleteConfirmDialog(
                    ctx,
                    { viewModel.recallSelectedMessages() },
                    { viewModel.deleteSelectedMessages() }
                )
            }
        } else {
            // Private chat: Show simple delete dialog
            DialogUtils.showDeleteConfirmDialog(
                ctx,
                { viewModel.recallSelectedMessages() },
                { viewModel.deleteSelectedMessages() }
            )
        }
    }

    private fun refreshMuteStatusOnClick(view: View) {
        viewModel.refreshMuteStatus()
    }

    private fun openGroupSign(view: View) {
        SafeNavUtils.navigateSafely(
            findNavController(),
            BaseChatFragmentDirections.actionBaseChatFragmentToUpdateGroupSignFragment(
                viewModel.roomGroupId,
                viewModel.isCurrentUserAdmin,
                viewModel.isCurrentUserOwner
            )
        )
    }

    private fun readAnnounceOnClick(view: View) {
        viewModel.readAnnounce()
    }

    private fun closeQuoteOnClick(view: View) {
        Timber.d("layoutReply.ivClose")
        quoteResetUi()
    }

    private fun setupUI() {
        initializeMessageAdapters(chatClickListener = createChatMessageListener())

        // Initialize MessageListController
        messageListController = MessageListController(
            context = requireContext(),
            lifecycleOwner = viewLifecycleOwner,
            viewModel = viewModel,
            savedScrollState = savedMessageScrollState
        ).apply {
            // Setup and the scroll callbacks are wired only when bindings exist at this point.
            bindings?.let { bindingsRef ->
                setup(
                    recyclerView = bindingsRef.recyclerViewMessages,
                    fabScrollToBottom = bindingsRef.fabScrollToBottom,
                    tvRealtimeBadge = bindingsRef.tvRealtimeUnreadBadge,
                    fabUnread = bindingsRef.fabUnread,
                    adapter = chatAdapter,
                    onScrollStart = {
                        // Hide keyboard when scrolling starts
                        bindings?.etMessage?.hideKeyboard(requireActivity())
                        if (bottomPanelManager != null) {
                            // Panels are closed only when a bottom panel manager exists; the
                            // keyboard is hidden either way.
                            keyboardController?.closePanelsAndKeyboard(animated = true)
                        }
                    },
                    onAtBottom = {
                        viewModel.readAllMessages()
                        viewModel.resetRealtimeUnread()
                    }
                )
            }
        }

        // Initialize MentionController
        mentionController = MentionController(
            context = requireContext(),
            lifecycleOwner = viewLifecycleOwner,
            viewModel = viewModel,
            friendCacheService = friendCacheService
        ).apply {
            bindings?.let { bindingsRef ->
                bindToEditText(
                    editText = bindingsRef.etMessage,
                    tagRecyclerView = bindingsRef.recyclerTag,
                    tagCloseButton = bindingsRef.ivTagClose,
                    adapter = tagListAdapter
                )
            }
        }

        setEditTextMessage()
        setupFunctionButtons()
        setEmoteRecyclerView()
    }

    /**
     * Show camera options popup with Photo and Video capture options
     *
     * Displays a small popup menu above the camera button with two options:
     * - Photo: Opens camera to capture photo
     * - Video: Opens video recorder to capture video
     *
     * @param cameraButtonView The camera button view to anchor the popup to
     */
    private fun showCameraOptionsPopup(cameraButtonView: View) {
        val binding = PopupCameraOptionsBinding.inflate(layoutInflater)

        val popupWindow = PopupWindow(
            binding.root,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            // A focusable popup takes the back key, and with outside touch enabled a tap elsewhere
            // dismisses it.
            isFocusable = true
            isOutsideTouchable = true
            elevation = 8f
        }

        // Photo option click
        binding.llPhotoOption.setOnClickListener {
            // Dismissed before launching so the popup is not left over the capture screen.
            popupWindow.dismiss()
            launchCameraCapture()
        }

        // Video option click
        binding.llVideoOption.setOnClickListener {
            popupWindow.dismiss()
            launchVideoCapture()
        }

        // Measure popup to position correctly
        binding.root.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )

        // Position popup above the camera button
        val location = IntArray(2)
        cameraButtonView.getLocationInWindow(location)
        // Centres the popup over the button, e.g. button at x=100, width 48, popup width 200 gives
        // 100 + 24 - 100 = 24.
        val x = location[0] + cameraButtonView.width / 2 - binding.root.measuredWidth / 2
        // The gap is 8 raw pixels, not dp, e.g. button top 1800 and popup height 300 give y =
        // 1492.
        val y = location[1] - binding.root.measuredHeight - 8 // 8px above button

        popupWindow.showAtLocation(
            cameraButtonView,
            Gravity.NO_GRAVITY,
            x,
            y
        )
    }

    /**
     * Show merged messages in a dialog (Custom View with RecyclerView)
     */
    private fun showMergedMessages(messageEntity: ChatMessageEntity) {
        val recyclerView = androidx.recyclerview.widget.RecyclerView(requireContext()).apply {
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context)
            layoutParams = android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                (resources.displayMetrics.heightPixels * 0.65).toInt()
            )
        }

        // Listener that opens nested merged messages and web links
        val innerListener = object : ChatActionListener {
            override fun onMessageResend(messageEntity: ChatMessageEntity) {
                // Content type 107 opens another dialog of this kind for the message's own merged
                // list, so each nesting level stacks one more dialog.
                if (messageEntity.contentType == 107) {
                    // Nested merge -> jump deeper
                    showMergedMessages(messageEntity)
                    return
                }
                
                messageEntity.mediaUrl?.let { fileUrl ->
                    val uri = android.net.Uri.parse(fileUrl)
                    // Only http and https links are handed to an external viewer; any other
                    // scheme, or a null mediaUrl, does nothing.
                    if (uri.scheme in listOf("https", "http")) {
                        try {
                            startActivity(android.content.Intent(android.content.Intent.ACTION_VIEW, uri))
                        } catch (e: android.content.ActivityNotFoundException) {
                            com.meldatra.core.utils.SnackbarToaster
                                .showToast(requireContext(), getString(StringResources.error_generic_fallback), com.meldatra.core.utils.SnackType.WARNING)
                        }
                    }
                }
            }

            // Forward and resend act the same here, so either action on a merged item opens it.
            override fun onMessageForward(messageEntity: ChatMessageEntity) {
                onMessageResend(messageEntity)
            }
        }

        val adapter = com.meldatra.ui.chat.room.adapter.RealtimeMessagesAdapter(
            currentUserId = viewModel.ownerId,
            allowPlainLinks = true,
            listener = innerListener,
            { null },
            { messageEntity }
        )
        recyclerView.adapter = adapter

        val mergedMessages = messageEntity.mergedMessages
        // An empty merged list shows an empty dialog.
        val items = mergedMessages.map { ChatListItem.MessageItem(it) }
        adapter.submitList(items)

        // The title falls back to the chat history string when mergeTitle is null or blank.
        androidx.appcompat.app.AlertDialog.Builder(requireContext())
            .setTitle(messageEntity.mergeTitle?.takeIf { it.isNotBlank() } ?: getString(StringResources.chat_history))
            .setView(recyclerView)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener {
                // Detaching the adapter on dismiss stops the recycler view from holding the
                // adapter and its listener, which captures this fragment.
                recyclerView.adapter = null
            }
            .show()
    }

    /**
     * Show message options for a message
     *
     * @param messageEntity The target message
     * @param selfRole Current user's role
     * @param targetRole Target user's role
     * @param userInfo Target user info (for popup display)
     */
    private fun showMessageOptionsDialog(
        messageEntity: ChatMessageEntity,
        selfRole: Int = -1,
        targetRole: Int = -1,
        userInfo: GroupUser? = null
    ) {
        // DialogFragment.show commits a transaction, which throws once state is saved, so the
        // dialog is skipped silently in that case.
        if (isAdded && !isDetached && !childFragmentManager.isStateSaved) {
            // Check if this is a group chat where admin features apply
            val isGroupChatNotSelf = viewModel.isGroupChat && !messageEntity.isSelfMessage
            // A null value counts as not allowed; only an explicit true enables kick.
            val canKick = isGroupChatNotSelf && viewModel.businessAccountRepo.isKickPurgeAllowed.value == true
            val canPurge =
                isGroupChatNotSelf && kickPurgeCoordinator.isPurgeAllowed(
                    viewModel.roomGroupId.toString(),
                    messageEntity.sendID
                )
            val canStartDepartedCleanup = isGroupChatNotSelf && canStartDepartedCleanup(messageEntity)

            MessageOptionsDialogFragment.create(
                messageEntity = messageEntity,
                selfRole = selfRole,
                targetRole = targetRole,
                targetUser = userInfo,
                canKick = canKick,
                canPurge = canPurge,
                canStartDepartedCleanup = canStartDepartedCleanup
            ).show(childFragmentManager, "MessageOptions")
        }
    }

}
