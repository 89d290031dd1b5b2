package com.meldatra.ui.chat.room

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.a_2
import androidx.fragment.app.viewModels
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.utils.AudioPlayerManager
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentBaseChatBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.chat.room.controller.MentionController
import com.meldatra.ui.chat.room.controller.MessageListController
import com.meldatra.ui.chat.room.dialog.MessageOptionsDialogFragment
import com.meldatra.ui.chat.room.input.functionBar.ButtonType
import com.meldatra.ui.chat.room.manager.BottomPanelManager
import com.meldatra.ui.chat.room.manager.ChatKeyboardController
import com.meldatra.ui.chat.room.manager.ImeInsetsHandler
import com.meldatra.ui.chat.room.quickreply.QuickReplyListener
import com.meldatra.ui.common.businessbadge.BusinessBadgeTracker
import com.meldatra.ui.utils.DialogUtils
import functionbar.FunctionButton
import functionbar.FunctionButtonAdapter
import io.openim.android.sdk.models.Message
import resources.ColorCompat
import taglist.TagListAdapter
import timber.log.Timber

class BaseChatFragment :
    BaseFragment<FragmentBaseChatBinding>(),
    MessageOptionsDialogFragment.MessageOptionsListener,
    QuickReplyListener {
    val viewModel: BaseChatViewModel by viewModels()
    var mQuoteOpenIMMessage: Message? = null
    /**
     * An empty string means no message is being quoted; onDestroyView checks its length for that
     * reason.
     */
    var mQuoteClientMsgId: String = ""
    var businessBadgeTracker: BusinessBadgeTracker? = null
    /**
     * Reset in onDestroyView, so each new view starts without the recheck.
     */
    var departedCapabilityRechecked = false
    private val audioPlayerManager = AudioPlayerManager()
    private var cameraImageUri: Uri? = null
    private var cameraVideoUri: Uri? = null
    var tagListAdapter: TagListAdapter? = null
        private set
    private lateinit var bottomPanelManager: BottomPanelManager
    private lateinit var functionButtonAdapter: FunctionButtonAdapter
    private var keyboardController: ChatKeyboardController? = null
    private var quickReplyBackCallback: OnBackPressedCallback? = null
    private var chatWindowInsets: ImeInsetsHandler? = null
    private var mentionController: MentionController? = null
    /**
     * Holds a quote id across view recreation so it can be restored after clearQuoteState() runs.
     */
    private var pendingRestoreQuoteId: String? = null
    var messageListController: MessageListController? = null
    /**
     * Survives onDestroyView so the list position can be restored for the next view.
     */
    private var savedMessageScrollState: MessageListController.ScrollState? = null
    private var mKickMemberDialog: a_2? = null

    private var showCallButton = false
    private var showQuickReplyButton = false

    private fun switchEmojiTab(showCustom: Boolean) {
        getBindings()?.apply {
            clUnicodeEmoji.visibility = if (!showCustom) View.VISIBLE else View.GONE
            clCustomEmoji.visibility = if (showCustom) View.VISIBLE else View.GONE

            // The delete key applies only to the unicode tab, and "manage" only to the custom tab.
            ivDeleteEmote.visibility = if (!showCustom) View.VISIBLE else View.GONE

            tvManage.visibility = if (showCustom) View.VISIBLE else View.GONE

            // Update top tab button tints
            ivTabUnicode.setImageTintList(
                android.content.res.ColorStateList.valueOf(
                    requireContext().getColor(
                        if (showCustom) {
                            com.meldatra.sdk.ColorIds.text_secondary
                        } else {
                            com.meldatra.sdk.ColorIds.text_title
                        },
                    ),
                ),
            )

            // The spinner appears only when nothing is cached yet. Custom emojis are reloaded
            // every time the custom tab is opened.
            if (showCustom) {
                if (viewModel.customEmojis.value
                        .isEmpty()
                ) {
                    pbCustom.visibility = View.VISIBLE
                }
                viewModel.loadCustomEmojis()
            }
        }
    }

    internal fun updateActionButtons(actions: BaseChatViewModel.MultiSelectActions) {
        getBindings()?.apply {
            // Enable/disable buttons based on selection state
            includeMultiSelectBar.btnForward.isEnabled = actions.canForward
            includeMultiSelectBar.btnDelete.isEnabled = actions.canDelete

            // Colors are applied only while attached to a context; the enabled flags above are set
            // either way.
            context?.let { ctx ->
                includeMultiSelectBar.btnForward.setTextColor(
                    ColorCompat.getColor(
                        ctx,
                        if (actions.canForward) {
                            ColorIds.foreground_inverse
                        } else {
                            ColorIds.foreground_disable
                        },
                    ),
                )
                includeMultiSelectBar.btnDelete.setTextColor(
                    ColorCompat.getColor(
                        ctx,
                        if (actions.canDelete) {
                            ColorIds.foreground_inverse
                        } else {
                            ColorIds.foreground_disable
                        },
                    ),
                )
            }
        }
    }

    private fun updateDeleteEmoteIcon() {
        getBindings()?.let {
            // The gray icon is used while the input is empty and the black one once there is text.
            val textEmpty = it.etMessage.text.isNullOrEmpty()
            val icon =
                if (textEmpty) {
                    DrawableResourceIds.ic_delete_gray
                } else {
                    DrawableResourceIds.ic_delete_black
                }
            it.ivDeleteEmote.setImageResource(icon)
        }
    }

    private var functionPanelForReply = false

    /**
     * Requires functionButtonAdapter to be initialized. Reply mode drops call, card and favorite,
     * while quick reply depends only on its own flag. With both flags set, that gives 7 buttons
     * normally and 4 in reply mode; without them, 5 and 3.
     */
    private fun updateFunctionButtons(showForReply: Boolean = false) {
        functionPanelForReply = showForReply
        val buttons = mutableListOf<FunctionButton>()

        buttons.addAll(
            listOf(
                FunctionButton(1, DrawableResourceIds.ic_camera, StringResources.camera, ButtonType.CAMERA),
                FunctionButton(2, DrawableResourceIds.ic_photo, StringResources.image, ButtonType.PHOTO),
                FunctionButton(6, DrawableResourceIds.ic_document, StringResources.file, ButtonType.FILE),
            ),
        )
        if (!showForReply) {
            if (showCallButton) {
                buttons.add(
                    FunctionButton(4, DrawableResourceIds.ic_call, StringResources.call, ButtonType.CALL),
                )
            }
            buttons.addAll(
                listOf(
                    FunctionButton(5, DrawableResourceIds.ic_card, StringResources.name_card, ButtonType.CARD),
                    FunctionButton(7, DrawableResourceIds.ic_chat_star, StringResources.collect, ButtonType.FAVORITE),
                ),
            )
        }

        if (showQuickReplyButton) {
            buttons.add(
                FunctionButton(8, DrawableResourceIds.ic_quick_reply, StringResources.quick_reply, ButtonType.QUICK_REPLY),
            )
        }
        functionButtonAdapter.submitList(buttons)

        // The padding depends on how many buttons were actually submitted, so it must follow the
        // list build.
        adjustRecyclerViewPadding(buttons.size)
    }

    internal fun updateSelectionTitle(count: Int) {
        Timber.d("updateSelectionTitle count:$count")
        // Titles change only while some multi-select mode is active. The count is appended, for
        // example "Forward (3)".
        if (viewModel.multiSelectModeState.value != BaseChatViewModel.MultiSelectModeState.OFF) {
            getBindings()?.apply {
                includeMultiSelectBar.btnForward.text = "${getText(StringResources.forward)} ($count)"
                includeMultiSelectBar.btnDelete.text = "${getText(StringResources.delete)} ($count)"
            }
        }
    }

    internal fun updateUIForMultiSelectMode(state: BaseChatViewModel.MultiSelectModeState) {
        getBindings()?.apply {
            if (state != BaseChatViewModel.MultiSelectModeState.OFF) {
                clBottomBar.visibility = View.GONE
                clBottomFunctionBar.visibility = View.GONE
                includeAudioBar.root.visibility = View.GONE
                // Entering multi-select hides every input bar and cancels any recording in
                // progress.
                audioRecordViewModel.cancelRecording()
                // Delete is hidden in forward mode, forward is hidden in delete mode
                includeMultiSelectBar.btnDelete.visibility =
                    if (state != BaseChatViewModel.MultiSelectModeState.FORWARD) View.VISIBLE else View.GONE
                includeMultiSelectBar.btnForward.visibility =
                    if (state != BaseChatViewModel.MultiSelectModeState.DELETE) View.VISIBLE else View.GONE
                includeMultiSelectBar.root.visibility = View.VISIBLE
            } else {
                includeMultiSelectBar.root.visibility = View.GONE
                // In group chats, renderGroupBanState decides the bottom bar, so leaving
                // multi-select does not force input visible while a ban state applies.
                if (viewModel.isGroupChat()) {
                    renderGroupBanState(viewModel.groupBanState.value, true)
                } else {
                    clBottomBar.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun closeQuickReplyPicker() {
        quickReplyPicker()?.onPanelClosed()
        // The isInitialized check avoids touching the lateinit manager before the view has set it
        // up. The bottom panel is shown again only when quick reply was the active mode.
        if (::bottomPanelManager.isInitialized && bottomPanelManager.mode == BottomPanelManager.Mode.QUICK_REPLY) {
            keyboardController?.setBottomPanelShown(true)
        }
    }

    override fun onAddEmojiClick(entity: ChatMessageEntity) {
        viewModel.addCustomEmojiFromMessage(entity)
    }

    override fun onCollectClick(entity: ChatMessageEntity) {
        DialogUtils.showConfirmDialog(
            context = requireContext(),
            title = getString(StringResources.add_favorite_confirm),
            onConfirm = { viewModel.collectMessage(entity) },
        )
    }

    override fun onCopyClick(entity: ChatMessageEntity) {
        try {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText(getString(StringResources.copy_text), entity.displayContent)
            clipboard.setPrimaryClip(clip)
            SnackbarToaster.showToast(
                requireContext(),
                getString(StringResources.copy_short_success),
                SnackType.SUCCESS,
            )
        } catch (e: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing, zero or negative "target_msg_id" argument becomes 0L, so the view model only
        // ever receives a positive id or 0.
        val targetMsgId = arguments?.getLong("target_msg_id", 0L)?.takeIf { it > 0L } ?: 0L
        viewModel.initMessagesData(targetMsgId)
    }

    override fun onDeleteClick(entity: ChatMessageEntity) {
        // Ignored while any multi-select mode is already active.
        if (viewModel.multiSelectModeState.value == BaseChatViewModel.MultiSelectModeState.OFF) {
            viewModel.enterMultiSelectMode(BaseChatViewModel.MultiSelectModeState.DELETE, entity)
        }
    }

    override fun onDeleteDepartedMemberMessagesClick(entity: ChatMessageEntity) {
        if (!canStartDepartedCleanup(entity)) return

        val currentViewModel = viewModel
        val groupId = currentViewModel.roomGroupId.toString()
        val targetSendId = entity.sendID
        // The nickname is trimmed, and a blank or null result falls back to the raw send id. For
        // example, "  " shows sendID instead.
        val memberDisplayName =
            entity.senderNickname
                ?.trim()
                ?.ifEmpty { null }
                ?: targetSendId

        // Any earlier dialog is closed first, so mKickMemberDialog tracks at most one dialog.
        closeKickMemberDialog()
        mKickMemberDialog =
            DialogUtils.showConfirmDialog(
                context = requireContext(),
                title = getString(StringResources.msg_option_delete_departed_member_messages),
                subtitle = getString(StringResources.departed_cleanup_confirm_message, memberDisplayName),
                confirmText = getString(StringResources.delete),
                onConfirm =
                    DepartedMemberDeleteAction(
                        targetSendId = targetSendId,
                        fragment = this,
                        groupId = groupId,
                        sourceEntity = entity,
                    ),
                disableBackEventCloseDialog = true,
            )
    }

    /**
     * The player is fully released only here. onDestroyView just stops it, because the same
     * instance outlives view recreation.
     */
    override fun onDestroy() {
        super.onDestroy()
        audioPlayerManager.release()
    }

    override fun onDestroyView() {
        businessBadgeTracker = null
        departedCapabilityRechecked = false
        // The quote id is copied before clearQuoteState() wipes it, so it can be restored when the
        // view is recreated. An empty id leaves any earlier pending value in place.
        if (mQuoteClientMsgId.length > 0) {
            pendingRestoreQuoteId = mQuoteClientMsgId
        }
        invalidateQuoteWork()
        clearQuoteState()
        // The scroll state must be captured before the controller is released below. A null result
        // keeps the previously saved state.
        messageListController?.saveScrollState()?.let { savedMessageScrollState = it }
        keyboardController?.detachInsets()
        keyboardController = null
        quickReplyBackCallback?.remove()
        quickReplyBackCallback = null
        chatWindowInsets?.release()
        chatWindowInsets = null
        mentionController?.detach()
        mentionController = null
        messageListController?.release()
        messageListController = null
        audioPlayerManager.stop()
        if (::bottomPanelManager.isInitialized) {
            bottomPanelManager.release()
        }
        super.onDestroyView()
    }

    override fun onForwardClick(entity: ChatMessageEntity) {
        if (viewModel.multiSelectModeState.value == BaseChatViewModel.MultiSelectModeState.OFF) {
            viewModel.enterMultiSelectMode(BaseChatViewModel.MultiSelectModeState.FORWARD, entity)
        }
    }

    override fun onMentionClick(entity: ChatMessageEntity) {
        // Senders who are not known group members get a GroupUser built from the message. A
        // non-numeric send id yields userId 0.
        mentionController?.insertMention(
            viewModel.getGroupMember(entity.sendID)
                ?: GroupUser(
                    userId = entity.sendID.toLongOrNull() ?: 0L,
                    userName = entity.senderNickname,
                    openImUserId = entity.sendID,
                ),
        )
    }

    override fun onMultipleChoices(entity: ChatMessageEntity) {
        // Ignored while any multi-select mode is already active.
        if (viewModel.multiSelectModeState.value == BaseChatViewModel.MultiSelectModeState.OFF) {
            viewModel.enterMultiSelectMode(BaseChatViewModel.MultiSelectModeState.ALL, entity)
        }
    }

    override fun onMuteClick(entity: ChatMessageEntity) {
        // A send id that does not parse as a Long becomes 0 here.
        val targetId = entity.sendID.toLongOrNull() ?: 0L

        DialogUtils.showConfirmDialog(
            context = requireContext(),
            title = getString(StringResources.group_ban_confirm),
            onConfirm = {
                viewModel.banGroupUser(targetId, needDelete = true)
            },
        )
    }

    companion object {
        // Camera launcher results
        private fun takePictureLauncherResult(
            fragment: BaseChatFragment,
            success: Boolean,
        ) {
            // A failure to take the persistable permission is only logged and does not stop the
            // media from being handled.
            try {
                if (success && fragment.cameraImageUri != null) {
                    fragment
                        .requireContext()
                        .contentResolver
                        .takePersistableUriPermission(
                            fragment.cameraImageUri!!,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION,
                        )
                }
            } catch (exception: Exception) {
                Timber.d("takePictureLauncher error" + exception.message)
            }
            if (success) {
                // The quote is read when the camera result arrives, so a quote chosen before
                // launching the camera is attached to the capture.
                val quoteId = fragment.mQuoteClientMsgId
                val quoteMessage = fragment.mQuoteOpenIMMessage
                fragment.handleSelectedMediaUris(listOf(fragment.cameraImageUri!!), quoteId, quoteMessage)
            }
        }

        private fun takeVideoLauncherResult(
            fragment: BaseChatFragment,
            success: Boolean,
        ) {
            try {
                if (success && fragment.cameraVideoUri != null) {
                    fragment
                        .requireContext()
                        .contentResolver
                        .takePersistableUriPermission(
                            fragment.cameraVideoUri!!,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION,
                        )
                }
            } catch (exception: Exception) {
                Timber.d("takeVideoLauncher error" + exception.message)
            }
            if (success) {
                // The quote is read when the camera result arrives, so a quote chosen before
                // launching the camera is attached to the capture.
                val quoteId = fragment.mQuoteClientMsgId
                val quoteMessage = fragment.mQuoteOpenIMMessage
                fragment.handleSelectedMediaUris(listOf(fragment.cameraVideoUri!!), quoteId, quoteMessage)
            }
        }
    }

    /**
     * Runs when the user confirms, which can be well after the dialog opened. It reads
     * fragment.viewModel at that moment instead of capturing it up front.
     */
    class DepartedMemberDeleteAction(
        private val targetSendId: String,
        private val fragment: BaseChatFragment,
        private val groupId: String,
        private val sourceEntity: ChatMessageEntity,
    ) : Function0<Unit> {
        override fun invoke() {
            val currentViewModel = fragment.viewModel
            // Does nothing if the room's group id no longer matches the one captured when the
            // dialog was shown.
            if (currentViewModel.roomGroupId.toString() != groupId) return
            // A loaded message matches if it has the same sender, or if the source is an
            // unavailable message and the display text is equal. With no match, nothing is
            // removed.
            if (currentViewModel.currentMessagesSnapshot.none {
                    it.sendID == targetSendId ||
                        (sourceEntity.isUnavailableMessage() && it.displayContent == sourceEntity.displayContent)
                }
            ) {
                return
            }
            currentViewModel.removeDepartedMemberMessages(
                sendID = targetSendId,
                fullSnapshotProvider = { fragment.fetchFullMessageSnapshotForDepartedCleanup() },
            )
        }
    }
}
