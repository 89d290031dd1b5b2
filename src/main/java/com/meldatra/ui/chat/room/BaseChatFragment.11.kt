package com.meldatra.ui.chat.room

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.meldatra.core.database.entity.MessageSessionEntity
import com.meldatra.core.entity.kotlin.MentionInfo
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.R
import com.meldatra.sdk.databinding.FragmentBaseChatBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.chat.room.adapter.RealtimeMessagesAdapter
import com.meldatra.ui.chat.room.controller.MentionController
import com.meldatra.ui.chat.room.controller.MessageListController
import com.meldatra.ui.chat.room.dialog.MessageOptionsDialogFragment
import com.meldatra.ui.chat.room.input.functionBar.ButtonType
import com.meldatra.ui.chat.room.manager.BottomPanelManager
import com.meldatra.ui.chat.room.quickreply.QuickReplyListener
import com.meldatra.ui.common.businessbadge.BusinessBadgeTracker
import com.meldatra.ui.common.businessbadge.createBusinessBadgeTracker
import com.meldatra.ui.utils.ConversationDisplayName
import com.meldatra.ui.utils.SafeNavUtils
import com.meldatra.ui.utils.extension.hideKeyboard
import emoji.EmojiAdapter
import emoji.StickerPanelAdapter
import functionbar.FunctionButtonAdapter
import io.openim.android.sdk.models.Message
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import ui.chat.span.UserNameSpan
import timber.log.Timber

// Part of BaseChatFragment: the message input text watchers, the emoji and sticker panels,
// the function buttons, the bottom-bar click listeners and the display name of a session.
// Members declared in the other parts of this class that this code uses:
//   val bindings: FragmentBaseChatBinding?
//   private fun audio()
//   fun checkAudioSizeAndSend(audioFile: File, durationSec: Long, quoteMsgClientId: String?, quoteMsg: Message?)
//   private fun closeBottom(isAnimate: Boolean)
//   val audioRecordViewModel: AudioRecordViewModel
//   private val businessBadgeRepository: IBusinessBadgeRepository
//   private val friendCacheService: FriendCacheService
//   private fun handleFunctionButtonClick(buttonType: ButtonType)
//   private fun openRoomDetails()
//   private fun performSendMessage()
//   fun renderRoomTitleBusinessBadge()
//   private fun resetAddButton()
//   fun restoreInputBarAfterAudio(binding: FragmentBaseChatBinding, restoreReply: Boolean)
//   private fun onAddGroupClicked(view: View)
//   private fun onMultiSelectCancelClicked(view: View)
//   private fun onMultiSelectForwardClicked(view: View)
//   private fun onMultiSelectDeleteClicked(view: View)
//   private fun onBanStatusBarClicked(view: View)
//   private fun onAnnouncementClicked(view: View)
//   private fun onAnnouncementDismissClicked(view: View)
//   private fun onReplyCloseClicked(view: View)
//   private fun showCameraOptionsPopup(cameraButtonView: View)
//   private fun showSendButton(show: Boolean)
//   private fun switchEmojiTab(showCustom: Boolean)
//   private fun updateDeleteEmoteIcon()
//   private fun updateFunctionButtons(showForReply: Boolean = false)
//   override fun closeQuickReplyPicker()
//   val viewModel: BaseChatViewModel
class BaseChatFragment : BaseFragment<FragmentBaseChatBinding>(), MessageOptionsDialogFragment.MessageOptionsListener, QuickReplyListener {

    private var messageListController: MessageListController? = null
    private var mentionController: MentionController? = null
    private lateinit var businessBadgeTracker: BusinessBadgeTracker
    private lateinit var chatAdapter: RealtimeMessagesAdapter
    private var mQuoteOpenIMMessage: Message? = null
    private var mQuoteClientMsgId: String? = null
    // Monotonic revision counter for text input, bumped on every edit.
    private var inputRevision: Long = 0L

    // Manager tùng panel (Quick Reply, Function button, Reply Bar)
    private lateinit var bottomPanelManager: BottomPanelManager

    // Adapter cho Emotes và Function buttons
    private lateinit var emojiAdapter: EmojiAdapter
    private lateinit var stickerPanelAdapter: StickerPanelAdapter
    private lateinit var functionButtonAdapter: FunctionButtonAdapter

    // Flags for the quick-reply button and the reply-mode function panel
    private var showQuickReplyButton: Boolean = false
    private var functionPanelForReply: Boolean = false

    private fun sessionDisplayName(session: MessageSessionEntity?): String {
        // A null session shows an empty name.
        if (session == null) return ""
        return ConversationDisplayName.resolveDisplayName(
            conversationType = session.conversationType,
            showName = session.showName,
            friendNickname = friendCacheService.getFriendNickname(session.userID?.toLongOrNull() ?: 0L),
            unknownUserFallback = { getString(R.string.conversation_unknown_user) }
        )
    }

    /**
     * Thiết lập handling text mesage
     */
    private fun setEditTextMessage() {
        bindings?.etMessage?.let { editText ->
            editText.showSoftInputOnFocus = false

            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (s == null) {
                        // A null editable clears both the draft text and its mentions.
                        viewModel.saveDraft(null, null)
                        return
                    }

                    // Mention span cleanup
                    val spans = s.getSpans(0, s.length, UserNameSpan::class.java)
                    spans.forEach { span ->
                        val start = s.getSpanStart(span)
                        val end = s.getSpanEnd(span)
                        // If the text inside a mention span no longer contains its username (the
                        // user edited into the mention), the whole span range is deleted, so a
                        // half-edited mention never stays. The delete re-enters this watcher,
                        // which then sees no broken span.
                        if (!s.subSequence(start, end).toString().contains(span.username)) {
                            s.delete(start, end)
                        }
                    }

                    // Notify Mention detection
                    mentionController?.onEditableChanged(s)

                    // Save draft with mention info
                    val text = s.toString()
                    // Extract mention info from spans
                    val mentionSpans = s.getSpans(0, s.length, UserNameSpan::class.java)
                    // Spans are read again after the cleanup so that mentions deleted above are
                    // not saved into the draft.
                    val mentions = mentionSpans.map { span ->
                        MentionInfo(
                            id = span.rowId,
                            name = span.username,
                            start = s.getSpanStart(span),
                            end = s.getSpanEnd(span),
                            openImUserId = span.openImUserId,
                            wireNickname = span.wireNickname
                        )
                    }
                    // Serialize mentions to JSON if present
                    val mentionsJson = if (mentions.isNotEmpty()) {
                        // If encoding fails, the draft is still saved with its text, just without
                        // mention info.
                        try {
                            Json.encodeToString(mentions)
                        } catch (e: Exception) {
                            Timber.e(e, "Failed to encode mention info")
                            null
                        }
                    } else null
                    viewModel.saveDraft(text, mentionsJson)

                    updateDeleteEmoteIcon()
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Bumped for every change, including programmatic ones and the span deletions
                    // made in afterTextChanged.
                    inputRevision++
                    val cursor = editText.selectionStart.coerceAtLeast(0)
                    mentionController?.onTextChanged(s, cursor)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            })
        }
    }

    /**
     * Setup RecyclerView emotes
     */
    private fun setEmoteRecyclerView() {
        val binding = bindings ?: return

        // 1) Setup Emoji grid (Unicode)
        binding.rvEmotes.apply {
            adapter = emojiAdapter
            // Unicode emoji use a 7-column grid and stickers use 4.
            layoutManager = GridLayoutManager(context, 7)
        }

        // 2) Setup Sticker RecyclerView
        binding.rvCustomEmojis.apply {
            adapter = stickerPanelAdapter
            layoutManager = GridLayoutManager(context, 4)
        }

        // 3) Tabs click listeners
        binding.ivTabUnicode.setOnClickListener {
            switchEmojiTab(showCustom = false)
        }

        binding.ivTabCustom.setOnClickListener {
            switchEmojiTab(showCustom = true)
        }

        // 4) Manage Sticker button
        binding.tvManage.setOnClickListener {
            SafeNavUtils.navigateSafely(
                findNavController(),
                BaseChatFragmentDirections.actionBaseChatFragmentToStickerFragment()
            )
        }

        // 5) Default to Unicode tab
        switchEmojiTab(showCustom = false)
    }

    /**
     * Show/hide the Quick Reply button and update UI accordingly
     */
    private fun setQuickReplyButtonVisibility(show: Boolean) {
        // An unchanged value returns early, so the button list is not rebuilt and the warning is
        // not shown twice.
        if (showQuickReplyButton == show) return

        showQuickReplyButton = show

        // Update function buttons list
        updateFunctionButtons(functionPanelForReply)

        // If hiding and currently in Quick Reply mode, close the panel
        if (!show && this::bottomPanelManager.isInitialized &&
            bottomPanelManager.mode == BottomPanelManager.Mode.QUICK_REPLY
        ) {
            SnackbarToaster.showToast(
                requireContext(),
                getString(R.string.quick_reply_unavailable),
                SnackType.WARNING
            )
            closeQuickReplyPicker()
        }
    }

    private fun setupBusinessBadges() {
        businessBadgeTracker = createBusinessBadgeTracker(
            fragment = this,
            repository = businessBadgeRepository,
            onBadgeChanged = {
                renderRoomTitleBusinessBadge()
                if (this::chatAdapter.isInitialized) {
                    chatAdapter.refreshBusinessBadges()
                }
            }
        )

        if (viewModel.isGroupChat) {
            viewModel.messagesFlow.collectOnStarted(this) {
                // Each emission sends the sender IDs of the whole current list, taken from
                // messagesFlow.value. This runs only for group chats.
                businessBadgeTracker.refreshGroup(viewModel.messagesFlow.value.map { message -> message.userID })
            }
        }
    }

    // ============== UI SETUP ==============

    private fun setupFunctionButtons() {
        functionButtonAdapter = FunctionButtonAdapter { buttonType, view ->
            if (buttonType == ButtonType.CAMERA) {
                // Camera is handled by a popup anchored on the tapped button view; every other
                // button goes to the common handler.
                showCameraOptionsPopup(view)
            } else {
                handleFunctionButtonClick(buttonType)
            }
        }

        bindings?.rvFunctionButtons?.let { rv ->
            rv.layoutManager = GridLayoutManager(rv.context, 4)
            rv.adapter = functionButtonAdapter

            // Setup adaptive span size
            val lm = rv.layoutManager as? GridLayoutManager
            // Four columns. With 3 items each takes 1 span and one cell stays empty. With more
            // than 4, the first row has 4 items and the rest share the 4 columns, e.g. 6 items
            // give spans 1,1,1,1,2,2.
            lm?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    val totalItems = functionButtonAdapter.itemCount

                    return when {
                        totalItems == 3 -> 1 // 3 items each 1/4 width
                        totalItems > 4 -> {
                            if (position < 4) {
                                1 // first row 4 items
                            } else {
                                // second row items span width divided
                                val itemsInSecondRow = totalItems - 4
                                // Integer division, so 7 items give 3 leftover items at 4 / 3 = 1
                                // span each.
                                val spanPerItem = 4 / itemsInSecondRow
                                spanPerItem
                            }
                        }
                        else -> 1
                    }
                }
            }
        }

        // Fills the list in its default, non-reply state.
        updateFunctionButtons()
    }

    /**
     * Set up listeners for UI events
     */
    private fun setupListeners() {
        val binding = bindings ?: return

        binding.layoutBack.setOnClickListener {
            findNavController().navigateUp()
        }

        binding.etMessage.apply {
            // Read once during setup, so a change to the setting takes effect only when the
            // listeners are set up again.
            val sendMessageInEnter = CacheUtils.getBoolean("SETTING_SEND_MESSAGE_BY_ENTER")
            if (sendMessageInEnter) {
                imeOptions = EditorInfo.IME_ACTION_SEND
                // A plain text class with no multi-line flag is single-line, so Enter raises the
                // send action instead of a newline.
                inputType = InputType.TYPE_CLASS_TEXT
                setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        performSendMessage()
                        // Returning true consumes the action; other actions fall through to the
                        // default handling.
                        true
                    } else {
                        false
                    }
                }
            }

            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    val hasContent = !s.isNullOrBlank()

                    // Chỉ update UI when state change
                    val currentlyVisible = bindings?.tvSend?.isVisible
                    // Whitespace-only text counts as empty. The send button is toggled only when
                    // its visibility must change.
                    if (hasContent == currentlyVisible) return

                    showSendButton(hasContent)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }

        binding.clTitle.setOnClickListener {
            openRoomDetails()
        }
        binding.ivGroupDetails.setOnClickListener {
            openRoomDetails()
        }

        binding.ivAddGroup.setOnClickListener {
            onAddGroupClicked(it)
        }

        binding.ivDeleteEmote.setOnClickListener {
            val editable = binding.etMessage.editableText ?: return@setOnClickListener
            val start = binding.etMessage.selectionStart
            // A cursor at 0, no selection (-1) or empty text leaves nothing to delete.
            if (start <= 0 || editable.isEmpty()) return@setOnClickListener

            // Only the text before the cursor matters; the deletion is relative to the cursor, not
            // to the end of the text.
            val textBefore = editable.toString().substring(0, start)
            // codePointBefore treats a surrogate pair as one character, so "a😀" with the cursor at
            // 3 has a charCount of 2 and deletes range 1..3, one code point.
            val lastCharLength = Character.charCount(textBefore.codePointBefore(textBefore.length))

            editable.delete(start - lastCharLength, start)
        }
        // ===== Audio recording listeners =====
        binding.ivMicrophone.setOnClickListener {
            // Bindings are read again at click time instead of using the binding captured at
            // setup.
            val b = bindings ?: return@setOnClickListener
            // 1) Switch input bar to audio mode
            b.includeAudioBar.root.visibility = View.VISIBLE
            // The audio bar replaces the text input and reply bars, then panels close, the
            // keyboard hides and recording starts, in that order.
            b.clBottomBar.visibility = View.GONE
            b.layoutReply.root.visibility = View.GONE

            // 2) Close any open panel & reset +
            resetAddButton()
            closeBottom(true)

            // 3) Hide keyboard
            hideKeyboard(b.etMessage, requireActivity())

            // 4) Start recording
            audio()
        }

        binding.includeAudioBar.ivTrash.setOnClickListener {
            val b = bindings ?: return@setOnClickListener
            // 1) Hide audio bar and cancel recording
            b.includeAudioBar.root.visibility = View.GONE
            // Cancelling brings the reply bar back, while sending audio does not. The UI is
            // restored before the recording is cancelled.
            restoreInputBarAfterAudio(b, restoreReply = true)

            audioRecordViewModel.cancelRecording()
        }

        binding.includeAudioBar.ivSendAudio.setOnClickListener {
            val b = bindings ?: return@setOnClickListener
            // The recording is stopped only while it is active. A null result sends nothing and
            // shows no toast.
            if (audioRecordViewModel.recordingState.value) {
                val result = audioRecordViewModel.stopRecording()
                if (result != null) {
                    val (durationSec, filePath) = result
                    // A missing or zero duration, or a missing file, shows the too-short warning
                    // instead of sending.
                    if (durationSec != null && durationSec > 0 && filePath != null) {
                        // The current quote is passed so the voice message is sent as a reply.
                        checkAudioSizeAndSend(filePath, durationSec.toLong(), mQuoteClientMsgId, mQuoteOpenIMMessage)
                    } else {
                        SnackbarToaster.showToast(requireContext(), getString(R.string.audio_too_short), SnackType.WARNING)
                    }
                }
            }

            // Hide audio bar, show bottom bar
            b.includeAudioBar.root.visibility = View.GONE
            restoreInputBarAfterAudio(b, restoreReply = false)

            messageListController?.setAudioBarVisible(true)
        }

        binding.tvSend.setOnClickListener {
            performSendMessage()
        }

        // ===== Multi-select bar listeners =====
        binding.includeMultiSelectBar.btnCancel.setOnClickListener {
            onMultiSelectCancelClicked(it)
        }

        binding.includeMultiSelectBar.btnForward.setOnClickListener {
            onMultiSelectForwardClicked(it)
        }

        binding.includeMultiSelectBar.btnDelete.setOnClickListener {
            onMultiSelectDeleteClicked(it)
        }

        binding.includeBanStatusBar.root.setOnClickListener {
            onBanStatusBarClicked(it)
        }

        binding.clAnnouncement.setOnClickListener {
            onAnnouncementClicked(it)
        }

        binding.tvAnnouncementDismiss.setOnClickListener {
            onAnnouncementDismissClicked(it)
        }

        // Reply bar listeners
        binding.layoutReply.ivClose.setOnClickListener {
            onReplyCloseClicked(it)
        }
    }

}
