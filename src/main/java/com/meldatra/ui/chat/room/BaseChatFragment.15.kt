package com.meldatra.ui.chat.room

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import selection.SelectionHelper
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.repository.contract.QuickReplyItem
import com.meldatra.core.utils.AudioPlayerManager
import com.meldatra.sdk.R
import com.meldatra.sdk.databinding.FragmentBaseChatBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.chat.room.controller.MessageListController
import com.meldatra.ui.chat.room.dialog.MessageOptionsDialogFragment
import com.meldatra.ui.chat.room.manager.BottomPanelManager
import com.meldatra.ui.chat.room.manager.ChatKeyboardController
import com.meldatra.ui.chat.room.manager.ImeInsetsHandler
import com.meldatra.ui.chat.room.quickreply.QuickReplyListener
import com.meldatra.ui.common.businessbadge.BusinessBadgeTracker
import com.meldatra.ui.utils.BurnIndicatorHelper
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.PermissionHelper
import com.meldatra.ui.utils.dpToPx
import com.meldatra.ui.utils.navigateSafely
import functionbar.FunctionButtonAdapter
import tags.TagListAdapter
import kotlin.math.ceil
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

// Excerpt of BaseChatFragment. This part covers the pause and resume hooks, the quick-reply
// and kick-member callbacks, and the bottom panel and keyboard setup after the view is created.
// Members used here, declared in other parts:
//   private fun businessBadgeUserIDs(): List<String>
//   fun closeKickMemberDialog()
//   private fun confirmKickPurge(groupId: String, sendId: String)
//   private fun executeOnResumeActions()
//   val kickPurgeCoordinator: KickPurgeCoordinator
//   val showsPeerBusinessBadge: Boolean
//   private fun observeData()
//   private fun quickReplyPicker(): QuickReplyPickerFragment?
//   private fun restorePendingQuote()
//   private fun setupBusinessBadges()
//   private fun setupListeners()
//   private fun setupUI()
//   private fun showQuote(entity: ChatMessageEntity, focusInput: Boolean)
//   private fun updateDeleteEmoteIcon()
//   fun updateFunctionButtons(refresh: Boolean = false)
//   override fun closeQuickReplyPicker()
//   val viewModel: BaseChatViewModel
class BaseChatFragment : BaseFragment<FragmentBaseChatBinding>(),
    MessageOptionsDialogFragment.MessageOptionsListener,
    QuickReplyListener {

    // =========================================================
    // Controllers and Helpers
    // =========================================================
    
    private var messageListController: MessageListController? = null
    private var keyboardController: ChatKeyboardController? = null
    private var permissionHelper: PermissionHelper? = null
    private lateinit var functionButtonAdapter: FunctionButtonAdapter
    private lateinit var bottomPanelManager: BottomPanelManager
    private var chatWindowInsets: ImeInsetsHandler? = null
    private var quickReplyBackCallback: OnBackPressedCallback? = null
    private var businessBadgeTracker: BusinessBadgeTracker? = null
    // Lifecycle flags and pending actions
    var isFirstInit = false
    // On-resume actions deferred while isFirstInit is set
    var pendingOnResumeActions: (() -> Unit)? = null
    // Data State
    var roomName: String? = null

    private var mKickMemberDialog: AlertDialog? = null
    /** Audio player manager */
    private val audioPlayerManager = AudioPlayerManager.getInstance()

    private var showCallButton = false

    lateinit var tagListAdapter: TagListAdapter

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToParent: Boolean
    ): FragmentBaseChatBinding {
        return FragmentBaseChatBinding.inflate(inflater, container, attachToParent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        Timber.d("PERF: ===== onViewCreated START =====")

        // =========================================================
        // Performance Optimization: Set LAYER_TYPE_HARDWARE during initialization
        // =========================================================
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        super.onViewCreated(view, savedInstanceState)
        // The title layout depends on whether the room is a group and whether the peer shows a
        // business badge.
        bindings?.let { applyTitleLayout(it, viewModel.isGroupChat(), showsPeerBusinessBadge) }

        // Keep input disabled until the keyboard controller is ready.
        bindings?.etMessage?.isEnabled = false

        setupBusinessBadges()

        // Delayed initialization after 200 ms
        viewLifecycleOwner.lifecycleScope.launch {
            delay(200)

            // The view can be destroyed or recreated during the 200 ms wait, so the delayed setup
            // runs only while the fragment is attached and still shows the same view it was
            // started for.
            if (!isAdded || view !== this@BaseChatFragment.view) return@launch

            val t0 = System.currentTimeMillis()
            Timber.d("PERF: ===== Delayed init START =====")

            audioPlayerManager.initialize(requireContext())
            Timber.d("PERF: audioPlayerManager.init = ${System.currentTimeMillis() - t0}ms")
            permissionHelper = PermissionHelper(requireActivity(), this)

            setupUI()
            setupListeners()

            // Initialize keyboard controller
            bindings?.let { b ->
                val controller = ChatKeyboardController(
                    rootView = b.root,
                    etMessage = b.etMessage,
                    ivAdd = b.ivAdd,
                    ivSticker = b.ivSticker,
                    ivKeyboard = b.ivKeyboard,
                    activity = requireActivity(),
                    bottomPanelManager = bottomPanelManager,
                    isModeChatRoom = false
                )
                controller.initialize()
                keyboardController = controller
                // Input stays disabled until the controller exists, so typing cannot start before
                // the keyboard and panels are wired.
                b.etMessage.isEnabled = true
                // If the field already holds focus, the IME is shown now, because there was no
                // controller to show it earlier.
                if (b.etMessage.hasFocus()) keyboardController?.showImeInput()
            }

            observeData()
            restorePendingQuote()

            Timber.d("PERF: ===== Delayed init TOTAL = ${System.currentTimeMillis() - t0}ms =====")

            // Switch back to default rendering mode
            view.setLayerType(View.LAYER_TYPE_NONE, null)
        }

        // This runs synchronously, before the delayed block resumes, so the lateinit
        // bottomPanelManager is set by the time ChatKeyboardController receives it.
        bindings?.let { b ->
            bottomPanelManager = BottomPanelManager(
                rootView = b.root,
                bottomRail = b.bottomRail,
                etMessage = b.etMessage,
                clBottomEmoj = b.clEmoji,
                clBottomFunctionBar = b.clBottomFunctionBar,
                resources = resources,
                callback = object : BottomPanelManager.PanelCallback {
                    override fun onModeChanged(mode: BottomPanelManager.Mode) {

                        if (mode == BottomPanelManager.Mode.EMOJI) {
                            updateDeleteEmoteIcon()
                        }
                        // Leaving quick-reply mode for any other mode tells the picker its panel
                        // has closed.
                        if (mode != BottomPanelManager.Mode.QUICK_REPLY) {
                            quickReplyPicker()?.onPanelClosed()
                        }
                        // Back press is intercepted only while the quick-reply panel is shown.
                        // Before the callback is registered below, this safe call does nothing.
                        quickReplyBackCallback?.isEnabled = mode == BottomPanelManager.Mode.QUICK_REPLY
                        keyboardController?.updatePanelVisibility(mode)
                    }
                    override fun onPanelStateChanged(isOpen: Boolean) {
                        messageListController?.updatePanelState(isOpen)
                    }
                    override fun onHeightChanged(scrollBy: Int) {
                        b.recyclerViewMessages.scrollBy(0, scrollBy)
                    }
                    override fun getDefaultPanelHeight(type: Int): Int {
                        return this@BaseChatFragment.dpToPx(type)
                    }
                    override fun getSavedFunctionHeight(): Int? {
                        val itemCount = functionButtonAdapter.itemCount
                        val rows = ceil(itemCount / 4.0).toInt()
                        // Buttons are laid out four per row, each row 48 dp tall plus an 8 dp gap,
                        // with one more 8 dp margin. For example, 9 buttons give 3 rows: 3 × (48 +
                        // 8) + 8 = 176 dp, converted to px piece by piece.
                        return rows * (getDefaultPanelHeight(48) + getDefaultPanelHeight(8)) + getDefaultPanelHeight(8)
                    }
                    override fun getSavedQuickReplyHeight(): Int? {
                        // Before the first layout the root height is 0, so null is returned.
                        // Otherwise the panel takes 63.5% of the root, e.g. 2000 px gives 1270 px.
                        return if (b.root.height > 0) (b.root.height * 0.635f).toInt() else null
                    }
                },
                flQuickReplyPanel = b.flQuickReplyPanel,
            )
            chatWindowInsets = ChatKeyboardController.attachWindowInsets(
                b.root,
                bottomPanelManager,
            )
        }

        // Back press closes the quick-reply panel while the callback is enabled.
        val quickReplyBackCallback = object : OnBackPressedCallback(enabled = false) {
            override fun handleOnBackPressed() {
                closeQuickReplyPicker()
            }
        }
        // Bound to the view lifecycle, so the callback is removed with the view. It starts
        // disabled and onModeChanged toggles it.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, quickReplyBackCallback)
        this.quickReplyBackCallback = quickReplyBackCallback
    }

    override fun onPause() {
        super.onPause()
        audioPlayerManager.pause()
        // The last-read message ID is saved each time the screen leaves the foreground.
        viewModel.updateLastReadMsgId()
        BurnIndicatorHelper.release(activity)
    }

    override fun onResume() {
        super.onResume()
        businessBadgeTracker?.replaceRequests(businessBadgeUserIDs())
        if (!isFirstInit) {
            viewModel.refreshMessagesIfNeeded()
        }

        // During first init the resume work is stored rather than run, and the message refresh
        // above is skipped. Only the latest stored action is kept.
        if (isFirstInit) {
            pendingOnResumeActions = {
                executeOnResumeActions()
            }
        } else {
            executeOnResumeActions()
        }
    }

    override fun quickReplyTargetName(): String? = roomName

    fun setCallButtonVisibility(show: Boolean) {
        // Function buttons are rebuilt only when the visibility actually changes.
        if (showCallButton != show) {
            showCallButton = show
            updateFunctionButtons()
        }
    }

    override fun onRecallClick(message: ChatMessageEntity) {
        viewModel.recallMessage(message)
    }

    override fun onUnmuteClick(message: ChatMessageEntity) {
        // A non-numeric sendID is passed as 0.
        viewModel.banGroupUser(message.sendID.toLongOrNull() ?: 0L, false)
    }

    override fun onRemoveMemberClick(message: ChatMessageEntity) {
        // Any earlier kick dialog is closed first, so mKickMemberDialog refers to a single dialog.
        closeKickMemberDialog()
        // A sendID that is not numeric becomes 0, and 0 is still passed to kickOutGroup.
        val uid = message.sendID.toLongOrNull() ?: 0L
        mKickMemberDialog = DialogUtils.showConfirmDialog(
            context = requireContext(),
            title = getString(R.string.confirm_kick_out_member),
            confirmText = getString(R.string.kick_out_member),
            onConfirm = {
                viewModel.kickOutGroup(uid)
            },
            cancelable = false,
        )
    }

    override fun onRemoveMemberAndDeleteMessagesClick(message: ChatMessageEntity) {
        val groupId = viewModel.roomGroupId.toString()
        val sendId = message.sendID
        // Dispatch on the coordinator's tap action
        when (kickPurgeCoordinator.tap(groupId, sendId)) {
            com.meldatra.core.kickpurge.KickPurgeCoordinator.TapAction.QUERY ->
                kickPurgeCoordinator.query(groupId, sendId)
            com.meldatra.core.kickpurge.KickPurgeCoordinator.TapAction.CONFIRM_RESUBMIT ->
                confirmKickPurge(groupId, sendId)
            // A new kick-and-purge is confirmed only if the permission check passes. Otherwise the
            // tap does nothing.
            com.meldatra.core.kickpurge.KickPurgeCoordinator.TapAction.CONFIRM_NEW -> {
                if (MessageOptionsDialogFragment.canKickPurge(
                        viewModel.businessAccountRepo.isKickPurgeAllowed.value,
                        viewModel.selfRole, viewModel.getMemberRole(sendId), viewModel.getGroupMember(sendId),
                    )) confirmKickPurge(groupId, sendId)
            }
            else -> {}
        }
    }

    override fun onReportClick(message: ChatMessageEntity) {
        val conversationId = viewModel.conversationID
        // Without a conversation ID there is nothing to report against, so no navigation happens.
        if (conversationId.isBlank()) return
        navigateSafely(
            findNavController(),
            BaseChatFragmentDirections.actionBaseChatFragmentToGroupSpotterFragment(
                type = 3,
                conversationID = conversationId,
                clientMsgID = message.clientMsgID,
            ),
        )
    }

    override fun onQuickReplyTextPicked(text: String) {
        val editText = bindings?.etMessage ?: return
        val text1 = editText.text ?: return
        // The picked text replaces the current selection, or is inserted at the cursor when
        // nothing is selected.
        val range = SelectionHelper.resolveRange(text1.length, editText.selectionStart, editText.selectionEnd)
        text1.replace(range.first, range.second, text)
        // The cursor goes to the end of the inserted text, capped at the text length so
        // setSelection stays in bounds.
        editText.setSelection((range.first + text.length).coerceAtMost(text1.length))
        keyboardController?.showImeInput()
    }

    override fun onQuickReplyAttachmentConfirmed(item: QuickReplyItem) {
        viewLifecycleOwner.lifecycleScope.launch {
            // The picker closes only through the callback passed to sendQuickReplyAttachment. The
            // launch is tied to the view lifecycle.
            viewModel.sendQuickReplyAttachment(item) { closeQuickReplyPicker() }
        }
    }

    override fun onQuickReplyAdd() {
        navigateSafely(
            findNavController(),
            BaseChatFragmentDirections.actionBaseChatFragmentToQuickReplyNav(),
        )
    }

    override fun onQuoteClick(message: ChatMessageEntity) {
        Timber.d("onQuoteClick : $message")
        showQuote(message, focusInput = true)

    }

}
