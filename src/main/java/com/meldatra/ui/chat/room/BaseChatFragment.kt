/*
 * Runs the chat room screen. After a 200 ms delay it builds the message list, mention and keyboard
 * controllers, wires the input bar, and collects view model flows while the view is at least
 * STARTED to redraw the title, ban bar, multi-select bar and panels. Quotes tie most of the flow
 * together: showQuote stores the quoted message id and starts a background fetch of its SDK
 * message. Every later send captures quoteRevision, inputRevision or the history-clear revision,
 * so a new quote, a cleared reply or a cleared history makes a stale send drop out. Picked,
 * captured and recorded media go through one ChatMediaSendQueue, and sendPreparedMedia sends
 * prepared files one at a time with a retry dialog. onDestroyView tears the controllers down and
 * keeps the open quote's id so restorePendingQuote can bring it back on the next view.
 */
package com.meldatra.ui.chat.room

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.PopupWindow
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.FileProvider
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import chataction.ChatActionListener
import chatlist.ChatListItem
import com.google.gson.Gson
import com.meldatra.core.cache.FriendCacheService
import com.meldatra.core.call.domain.model.CallConfig
import com.meldatra.core.call.domain.model.CallType
import com.meldatra.core.call.domain.repository.CallRepository
import com.meldatra.core.database.entity.AtUserInfoData
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.database.entity.MessageSessionEntity
import com.meldatra.core.departedcleanup.DepartedCleanupCoordinator
import com.meldatra.core.entity.kotlin.EmojiItem
import com.meldatra.core.entity.kotlin.GroupInfo
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.entity.kotlin.MentionInfo
import com.meldatra.core.entity.kotlin.MultimediaFileCategory
import com.meldatra.core.entity.kotlin.Quote
import com.meldatra.core.entity.kotlin.RequestApplyFriend
import com.meldatra.core.group.GroupSendRestriction
import com.meldatra.core.kickpurge.KickPurgeCoordinator
import com.meldatra.core.repository.contract.GroupExitReason
import com.meldatra.core.repository.contract.IBusinessBadgeRepository
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IConversationServerStateRepository
import com.meldatra.core.repository.contract.QuickReplyItem
import com.meldatra.core.upload.FileProcessor
import com.meldatra.core.utils.AudioPlayerManager
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.FileSizeVerdict
import com.meldatra.core.utils.FileUtils
import com.meldatra.core.utils.FileUtilsKt
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.core.utils.OnlineStatusDisplay
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.core.utils.Utils
import com.meldatra.openim.api.model.CustomEmojiInfo
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.R
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentBaseChatBinding
import com.meldatra.sdk.databinding.PopupCameraOptionsBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiError
import com.meldatra.ui.call.CallActivity
import com.meldatra.ui.chat.friendDetail.FriendDetailViewModel
import com.meldatra.ui.chat.room.BaseChatViewModel.MultiSelectAction
import com.meldatra.ui.chat.room.adapter.RealtimeMessagesAdapter
import com.meldatra.ui.chat.room.controller.MentionController
import com.meldatra.ui.chat.room.controller.MessageListController
import com.meldatra.ui.chat.room.dialog.MessageOptionsDialogFragment
import com.meldatra.ui.chat.room.input.functionBar.ButtonType
import com.meldatra.ui.chat.room.manager.BottomPanelManager
import com.meldatra.ui.chat.room.manager.ChatKeyboardController
import com.meldatra.ui.chat.room.manager.ImeInsetsHandler
import com.meldatra.ui.chat.room.quickreply.QuickReplyListener
import com.meldatra.ui.chat.room.quickreply.QuickReplyPickerFragment
import com.meldatra.ui.common.businessbadge.BusinessBadgeTracker
import com.meldatra.ui.common.businessbadge.InlineBusinessBadge
import com.meldatra.ui.common.businessbadge.createBusinessBadgeTracker
import com.meldatra.ui.memberSelection.MemberSelectionAction
import com.meldatra.ui.user.friendRequestFlowViewModel
import com.meldatra.ui.utils.BurnIndicatorHelper
import com.meldatra.ui.utils.ChatFeature
import com.meldatra.ui.utils.ConversationDisplayName
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.PermissionHelper
import com.meldatra.ui.utils.SafeNavUtils
import com.meldatra.ui.utils.dpToPx
import com.meldatra.ui.utils.extension.handleError
import com.meldatra.ui.utils.extension.hideKeyboard
import com.meldatra.openim.mapper.MessageMapper
import com.meldatra.ui.utils.navigateSafely
import com.meldatra.ui.utils.setStartIcon
import cooldown.CooldownCalculator
import emoji.EmojiAdapter
import emoji.CustomEmojiAdapter
import functionbar.FunctionButton
import functionbar.FunctionButtonAdapter
import io.openim.android.sdk.models.Message
import java.io.File
import java.util.concurrent.CancellationException
import kotlin.math.ceil
import kotlin.text.isNullOrBlank
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import app.chat.util.isMigratedMessage
import app.chat.util.parseGroupInfo
import app.chat.util.toQuote
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import selection.SelectionHelper
import taglist.TagListAdapter
import timber.log.Timber
import ui.chat.span.UserNameSpan

/**
 * Chat communication base Fragment
 */
/**
 * 聊天页 Fragment
 */
/**
 * Chat room screen. It receives message-option and quick-reply callbacks, and binds view model
 * state to the views while the fragment is at least STARTED.
 */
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
open class BaseChatFragment : BaseFragment<FragmentBaseChatBinding>(),
    MessageOptionsDialogFragment.MessageOptionsListener,
    QuickReplyListener {


    /**
     * ViewModel
     */
    val viewModel: BaseChatViewModel by viewModel()

    /**
     * 录音相关
     */
    internal val audioRecordViewModel: AudioRecordViewModel by viewModel()

    /**
     * 好友相关
     */
    private val friendViewModel: FriendDetailViewModel by viewModel()

    /**
     * Used only to build the business badge tracker in setupBusinessBadges.
     */
    private val businessBadgeRepository: IBusinessBadgeRepository by inject()

    /**
     * True until the delayed init in onViewCreated finishes. While it is true, onResume skips
     * refreshMessagesIfNeeded and stores executeOnResumeActions in pendingOnResumeActions instead
     * of running it.
     */
    var isFirstInit: Boolean = true

    /**
     * Asked isBusy before a one-to-one call is started, so a second call is not placed while one
     * is running.
     */
    private val callRepository: CallRepository by inject()

    /**
     * Source of the cached burn-after-reading state and of session rows read in
     * applyBurnSecureFlag.
     */
    internal val conversationRepository: IConversationRepository by inject()

    /**
     * Resolves a one-to-one chat's burn state against the cached one and refreshes it, keyed by
     * conversationID.
     */
    internal val conversationServerStateRepository: IConversationServerStateRepository by inject()

    /**
     * Answers isKicked and isPurgeAllowed for the message options dialog, picks the tap action for
     * remove-and-delete, and runs query and purge.
     */
    internal val kickPurgeCoordinator: KickPurgeCoordinator by inject()

    /**
     * Tells canStartDepartedCleanup whether the group is in the departed state.
     */
    internal val departedCleanupCoordinator: DepartedCleanupCoordinator by inject()

    /**
     * Set in setupFunctionButtons during the delayed init. updateFunctionButtons and the panel
     * height callback read it, so neither may run before setupUI.
     */
    private lateinit var functionButtonAdapter: FunctionButtonAdapter

    /**
     * Null until the delayed init creates it and again after onDestroyView. Every use is a
     * null-safe call, so panel and keyboard requests made outside that window do nothing.
     */
    private var keyboardController: ChatKeyboardController? = null

    /**
     * Created in setupUI and bound to the message field. onDestroyView detaches it and sets it to
     * null; the text watchers call it null-safely.
     */
    private var mentionController: MentionController? = null

    /**
     * The insets handler from ChatKeyboardController.attachWindowInsets; detached in
     * onDestroyView.
     */
    private var chatWindowInsets: ImeInsetsHandler? = null

    /**
     * Owns scrolling and the unread badges of the message list. Set in setupUI and released in
     * onDestroyView after its scroll state is saved.
     */
    internal var messageListController: MessageListController? = null

    /**
     * Created in the delayed init before setupUI and setupListeners. The buttons and listeners
     * that request permissions are wired only after that point.
     */
    private lateinit var permissionHelper: PermissionHelper

    /**
     * Scroll state saved by onDestroyView. The fragment instance outlives its view, so the next
     * MessageListController starts from this position.
     */
    private var savedMessageScrollState: MessageListController.ScrollState? = null

    /**
     * Quote id kept across a view rebuild. onDestroyView sets it when a quote is open, and
     * restorePendingQuote consumes it.
     */
    private var pendingRestoreQuoteId: String? = null

    /**
     * The showForReply flag of the last updateFunctionButtons call. setQuickReplyButtonVisibility
     * rebuilds the same button set with it.
     */
    private var functionPanelForReply: Boolean = false

    /**
     * The quoted message as converted by toQuote in showQuote; quoteToJson holds its JSON.
     */
    internal var quote: Quote? = null

    /**
     * Resume work deferred while isFirstInit is true. The delayed init runs it once and clears it.
     */
    var pendingOnResumeActions: (() -> Unit)? = null

    var departedCapabilityRechecked: Boolean = false

    /**
     * Seq of the quoted message, or 0 when no quote is open.
     */
    private var mQuoteChatID: Long = 0

    /**
     * An empty value means no quote is open. The reply bar, send paths and panel logic test this
     * field for emptiness.
     */
    var mQuoteClientMsgId: String = ""  // 保存引用消息的 clientMsgID

    /**
     * SDK message for the quote. showQuote resets it to null, and its background fetch fills it
     * only if quoteRevision has not moved meanwhile.
     */
    var mQuoteOpenIMMessage: io.openim.android.sdk.models.Message? = null

    /**
     * Mirrors viewModel.isHasAdmin from observeData. checkAudioSizeAndSend passes it to the size
     * check.
     */
    var isHasAdmin: Boolean = false

    /**
     * Lazily built on the fragment's lifecycleScope rather than the view's, so queued work is tied
     * to the fragment. invalidateQuoteWork calls cancelAll on it.
     */
    private val mediaSendQueue by lazy { ChatMediaSendQueue(lifecycleScope) }

    /**
     * Deferred fetch of the quoted SDK message started by showQuote. awaitQuoteSource awaits it
     * only when both the quote id and the revision still match.
     */
    private var quotePreparation: Deferred<Message?>? = null

    /**
     * Incremented on every onTextChanged, including programmatic clears and inserts. A quoted text
     * send compares it to tell whether the input was edited while the quote was being resolved.
     */
    private var inputRevision = 0L

    /**
     * Bumped by each invalidateQuoteWork call. Async quote steps capture it and discard their
     * result if it moved. For example, showQuote captures 4 and the user closes the reply bar,
     * making it 5; the fetch then finishes but does not store its message or hide the newer
     * progress bar.
     */
    internal var quoteRevision = 0L

    /**
     * Returned by quickReplyTargetName for the quick-reply picker.
     */
    internal var roomName: String = ""

    /**
     * JSON of quote written by showQuote; clearQuoteState empties it.
     */
    private var quoteToJson: String = ""

    /**
     * Whether updateFunctionButtons appends the quick-reply button. Changed only through
     * setQuickReplyButtonVisibility.
     */
    private var showQuickReplyButton: Boolean = false

    /**
     * Whether updateFunctionButtons offers the call button outside reply mode. Changed through
     * setCallButtonVisibility.
     */
    private var showCallButton: Boolean = false

    /**
     * The first lambda inserts a tapped member as a mention. The second resolves the shown name
     * from the friend cache and falls back to the name it was given.
     */
    private var tagListAdapter = TagListAdapter(
        { user: GroupUser -> mentionController?.insertMention(user) },
        { name: String, userId: Long -> friendCacheService.getDisplayInfo(userId, name, null).first ?: name }
    )

    // 在光标处插入表情，并把光标移到表情之后
    private val emojiAdapter = EmojiAdapter { emojiItem: EmojiItem ->
        bindings?.let { binding ->
            val editable = binding.etMessage.editableText
            // selectionStart is -1 when the field has no cursor; clamping to 0 makes the emoji go
            // to the start of the text.
            val start = binding.etMessage.selectionStart.coerceAtLeast(0)
            try {
                editable.insert(start, emojiItem.char)
                // The cursor lands right after the inserted emoji. For example, start 5 and a
                // two-char emoji give 7, clamped to the text length.
                val selection = (start + emojiItem.char.length).coerceIn(0, editable.length)
                binding.etMessage.setSelection(selection)
            } catch (e: Exception) {
                Timber.w(e, "emoji insert error")
            }
        }
    }

    /**
     * Sends the tapped sticker by its fileUrl, passing no quote id. quoteResetUi then drops any
     * open quote and cancels its pending work, and the bottom panel closes with animation.
     */
    internal val stickerPanelAdapter = CustomEmojiAdapter { emoji: CustomEmojiInfo ->
        viewModel.sendEmojiMessage(0, emoji.fileUrl)
        quoteResetUi()
        closeBottom(true)
    }

    /**
     * The photo picker returns at most 9 items. isAdded guards results that arrive after the
     * fragment left its host. The quote id and message are read when the result arrives, not when
     * the picker opened.
     */
    private val pickMediaLauncher =
        registerForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(9)) { uris ->
            if (uris.isNotEmpty() && isAdded) {
                lifecycleScope.launch { handleSelectedMediaUris(uris, mQuoteClientMsgId, mQuoteOpenIMMessage, albumSelection = true) }
            }
        }

    /**
     * Reads the uri that launchCameraCapture stored before launching. The uri is cleared whether
     * or not the capture succeeded, so an old uri is never reused.
     */
    private val takePictureLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { success ->
            if (success && isAdded) {
                cameraImageUri?.let { uri ->
                    lifecycleScope.launch { handleSelectedMediaUris(listOf(uri), mQuoteClientMsgId, mQuoteOpenIMMessage) }
                }
            }
            cameraImageUri = null
        }

    /**
     * Same handling as the photo capture, using the uri set by launchVideoCapture.
     */
    private val takeVideoLauncher =
        registerForActivityResult(ActivityResultContracts.CaptureVideo()) { success ->
            if (success && isAdded) {
                cameraVideoUri?.let { uri ->
                    lifecycleScope.launch { handleSelectedMediaUris(listOf(uri), mQuoteClientMsgId, mQuoteOpenIMMessage) }
                }
            }
            cameraVideoUri = null
        }

    /**
     * GetContent yields null when the user backs out; documentSelection tells the upload that the
     * item came from the file chooser.
     */
    private val fileLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null && isAdded) {
                lifecycleScope.launch { handleSelectedMediaUris(listOf(uri), mQuoteClientMsgId, mQuoteOpenIMMessage, documentSelection = true) }
            }
        }

    /**
     * The running quoted text send. While it is active performSendMessage ignores new sends, and
     * invalidateQuoteWork cancels it.
     */
    private var quoteTextJob: Job? = null

    /**
     * The last invalid-chat text shown in a dialog, so the same text is not shown again when
     * collection restarts.
     */
    private var lastShownInvalidChatMessage: String? = null

    private var cameraImageUri: Uri? = null

    private var cameraVideoUri: Uri? = null

    /**
     * Shared player: paused in onPause, stopped in onDestroyView, released in onDestroy, and
     * initialized in the delayed view init.
     */
    private val audioPlayerManager = AudioPlayerManager.getInstance()

    private val friendCacheService: FriendCacheService by inject()

    internal val fileProcessor: FileProcessor by inject()

    override fun inflateBinding(
        inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean
    ): FragmentBaseChatBinding {
        // Inflates the room layout that bindings exposes to the rest of this class.
        return FragmentBaseChatBinding.inflate(inflater, container, attachToRoot)
    }

    /**
     * 根据功能按钮数量调整 RecyclerView 的布局
     */
    private fun adjustRecyclerViewPadding(itemCount: Int) {
        // Both branches stretch the button grid across the parent and clear its padding. They
        // differ only in the column count: 3 columns for exactly three buttons, 4 for any other
        // count. The call installs a new GridLayoutManager on the list.
        bindings?.rvFunctionButtons?.let { recyclerView ->
            val res = resources
            if (itemCount == 3) {
                // 调整ConstraintLayout的宽度
                (recyclerView.layoutParams as? ConstraintLayout.LayoutParams)?.let { layoutParams ->
                    layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT
                    // 0 is ConstraintLayout.LayoutParams.PARENT_ID, so both edges attach to the
                    // parent.
                    layoutParams.startToStart = 0
                    layoutParams.endToEnd = 0
                    recyclerView.layoutParams = layoutParams
                }

                // Three buttons in three columns fill the row. This is the case in reply mode
                // without quick reply: camera, photo, file.
                val gridLayoutManager =
                    androidx.recyclerview.widget.GridLayoutManager(context, 3) // 3列布局
                recyclerView.layoutManager = gridLayoutManager

                recyclerView.setPadding(0, 0, 0, 0)

            } else {
                (recyclerView.layoutParams as? ConstraintLayout.LayoutParams)?.let { layoutParams ->
                    layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT
                    // Same parent anchoring as the three-button branch.
                    layoutParams.startToStart = 0
                    layoutParams.endToEnd = 0
                    recyclerView.layoutParams = layoutParams
                }

                // Any other count uses four columns. For example, six buttons fill one row of four
                // and a second row of two.
                val gridLayoutManager =
                    androidx.recyclerview.widget.GridLayoutManager(context, 4) // 4列布局
                recyclerView.layoutManager = gridLayoutManager

                recyclerView.setPadding(0, 0, 0, 0)

            }
        }
    }

    /**
     * 根据会话的阅后即焚状态设置或清除防截屏标志；单聊时再按服务端状态校正并刷新。
     * 出错时兜底清除。
     */
    private fun applyBurnSecureFlag() {
        // Runs on the view's scope, so leaving the view cancels it.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // With no cached state the coroutine ends here and leaves the window flag as it
                // was.
                val cached = conversationRepository.getBurnAfterReadingState(
                    viewModel.roomSessionId,
                    viewModel.roomGroupId,
                ) ?: return@launch
                // The cached state is applied at once, before any server check, so the window is
                // protected from the first frame it can be.
                if (cached.isEnabled) {
                    BurnIndicatorHelper.enableSecure(activity)
                } else {
                    BurnIndicatorHelper.disableSecure(activity)
                }
                // Group and notification conversations rely on the cached state alone; a group's
                // row is read first, as a one-to-one chat's is below, for the room's title.
                if (viewModel.isGroupChat()) conversationRepository.getMessageSession(0L, viewModel.roomGroupId)
                // Only one-to-one chats continue to the server comparison below.
                if (viewModel.isGroupChat() || viewModel.isNotificationConversation()) return@launch

                val sessionId = viewModel.roomSessionId
                conversationRepository.getMessageSession(sessionId, 0L)
                // Without a conversationID the cached decision stands.
                val conversationID = viewModel.conversationID.takeIf { it.isNotEmpty() } ?: return@launch
                // The window is toggled again only when the server disagrees with the cache. For
                // example, cached off and server on turns protection on; equal states leave the
                // flag untouched.
                val resolved = conversationServerStateRepository.resolveBurnState(conversationID, cached)
                if (resolved.isEnabled != cached.isEnabled) {
                    if (resolved.isEnabled) {
                        BurnIndicatorHelper.enableSecure(activity)
                    } else {
                        BurnIndicatorHelper.disableSecure(activity)
                    }
                }
                // Asks the server-state repository to refresh the burn state for this
                // conversation, passing the cached value.
                conversationServerStateRepository.refreshBurnState(conversationID, cached)
            } catch (e: CancellationException) {
                // Rethrown so cancelling the view scope ends the coroutine instead of reaching the
                // fallback.
                throw e
            } catch (e: Exception) {
                // Any other failure clears the secure flag, so an error leaves screenshots
                // allowed.
                Timber.d(e, "applyBurnSecureFlag failed, fallback to disable")
                BurnIndicatorHelper.disableSecure(activity)
            }
        }
    }

    /**
     * Asks for audio permission and, once it is granted, starts recording into a timestamped .m4a
     * in the cache dir. A denial does nothing, and the audio bar the microphone tap opened stays
     * up until trash or send is pressed.
     */
    private fun audio() {
        permissionHelper.requestPermissions(
            ChatFeature.AUDIO,
            object : PermissionHelper.PermissionCallback {

                override fun onDenied(deniedPermissions: List<String>) {}

                override fun onGranted() {
                    val ctx = safeContext ?: return
                    bindings?.includeAudioBar?.root?.let { root ->
                        if (root.visibility == View.VISIBLE) {
                            val outputFile = File(
                                ctx.cacheDir, "audio_${System.currentTimeMillis()}.m4a"
                            )
                            // When startRecording returns false, the bar is hidden, the input bar
                            // and any reply bar come back, and an error toast is shown.
                            if (!audioRecordViewModel.startRecording(outputFile)) {
                                bindings?.let { binding ->
                                    binding.includeAudioBar.root.visibility = View.GONE
                                    restoreInputBarAfterAudio(binding, true)
                                }
                                safeContext?.let {
                                    SnackbarToaster.showToast(
                                        it, it.getString(StringResources.audio_recording_failed), SnackType.ERROR
                                    )
                                }
                            }
                        }
                    }
                }
            }
        )
    }

    
    private var quotePreviewDialog: Dialog? = null

    private var quotePreviewOwnerId: String? = null

    private var quotePreviewConfirmAction: (() -> Unit)? = null

    private var quotePreviewCancelAction: (() -> Unit)? = null

    private var quotePreviewRequestSeq: Int = 0

    /**
     * The retry dialog currently shown by awaitMediaRetry, if any.
     */
    private var mediaRetryDialog: Dialog? = null

    /**
     * The user's choice for forwarding several messages; forwardTo merges them only for MERGE.
     */
    internal enum class ForwardConfirmResult {
        NONE,
        SINGLE,
        MERGE
    }

    private var atMeExpanded = false  // @我 animation expand state

    /**
     * Set through setGroupInfo and read through getGroupInfo.
     */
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

    private val friendDetailViewModel: FriendDetailViewModel by viewModel()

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
    internal suspend fun awaitMediaRetry(
        initialClearRevision: Long,
        isActive: () -> Boolean
    ): Boolean = coroutineScope {
        // A send that has already lapsed resolves to false without showing anything.
        if (!isActive()) {
            return@coroutineScope false
        }
        // The first of confirm, cancel, a lapsed check or a history clear completes this; later
        // completions are ignored.
        val decision = CompletableDeferred<Boolean>()
        // repeatOnLifecycle reruns the block each time the fragment reaches STARTED and cancels it
        // when it drops below. The dialog is therefore dismissed when the app goes to the
        // background and shown again on return.
        val dialogJob = launch {
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The send may have lapsed while the fragment was stopped; it then resolves false
                // instead of showing a dialog.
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
                    // Keeps the dialog up until the lifecycle leaves STARTED or dialogJob is
                    // cancelled; the finally block dismisses it either way.
                    awaitCancellation()
                } finally {
                    // Clears the field only if it still holds this dialog, so a newer retry dialog
                    // is not forgotten.
                    if (mediaRetryDialog === dialog) {
                        mediaRetryDialog = null
                    }
                    dialog.dismiss()
                }
            }
        }
        // A history clear while waiting answers false, so nothing from the cleared history is
        // sent.
        val clearJob = launch {
            // Suspends until the revision differs from the one the send was queued under.
            viewModel.historyClearRevision.first { it != initialClearRevision }
            decision.complete(false)
        }
        try {
            // True only if the user confirmed and the send is still active at that moment.
            decision.await() && isActive()
        } finally {
            // Cancelling both children lets coroutineScope return; without this it would wait on
            // them indefinitely.
            dialogJob.cancel()
            clearJob.cancel()
        }
    }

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
        // For example, the preparation was started for quote A at revision 3, and the user then
        // quotes B at revision 4. A call for A at revision 3 gets no preparation, and after the
        // check below it returns null.
        val preparationForThisQuote = if (
            id == mQuoteClientMsgId &&
            revision == quoteRevision &&
            quotePreparation != null
        ) {
            quotePreparation
        } else {
            null
        }
        // If invalidateQuoteWork cancelled this preparation, await throws CancellationException,
        // which ends the caller's coroutine.
        val prepared = preparationForThisQuote?.await()
        if (revision != quoteRevision) return null
        // The progress bar stays up while the view model fetches the message.
        bindings?.layoutReply?.quoteProgress?.visibility = View.VISIBLE
        return try {
            // Uses the prepared message when there is one, otherwise the message captured when the
            // send began.
            viewModel.getQuoteOpenIMMessage(id, prepared ?: captured)
        } finally {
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
            // Senders of the loaded list other than the user, in list order; the same sender can
            // appear more than once.
            viewModel.isGroupChat() -> groupSenderIDs(viewModel.messagesFlow.value)
            // A one-to-one chat asks only for the peer; a session without a userID yields an empty
            // list.
            showsPeerBusinessBadge -> listOfNotNull(viewModel.messageSessionInfo.value?.userID)
            else -> emptyList()
        }

    /**
     * Whether a long-pressed group bubble may start departed-member cleanup,
     * decided from the chat type, the own role, the confirmed members, the
     * sender's kick state and the group's departed state.
     */
    private fun canStartDepartedCleanup(msg: ChatMessageEntity): Boolean {
        // The coordinators key groups by the string form of the group id.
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
    internal fun checkAudioSizeAndSend(
        audioFile: File,
        durationSec: Long,
        quoteMsgClientId: String = "",
        quoteMsg: Message? = null,
    ) {
        // The log reports kilobytes by integer division. For example, 2,621,440 bytes is logged as
        // 2560 KB.
        val sizeBytes = audioFile.length()
        val peerType = viewModel.peerUserType.value
        // The verdict depends on the byte size, the audio file type, the admin flag and the peer's
        // user type.
        val verdict = FileUtilsKt.checkFileSize(sizeBytes, FileUtils.FILE_TYPE.AUDIO, isHasAdmin, peerType)
        val gateResult = if (verdict is FileSizeVerdict.Within) "PASS_send" else "BLOCKED_drop"
        val quoteIdLog = quoteMsgClientId.ifEmpty { "none" }
        val quoteObjLog = if (quoteMsg != null) "captured" else "null"
        Timber.tag("BizAcct").i(
            "[AudioSizeCheck] size=%dKB durationSec=%d isHasAdmin=%s peerType=%d " +
                "quoteId=%s quoteObj=%s -> %s",
            sizeBytes / 1024, durationSec, isHasAdmin, peerType,
            quoteIdLog, quoteObjLog, gateResult,
        )
        // Within sends under the quoteRevision current at this moment, and Exceeded shows the size
        // message. Any other verdict drops the recording silently.
        when (verdict) {
            is FileSizeVerdict.Within ->
                sendRecordedAudio(audioFile, durationSec, quoteMsgClientId, quoteMsg, quoteRevision)
            is FileSizeVerdict.Exceeded -> presentFileSizeExceeded(verdict)
            else -> {}
        }
    }

    /**
     * Opens the system content picker for any MIME type once the FILE feature's permissions are
     * granted.
     */
    private fun chooseFile() {
        permissionHelper.request(ChatFeature.FILE, object : PermissionHelper.PermissionCallback2 {
            override fun onGranted() {
                fileLauncher.launch("*/*")
            }
            override fun onDenied(deniedPermissions: List<String>) {}
        })
    }

    /**
     * Opens the photo picker for images and videos; a failure to launch is only logged.
     */
    private fun chooseImage() {
        permissionHelper.request(ChatFeature.FILE, object : PermissionHelper.PermissionCallback2 {
            override fun onGranted() {
                try {
                    pickMediaLauncher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo))
                } catch (e: Exception) {
                    Timber.w(e, "chooseImage launcher error")
                }
            }
            override fun onDenied(deniedPermissions: List<String>) {}
        })
    }

    /**
     * Uses the same image-and-video picker as chooseImage, without the launch guard.
     */
    private fun chooseVideo() {
        permissionHelper.request(ChatFeature.FILE, object : PermissionHelper.PermissionCallback2 {
            override fun onGranted() {
                pickMediaLauncher.launch(
                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)
                )
            }
            override fun onDenied(deniedPermissions: List<String>) {}
        })
    }

    /**
     * Holds one confirm dialog at a time for kick, kick-and-purge and departed cleanup; each
     * opener dismisses the previous one first.
     */
    private var mKickMemberDialog: AlertDialog? = null

    /**
     * Resets the quote fields only. It leaves quoteRevision alone, so callers that must stop
     * pending work call invalidateQuoteWork as well.
     */
    private fun clearQuoteState() {
        mQuoteChatID = 0
        mQuoteClientMsgId = "" // Clear the quote message ID
        mQuoteOpenIMMessage = null // Clear the quote message object
        quoteToJson = ""
    }

    /**
     * Resets every bottom panel through the keyboard controller; nothing happens before the
     * controller exists.
     */
    private fun closeBottom(isAnimate: Boolean = false) {
        keyboardController?.resetBottomPanels(isAnimate)
    }

    internal fun closeKickMemberDialog() {
        mKickMemberDialog?.dismiss()
    }

    /**
     * Closes the bottom panels with animation.
     */
    private fun collapseAddButtonStateIfNeeded() {
        closeBottom(true)
    }

    /**
     * Used when a send restriction starts. It closes the quick reply picker and, without
     * animation, the panels and keyboard, and hides the reply bar. A recording in progress is
     * cancelled and its bar hidden, so no audio is kept from a blocked composer.
     */
    private fun collapseComposerForRestriction(binding: FragmentBaseChatBinding) {
        closeQuickReplyPicker()
        keyboardController?.closePanelsAndKeyboard(false)
        binding.layoutReply.root.visibility = View.GONE
        if (binding.includeAudioBar.root.visibility == View.VISIBLE) {
            binding.includeAudioBar.root.visibility = View.GONE
            audioRecordViewModel.cancelRecording()
        }
    }

    /**
     * Replaces any open confirm dialog; confirming starts the purge for this user in this group.
     */
    private fun confirmKickPurge(groupId: String, userId: String) {
        closeKickMemberDialog()
        mKickMemberDialog = DialogUtils.showCommonDialog(
            context = requireContext(),
            title = getString(StringResources.kick_purge_confirm_title),
            content = getString(StringResources.kick_purge_confirm_message),
            onPositive = { kickPurgeCoordinator.purge(groupId, userId) },
            showContent = true,
        )
    }

    /**
     * True for one-to-one chats only: groups and notification conversations show no peer badge.
     */
    private val showsPeerBusinessBadge: Boolean
        get() = !viewModel.isGroupChat() && !viewModel.isNotificationConversation()

    /**
     * Skips non-message items and the user's own messages. For example, messages from u1, self, u2
     * and u1 yield u1, u2, u1.
     */
    internal fun groupSenderIDs(items: List<ChatListItem>): List<String> =
        items.mapNotNull { (it as? ChatListItem.MessageItem)?.entity?.takeIf { entity -> !entity.isSelfMessage }?.sendID }

    /**
     * The message list listener. Each callback turns a bubble action into navigation, a dialog or
     * a view model call.
     */
    private fun createChatMessageListener(): ChatActionListener {
        return object : ChatActionListener {

            override fun onUserAvatarClick(sUserId: String) {
                Timber.d("onAvatarClick :$sUserId")
                // RoomJoinPolicy picks a destination from the tapped id, the room type and friend
                // and role lookups; each branch navigates and returns.
                when (val action = RoomJoinPolicy.resolveJoinResult(
                    userId             = sUserId,
                    ownerId            = viewModel.ownerId,
                    notifyOnly         = viewModel.isNotificationConversation(),
                    isGroup            = viewModel.isGroupChat(),
                    groupId            = viewModel.roomGroupId,
                    isFriend           = friendViewModel::isFriend,
                    memberRole         = { viewModel.getGroupMember(it)?.role },
                )) {
                    // The policy leaves some taps without any action.
                    RoomAction.Ignore.INSTANCE -> return
                    RoomAction.Self.INSTANCE -> {
                        SafeNavUtils.navigateSafely(
                            findNavController(),
                            BaseChatFragmentDirections.actionBaseChatFragmentToPersonalInfoFragment(),
                        )
                        return
                    }

                    is RoomAction.NotificationProfile -> {
                        // The session row supplies the name and avatar. The add-friend button is
                        // off and both roles are 0.
                        val sessionInfo = viewModel.messageSessionInfo.value
                        SafeNavUtils.navigateSafely(
                            findNavController(),
                            BaseChatFragmentDirections.actionBaseChatFragmentToAddFriendResultFragment(
                                userId = action.userId,
                                groupId = 0L,
                                source = "",
                                isCanAddFriend = false,
                                myRole = 0,
                                targetRole = 0,
                                nickname = sessionInfo?.showName.orEmpty(),
                                faceURL = sessionInfo?.faceURL.orEmpty(),
                            ),
                        )
                        return
                    }

                    is RoomAction.FriendDetail -> {
                        SafeNavUtils.navigateSafely(
                            findNavController(),
                            BaseChatFragmentDirections.actionBaseChatFragmentToBaseOtherUserInfoFragment(action.userId),
                        )
                        return
                    }

                    is RoomAction.GroupAddFriend -> {
                        // Starts a friend-request flow and passes its id on, with a group-avatar
                        // referrer built from the group id.
                        val flowId = friendRequestFlowViewModel().startGroup(action.userId, action.groupId)
                        val addFriendReferrerType =
                            RequestApplyFriend.getTypeContent(
                                RequestApplyFriend.SOURCE_TYPE.Group_Head,
                                action.groupId.toString(),
                            )
                        // When group info is not loaded yet, adding a friend is not offered.
                        val groupInfoItem = viewModel.groupInfo.value
                        SafeNavUtils.navigateSafely(
                            findNavController(),
                            BaseChatFragmentDirections.actionBaseChatFragmentToAddFriendResultFragment(
                                userId = action.userId,
                                groupId = action.groupId,
                                source = addFriendReferrerType,
                                friendRequestFlowId = flowId,
                                isCanAddFriend = groupInfoItem?.groupData?.isCanAddFriend ?: false,
                                myRole = viewModel.selfRole,
                                targetRole = action.targetRole,
                            ),
                        )
                        return
                    }

                    is RoomAction.ProfileOnly -> {
                        // Shows the profile with no group, no referrer and adding turned off.
                        SafeNavUtils.navigateSafely(
                            findNavController(),
                            BaseChatFragmentDirections.actionBaseChatFragmentToAddFriendResultFragment(
                                userId = action.userId,
                                groupId = 0L,
                                source = "",
                                isCanAddFriend = false,
                                myRole = 0,
                                targetRole = 0,
                            ),
                        )
                        return
                    }
                }
            }

            override fun onUserAvatarLongClick(sUserId: String): Boolean {
                if (viewModel.isGroupChat()) {
                    // A non-numeric id opens the tag sheet for 0L. A long press in a one-to-one
                    // chat does nothing but is still reported as consumed.
                    sUserId.toLongOrNull().let { uidNn ->
                        SafeNavUtils.navigateSafely(
                            findNavController(),
                            BaseChatFragmentDirections.actionTagNameBottomSheet(uidNn ?: 0L),
                        )
                    }
                }
                return  true
            }

            /**
             * In a group the dialog receives the user's role and the sender's role and member row;
             * a one-to-one chat uses the dialog's defaults of -1 and null.
             */
            override fun onMessageLongClick(entity: ChatMessageEntity, view: View): Boolean {
                if (viewModel.isGroupChat()) {
                    showMessageOptionsDialog(
                        entity,
                        viewModel.selfRole,
                        viewModel.getMemberRole(entity.sendID),
                        viewModel.getGroupMember(entity.sendID),
                    )
                } else {
                    showMessageOptionsDialog(entity)
                }
                return true
            }

            override fun onMessageRecall(entity: ChatMessageEntity) {
                // Hands the entity to the view model's resendMessage.
                Timber.d("[RESEND] 透過 OpenIM 重送: clientMsgID=${entity.clientMsgID}, contentType=${entity.contentType}")
                viewModel.resendMessage(entity)
            }

            override fun onMessageResend(entity: ChatMessageEntity) {
                Timber.d("Message clicked: type=%d", entity.contentType)
                // 依 contentType 分派點擊動作
                when (entity.contentType) {
                    // A non-numeric ownerId becomes 0L. The detail screen opens at the clicked
                    // message across all categories.
                    102 -> {
                        SafeNavUtils.navigateSafely(
                            findNavController(),
                            BaseChatFragmentDirections.actionBaseChatFragmentToMultimediaFileDetailFragment(
                                ownerId = viewModel.ownerId.toLongOrNull() ?: 0L,
                                category = MultimediaFileCategory.ALL,
                                clickedMessageId = entity.clientMsgID,
                                sessionId = viewModel.roomSessionId,
                                groupId = viewModel.roomGroupId,
                                role = viewModel.selfRole,
                            ),
                        )
                    }

                    // Same detail screen and arguments as the branch above.
                    104, 105 -> {
                        SafeNavUtils.navigateSafely(
                            findNavController(),
                            BaseChatFragmentDirections.actionBaseChatFragmentToMultimediaFileDetailFragment(
                                ownerId = viewModel.ownerId.toLongOrNull() ?: 0L,
                                category = MultimediaFileCategory.ALL,
                                clickedMessageId = entity.clientMsgID,
                                sessionId = viewModel.roomSessionId,
                                groupId = viewModel.roomGroupId,
                                role = viewModel.selfRole,
                            ),
                        )
                    }

                    // Passes the face element's data, or the display content when there is none,
                    // to the EmoDetail screen.
                    115 -> {
                        SafeNavUtils.navigateSafely(
                            findNavController(),
                            BaseChatFragmentDirections.actionBaseChatFragmentToEmoDetailFragment(
                                entity.faceElem?.data ?: entity.displayContent,
                            ),
                        )
                    }

                    107 -> {
                        showMergedMessages(entity)
                    }

                    // The view model resolves the card and reports through cardClickResult, which
                    // handleCardClickResult acts on.
                    108 -> {
                        viewModel.onCardClicked(entity)
                    }

                    110 -> {
                        // Parsed before the dialog opens; the confirmed navigation passes an empty
                        // flow id when the message carries none.
                        val groupInfo = entity.parseGroupInfo()
                        DialogUtils.showConfirmDialog(requireContext(),
                            title = getString(com.meldatra.sdk.StringResources.confirm_join_group_symbol),
                            onPositiveClick = {
                                SafeNavUtils.navigateSafely(findNavController(),
                                BaseChatFragmentDirections.actionBaseChatActivityToGroupProfileFragment(
                                    groupId          = groupInfo.groupId,
                                    requestFlowId    = groupInfo.requestFlowId.orEmpty(),
                                        messageEntity    = entity,
                                    ))
                            },
                        )
                    }

                    1519 -> {
                        // An announcement message whose text was cleared opens nothing.
                        if (!entity.isGroupAnnouncementCleared) {
                            SafeNavUtils.navigateSafely(
                                findNavController(),
                                BaseChatFragmentDirections.actionBaseChatFragmentToUpdateGroupSignFragment(
                                    groupId = viewModel.roomGroupId,
                                    isAdmin = viewModel.isCurrentUserAdmin(),
                                    isOwner = viewModel.isCurrentUserOwner(),
                                ),
                            )
                        }
                    }
                }
            }

            override fun onMessageDelete(entity: ChatMessageEntity) {
                // Hands the entity to the view model's retryCardResolve.
                viewModel.retryCardResolve(entity)
            }

            override fun onMessageCollect(entity: ChatMessageEntity) {
                // 多選模式中切換勾選；不可選的訊息略過
                if (viewModel.multiSelectModeState.value != BaseChatViewModel.MultiSelectModeState.OFF &&
                    entity.isSelectableForDelete
                ) {
                    viewModel.toggleMessageSelection(entity)
                }
            }

            override fun onMessageForward(entity: ChatMessageEntity) {
                // Goes through handleSaveClick, which asks for file permission first.
                handleSaveClick(entity)
            }

            override fun onUrlClick(entity: ChatMessageEntity, url: String) : Boolean{
                SafeNavUtils.navigateSafely(
                    findNavController(),
                    BaseChatFragmentDirections.actionBaseChatFragmentToURLBottomSheetFragment(url),
                )
                return true
            }

            override fun onQuoteClick(entity: ChatMessageEntity) {
                // Tries a scroll within the loaded list first and asks the view model to jump only
                // when that fails.
                Timber.d("onQuoteClick :$entity")

                // 滾動到被引用的原始訊息
                try {
                    val quoteElem = entity.quoteElem

                    if (quoteElem == null) {
                        Timber.w("引用訊息為空")
                        return
                    }

                    val quoteClientMsgID = with(quoteElem) {
                        this.quoteClientMsgID.orEmpty()
                    }

                    if (quoteClientMsgID.isNotEmpty()) {
                        // The quoted message is already loaded, so a plain scroll is enough.
                        if(messageListController?.scrollToLoadedMessage(quoteClientMsgID) == true) {
                            return
                        }
                        val targetQuoteSeq = quoteElem.quoteSeq
                        // The jump request is sent even without a seq; the check below then
                        // withdraws it.
                        viewModel.jumpToMessageByClientMsgID(quoteClientMsgID,targetQuoteSeq)
                        // Without a positive seq the pending jump is cancelled, the list returns
                        // to where it was, and a not-in-range toast is shown.
                        if (targetQuoteSeq == null || targetQuoteSeq <= 0L) {
                            messageListController?.cancelPendingJump()
                            messageListController?.restoreScrollPosition()
                            Utils.toast(getString(StringResources.chat_quoted_message_not_in_range))
                        }
                    } else {
                        Utils.toast("找不到原始訊息")
                    }
                } catch (e: Exception) {
                    Timber.e(e, "解析引用訊息失敗")
                    Utils.toast("無法解析引用訊息")
                }
            }
        }
    }

    // 組織帳號不允許語音通話時顯示錯誤提示
    private fun ensureOrganizationVoiceCallAllowed(): Boolean {
        // Reads the organization switch each time, so a change takes effect on the next tap.
        if (viewModel.businessAccountRepository.isVoiceCallAllowed.value) {
            return true
        }
        // Without a context the call is refused silently.
        val safeContext = this.safeContext ?: return false
        SnackbarToaster.show(
            safeContext,
            errCodeMapper.resolve(safeContext, 20739, "", ErrSource.OPENIM_SDK),
            SnackType.ERROR,
        )
        return false
    }

    private fun expandAddButton() {
        keyboardController?.rotateAddButtonOpen()
    }

    /**
     * Runs on every resume once the first init is done. It marks messages read, clears the new
     * flag, checks deleted messages and, for groups, refreshes group info.
     */
    private fun executeOnResumeActions() {
        viewModel.readAllMessages()
        viewModel.clearConversationNewFlagIfNeeded()
        viewModel.checkDeletedMessages()
        if (viewModel.isGroupChat()) {
            viewModel.updateGroupInfo()
        }
        // The draft is restored without caching it again.
        viewModel.messageSessionInfo.value?.let { info ->
            mentionController?.restoreDraft(info.draftText, info.draftTagName, shouldCache = false)
        }
        // Reapplied on each resume because onPause releases the burn indicator.
        applyBurnSecureFlag()
    }


    /**
     * Set in initializeMessageAdapters during setupUI. Code that can run earlier, such as the
     * badge render callback, checks isInitialized first.
     */
    internal lateinit var chatAdapter: RealtimeMessagesAdapter

    /**
     * Set in setupBusinessBadges and nulled in onDestroyView; readers handle null.
     */
    internal var businessBadgeTracker: BusinessBadgeTracker? = null

    fun handleCardClickResult(result: BaseChatViewModel.CardClickResult) {
        // Without a view the result is dropped.
        val context = bindings?.root?.context ?: return
        when (result) {
            is BaseChatViewModel.CardClickResult.Success -> {
                // A non-numeric id becomes 0L, which then matches neither the user nor a friend
                // and takes the add-friend path.
                val targetUid = result.userID.toLongOrNull() ?: 0L
                when {
                    targetUid == CacheUtils.getUID() -> {
                        SafeNavUtils.navigateSafely(findNavController(), BaseChatFragmentDirections.actionBaseChatFragmentToPersonalInfoFragment())
                    }
                    friendViewModel.isFriend(targetUid) -> {
                        SafeNavUtils.navigateSafely(findNavController(), BaseChatFragmentDirections.actionBaseChatFragmentToBaseOtherUserInfoFragment(targetUid))
                    }
                    else -> {
                        // The referrer type and id follow the room: in a group it is the group
                        // card with the group id, otherwise the session card with the session id.
                        val srcType = if (viewModel.isGroupChat()) RequestApplyFriend.SOURCE_TYPE.Group_Card else RequestApplyFriend.SOURCE_TYPE.Session_Card
                        val srcId = if (viewModel.isGroupChat()) viewModel.roomGroupId.toString() else viewModel.roomSessionId.toString()
                        // The flow id comes from startCard with the card's conversation, seq and
                        // session. Adding is offered only outside groups.
                        SafeNavUtils.navigateSafely(findNavController(), BaseChatFragmentDirections.actionBaseChatFragmentToAddFriendResultFragment(friendRequestFlowViewModel().startCard(targetUid, result.conversationId, result.seq, result.session), targetUid, if (viewModel.isGroupChat()) viewModel.roomGroupId else 0L, RequestApplyFriend.getTypeContent(srcType, srcId), result.virtualId, !viewModel.isGroupChat(), nickname = result.nickname.orEmpty(), faceURL = result.faceURL.orEmpty()))
                    }
                }
            }
            is BaseChatViewModel.CardClickResult.Idle -> SnackbarToaster.showToast(context, context.getString(StringResources.error_user_disabled), SnackType.WARNING)
            is BaseChatViewModel.CardClickResult.VerifyFailed -> SnackbarToaster.showToast(context, context.getString(StringResources.card_verify_failed), SnackType.WARNING)
            is BaseChatViewModel.CardClickResult.LoadFailed -> SnackbarToaster.showToast(context, context.getString(StringResources.card_state_load_failed), SnackType.WARNING)
        }
    }

    /**
     * Reached for CAMERA only from the popup-less path; the grid's click routes CAMERA to the
     * options popup instead.
     */
    private fun handleFunctionButtonClick(buttonType: ButtonType) {
        when (buttonType) {
            ButtonType.CAMERA -> launchCameraCapture()
            ButtonType.PHOTO -> chooseImage()
            ButtonType.VIDEO -> chooseVideo()
            ButtonType.FILE -> chooseFile()
            ButtonType.QUICK_REPLY -> openQuickReplyPicker()
            ButtonType.CALL -> {
                // The organization switch is checked before anything else.
                if (!ensureOrganizationVoiceCallAllowed()) return
                if (viewModel.isGroupChat()) {
                    // A group call is blocked while muted or without the right; the tap is only
                    // logged.
                    if (!viewModel.canVoiceCall.value) {
                        Timber.w("群聊通話入口在禁言/權限不足狀態被點擊，攔截")
                        return
                    }
                    SafeNavUtils.navigateSafely(
                        findNavController(),
                        BaseChatFragmentDirections.actionBaseChatFragmentToMemberSelectionFragment(
                            action = MemberSelectionAction.VOICE_CALL_INVITE,
                            preSelectedUserIds = null,
                            dataSource = "group",
                            groupId = viewModel.roomGroupId,
                        )
                    )
                } else {
                    // In a one-to-one chat the user confirms with the peer's display name in the
                    // title.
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
                                    // The call itself starts from CallPermissionCallback once the
                                    // CALL feature's permissions are granted.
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
                // Opens the user's collection for this room, titled with the session's display
                // name.
                SafeNavUtils.navigateSafely(
                    findNavController(),
                    BaseChatFragmentDirections.actionBaseChatFragmentToMyCollectFragment(
                        chatSessionId = viewModel.roomSessionId,
                        groupId = viewModel.roomGroupId,
                        roomName = sessionDisplayName(viewModel.messageSessionInfo.value)

                    )
                )
            }
            ButtonType.CARD -> {
                // Opens card creation for this session and group.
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
        // The context is captured before the permission prompt; without one nothing happens.
        val context = safeContext ?: return

        permissionHelper.requestPermission(
            ChatFeature.FILE,
            object : PermissionHelper.PermissionCallback2 {
                override fun onAllGranted() {
                    // The save runs off the main thread on the fragment's scope.
                    lifecycleScope.launch(Dispatchers.IO) {
                        executeOnAllGranted(this@BaseChatFragment, message, context)
                    }
                }

                override fun onPermissionDenied(deniedPermissions: List<String>) {
                }
            })
    }

    internal fun handleSelectedMediaUris(
        uris: List<Uri?>,
        quoteMsgClientId: String = "",
        quoteMsg: Message? = null,
        albumSelection: Boolean = false,
        documentSelection: Boolean = false,
    ) {
        // An empty list only shows a toast.
        if (uris.isEmpty()) {
            SnackbarToaster.showToast(requireContext(), "沒有可上傳的有效檔案", SnackType.INFO)
            return
        }

        Timber.d("[FILE_UPLOAD_MGR] 開始處理 ${uris.size} 個檔案")

        val context = requireContext()
        // Both revisions are captured when the media is submitted, not when the queue later runs
        // the upload.
        val revision = quoteRevision
        val historyRevision = viewModel.historyClearRevision.value
        // The first argument tells the queue whether this batch carries a quote.
        mediaSendQueue.submit(quoteMsgClientId.isNotEmpty()) {
            uploadSelectedMedia(quoteMsgClientId, quoteMsg, revision, historyRevision, uris, albumSelection, context, documentSelection)
        }
    }

    private fun initializeMessageAdapters(chatClickListener: ChatActionListener) {
        chatAdapter = RealtimeMessagesAdapter(
            ownerId = viewModel.ownerId,
            listener = chatClickListener,
            messageReadListener = { msg ->
                // Mark as read only when the list is still at the bottom.
                if (messageListController?.isAtBottom() == true) {
                    viewModel.markMessagesAsRead(msg)
                }
            },
            resolveName = { userId ->
                viewModel.groupMembersMap.value[userId]?.let {
                    // The group nickname wins when non-empty, then the user's nickname; an unknown
                    // id yields an empty string.
                    it.groupMemberName?.takeIf { name -> name.isNotEmpty() } ?: it.userNickName
                }.orEmpty()
            }

        ).also {
            // A sender shows a badge only when the tracker currently marks it visible.
            it.businessBadgeLookup = { sendId -> businessBadgeTracker?.isVisible(sendId) == true }
            it.setOnMultiSelectChanged { enabled -> viewModel.updateMultiSelectMode(enabled) }
            it.setSelectionCallback { message, _ -> viewModel.toggleMessageSelection(message) }
        }

        // The mention candidate list is a vertical list.
        bindings?.recyclerTag?.apply {
            adapter = tagListAdapter
            layoutManager = LinearLayoutManager(requireContext())
        }
    }

    /**
     * Bumps the revision first, so code resuming from the cancelled work sees the mismatch. It
     * then cancels the quoted text send, the media queue and the quote fetch, and hides the quote
     * progress bar.
     */
    private fun invalidateQuoteWork() {
        quoteRevision++
        quoteTextJob?.cancel()
        quoteTextJob = null
        mediaSendQueue.cancelAll()
        quotePreparation?.cancel()
        quotePreparation = null
        bindings?.layoutReply?.quoteProgress?.isVisible = false
    }

    /**
     * The photo is written to a timestamped jpg in the cache dir through a content uri. The uri is
     * stored so the launcher callback can read it.
     */
    private fun launchCameraCapture() {
        permissionHelper.requestPermission(
            ChatFeature.PHOTO,
            object : PermissionHelper.PermissionCallback2 {
                override fun onAllGranted() {
                    val context = safeContext ?: return
                    val photoFile = File(context.cacheDir, "camera_${System.currentTimeMillis()}.jpg")
                    // The authority has to match the FileProvider declared in the app manifest, or
                    // getUriForFile throws.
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

    private fun launchCameraWithVideoOption() {
        launchCameraCapture()
    }

    /**
     * Same as the photo capture but records into a timestamped mp4.
     */
    private fun launchVideoCapture() {
        permissionHelper.requestPermission(
            ChatFeature.PHOTO,
            object : PermissionHelper.PermissionCallback2 {
                override fun onAllGranted() {
                    val context = safeContext ?: return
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

    /**
     * Collected for as long as the view exists, not only while STARTED; each event goes through
     * EmojiEventCollector.
     */
    private fun observeAddCustomEmojiEvents() {
        val addCustomEmojiEvents = viewModel.addCustomEmojiEvents
        viewLifecycleOwner.lifecycleScope.launch {
            addCustomEmojiEvents.collect { event ->
                EmojiEventCollector(this@BaseChatFragment).emit(event)
            }
        }
    }

    /**
     * Each status goes to GroupStatusCollector while the view is STARTED.
     */
    private fun observeAddGroupStatus() {
        val addGroupStatus = viewModel.addGroupStatus
        val owner = viewLifecycleOwner
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                addGroupStatus.collect { status ->
                    GroupStatusCollector(this@BaseChatFragment).emit(status)
                }
            }
        }
    }

    /**
     * Each state goes to AnnouncementStateCollector while the view is STARTED.
     */
    private fun observeAnnouncementState() {
        val announcementState = viewModel.announcementState
        val owner = viewLifecycleOwner
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                announcementState.collect { state ->
                    AnnouncementStateCollector(this@BaseChatFragment).emit(state)
                }
            }
        }
    }

    /**
     * 观察音频录制状态
     */
    @SuppressLint("DefaultLocale")
    private fun observeAudioRecord() {
        // 监听录制时长变化
        viewLifecycleOwner.lifecycleScope.launch {
            // Updates the elapsed-time label of the audio bar.
            collectAudioElapsed(audioRecordViewModel.duration)
        }

        // 监听录音一分钟事件
        viewLifecycleOwner.lifecycleScope.launch {
            // Handles the one-minute event, which ends and sends the recording.
            collectAudioRecordState(audioRecordViewModel.audioRecordOneMinuteEvent)
        }
    }

    /**
     * 观察导航返回参数（@提醒群成员回传）
     * 使用 SavedStateHandle 接收结果
     */
    private fun observeBackStackEntry() {
        // 归因：Navigation SavedStateHandle 结果回传
        // 接收 @群成员子页返回的选择结果
        findNavController().currentBackStackEntry?.savedStateHandle?.let { savedStateHandle ->
            savedStateHandle.getLiveData<Long>("TAG_RESULT")
                ?.observe(viewLifecycleOwner) { userId ->
                    mentionController?.let { controller ->
                        // 从群成员中找到对应的成员信息，找不到时用 userId 作为昵称
                        val groupMember = viewModel.getGroupMember(userId.toString())
                            ?: GroupUser(userId = userId, userNickName = userId.toString())

                        // 调用 MentionController 插入 @ 实体
                        controller.insertMention(groupMember)
                    }
                }
        }

        // A card picked on the card screen comes back under CARD_USER_ID and is sent once.
        findNavController().currentBackStackEntry?.savedStateHandle?.let { savedStateHandle ->
            val cardSender = CardMessageSender(savedStateHandle, this@BaseChatFragment)
            // Each returned card id is passed to CardMessageSender.
            savedStateHandle.getLiveData<String>("CARD_USER_ID")
                ?.observe(viewLifecycleOwner) { cardSender(it) }
        }

        // Observe quick reply reopen flag
        findNavController().currentBackStackEntry?.savedStateHandle?.let { savedStateHandle ->
            savedStateHandle.getLiveData<Boolean>("quick_reply_reopen_picker")
                ?.observe(viewLifecycleOwner) { shouldReopen ->
                    if (shouldReopen) {
                        // We just clear it here.
                        savedStateHandle.remove<Boolean>("quick_reply_reopen_picker")
                    }
                }
        }
    }

    // ==================== 封禁状态监听 ====================

    /**
     * 监听封禁状态
     */
    private fun observeBanStatus() {
        // Each ban result goes to BanStatusCollector.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.banStatus.collect { result ->
                    BanStatusCollector(this@BaseChatFragment).emit(result)
                }
            }
        }
    }

    private fun observeBurnAfterReadingState() {
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
            }
        }
    }

    private fun observeCollectStatus() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection of the collect (favorite) status is delegated to collectStatusCollect.
            collectStatusCollect(viewModel.collectStatus, this@BaseChatFragment)
        }
    }

    private fun observeCustomEmojiData() {
        // Each list of custom emojis goes to CustomEmojiListCollector.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.customEmojis.collect { entities ->
                    CustomEmojiListCollector(this@BaseChatFragment).emit(entities)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The load-done signal goes to CustomEmojiVisibilityCollector.
                viewModel.customEmojisLoadDone.collect {
                    CustomEmojiVisibilityCollector(this@BaseChatFragment).emit(it)
                }
            }
        }
    }

    /**
     * Starts every room observer. Each launch is tied to the view's scope, and most re-collect
     * when the view returns to STARTED.
     */
    private fun observeData() {

        // Starts from the revision current when observing begins, so only later clears pass the
        // check below.
        var lastHistoryClearRevision = viewModel.historyClearRevision.value
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.historyClearRevision.collect { revision ->
                    if (revision == lastHistoryClearRevision) {
                        return@collect
                    }
                    lastHistoryClearRevision = revision
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Send errors go to SendErrorEmitter.
                viewModel.sendErrorEvent.collect(SendErrorEmitter(this@BaseChatFragment))
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Network send errors and recall errors share one UiErrorEmitter.
                merge(viewModel.sendNetworkErrorEvent, viewModel.recallError)
                    .collect(UiErrorEmitter(this@BaseChatFragment))
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Card taps reported by the view model are acted on only while the view is
                // STARTED.
                viewModel.cardClickResult.collect { result ->
                    handleCardClickResult(result)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A removed private conversation is handled by RoomClosedCollector.
                viewModel.privateConversationRemoved.collect { removed ->
                    RoomClosedCollector(this@BaseChatFragment).emit(removed)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.confirmedRosterVersion.collect {  }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Roster changes are handled by collectConfirmedRosterVersionOnStarted.
            collectConfirmedRosterVersionOnStarted(this@BaseChatFragment, viewModel.confirmedRosterVersion, this@BaseChatFragment)
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                departedCleanupCoordinator.cleanupEvents().collect { cleanupEvent ->
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A retired room session goes to ChatStateCollector.
                viewModel.roomSessionRetired.collect { retired ->
                    ChatStateCollector(this@BaseChatFragment).emit(retired)
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Room events go to ChatEventCollector.
                viewModel.chatRoomEvent.collect { event ->
                    ChatEventCollector(this@BaseChatFragment).emit(event)
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.getTotalUnreadCount.collect { count ->
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.showEmptyState.collect { isEmptyState ->
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Keeps the admin flag used by the audio size check current.
                viewModel.isHasAdmin.collect { hasAdmin ->
                    isHasAdmin = hasAdmin
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // Call is always offered: its tap checks the organisation's switch and, in a group, canVoiceCall.
            observeCallButton(flowOf(VideoButton(true)))
        }
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Quick-reply availability goes to QuickReplyVisibilityEmitter.
                viewModel.quickReplyEntryVisible.collect { visible ->
                    QuickReplyVisibilityEmitter(this@BaseChatFragment).emit(visible)
                }
            }
        }
        
        // 初始化新的状态监听
        observeMessageSessionInfo()
        // Every call below starts its own collection; most of them do nothing outside group chats
        // or while the view is stopped.
        observeGroupBanState()
        observeGroupInvalidation()
        observeAnnouncementState()
        observeCollectStatus()
        observeAddCustomEmojiEvents()
        observeDeleteStatus()
        // 启用封禁状态监听
        observeBanStatus()
        
        observeGroupMemberStatus()
        observeKickOutGroupStatus()
        
        // 新功能状态监听
        observeUploadErrors()
        observeMultiSelectState()
        
        // 音频录制状态监听
        observeAudioRecord()
        
        observeAddGroupStatus()
        
        // 表情数据监听
        observeEmojiData()
        observeCustomEmojiData()
        observeInvalidChatMessage()
        observeBurnAfterReadingState()
        
        // SavedStateHandle观察
        observeBackStackEntry()
    }

    private fun observeDeleteStatus() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Only failures are visible: a failed delete shows the cause's message as a toast.
            viewModel.deleteStatus.collect { result ->
                when (result) {
                    is DataResult.SuccessResult<*> -> {
                        // 删除成功
                    }
                    is DataResult.ErrorResult -> {
                        // 删除失败
                        result.uiError?.cause?.message?.let { DialogUtils.showToast(requireContext(), it) }
                    }
                    is DataResult.Loading -> {
                        // 显示加载状态
                    }
                    is DataResult.Idle -> Unit
                }
            }
        }
    }


    /**
     * Assigned synchronously in onViewCreated. Code that can run before that checks isInitialized.
     */
    private lateinit var bottomPanelManager: BottomPanelManager

    /**
     * The emoji list is built on the IO dispatcher and submitted on the main thread; a failure
     * leaves the grid empty and is only logged.
     */
    private fun observeEmojiData() {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val list = withContext(Dispatchers.IO) {
                    loadEmojiData(requireContext())
                }
                emojiAdapter.submitList(list)
            } catch (e: Exception) {
                Timber.d(e, "Failed to load emoji data")
            }
        }
    }

    private fun observeGroupBanState() {
        // One-to-one chats have no group ban state to watch.
        if (!viewModel.isGroupChat()) return
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is delegated to GroupBanStateStarter with the ban state flow.
            GroupBanStateStarter(this@BaseChatFragment, viewModel.groupBanState).start()
        }
    }

    private fun observeGroupInvalidation() {
        // The owner dissolving the group, or removing the user, closes the open room with its own words.
        if (!viewModel.isGroupChat()) return
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // DISMISSED closes the room as dismissed; any other exit reason closes it as a
                // removal.
                viewModel.groupListRepository.observeGroupInvalidation(viewModel.roomGroupId.toString())
                    .map { if (it == GroupExitReason.DISMISSED) BaseChatViewModel.ExitEvent.GroupDismissed else BaseChatViewModel.ExitEvent.RemovedFromGroup }
                    .collect(RoomCloseCollector(viewModel))
            }
        }
    }

    private fun observeGroupMemberStatus() {
        val groupMembersMap = viewModel.groupMembersMap
        viewLifecycleOwner.lifecycleScope.launch {
            // Member changes are handled by GroupMemberStatusStarter.
            GroupMemberStatusStarter(this@BaseChatFragment, groupMembersMap).start()
        }
    }

    private fun observeInvalidChatMessage() {
        val invalidChatMessage = viewModel.invalidChatMessage
        viewLifecycleOwner.lifecycleScope.launch {
            collectInvalidChatMessageLatest(this@BaseChatFragment, invalidChatMessage, this@BaseChatFragment)
        }
    }

    /**
     * A blank value resets the memory, so the same text can show again later. For example, A then
     * blank then A shows two dialogs, while a restart that re-delivers A shows none.
     */
    private suspend fun collectInvalidChatMessageLatest(
        owner: LifecycleOwner,
        invalidChatMessage: StateFlow<String>,
        fragment: BaseChatFragment
    ) {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            invalidChatMessage.collectLatest { message ->
                if (message.isNullOrBlank()) {
                    lastShownInvalidChatMessage = null
                    return@collectLatest
                }
                if (message == lastShownInvalidChatMessage) return@collectLatest
                lastShownInvalidChatMessage = message
                AlertDialog.Builder(fragment.requireActivity())
                    .setTitle(com.meldatra.sdk.R.string.hint)
                    .setMessage(message)
                    .setPositiveButton(com.meldatra.sdk.R.string.ok) { dialog, _ -> dialog.dismiss() }
                    .show()
            }
        }
    }

    private fun observeKickOutGroupStatus() {
        val kickOutGroupStatus = viewModel.kickOutGroupStatus
        viewLifecycleOwner.lifecycleScope.launch {
            collectKickOutOnStarted(this@BaseChatFragment, kickOutGroupStatus, this@BaseChatFragment)
        }
    }

    private suspend fun collectKickOutOnStarted(
        owner: LifecycleOwner,
        kickOutGroupStatus: Flow<DataResult<*>>,
        fragment: BaseChatFragment
    ) {
        // Collection pauses below STARTED, so a result emitted while stopped is handled when the
        // view starts again, if the flow delivers it.
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            kickOutGroupStatus.collect {
                // The DataResult is not inspected: in a group chat any kick result finishes the
                // host activity.
                if (fragment.viewModel.isGroupChat() == true) {
                    // In a group any kick result finishes the host activity.
                    fragment.requireActivity().finish()
                }
            }
        }
    }

    /**
     * Session info is collected twice: one collector shows the room name, the other lets the
     * view model check group membership for each session.
     */
    private fun observeMessageSessionInfo() {
        // Session info feeds the title, the membership check, the online status and the
        // join-request badge.
        val messageSessionInfo = viewModel.messageSessionInfo
        viewLifecycleOwner.lifecycleScope.launch {
            collectSessionInfoLatest(this@BaseChatFragment, messageSessionInfo, this@BaseChatFragment)
        }
        val messageSessionInfo2 = viewModel.messageSessionInfo
        viewLifecycleOwner.lifecycleScope.launch {
            MessageSessionInfoLifecycleCollector(this@BaseChatFragment, messageSessionInfo2, this@BaseChatFragment).run()
        }
        val friendOnlineStatus = viewModel.friendOnlineStatus
        viewLifecycleOwner.lifecycleScope.launch {
            collectFriendOnlineOnStarted(this@BaseChatFragment, friendOnlineStatus, this@BaseChatFragment)
        }
        // The friend lookup runs once when observing starts, and only for a positive session id
        // with a numeric userID.
        if (viewModel.roomSessionId > 0) viewModel.messageSessionInfo.value?.userID?.toLongOrNull()?.also { viewModel.getFriendInfo(it) }
        val groupApplyCount = viewModel.groupApplyCount
        viewLifecycleOwner.lifecycleScope.launch {
            collectGroupApplyCountOnStarted(this@BaseChatFragment, groupApplyCount, this@BaseChatFragment)
        }
    }

    private suspend fun collectSessionInfoLatest(
        owner: LifecycleOwner,
        sessionInfoFlow: Flow<MessageSessionEntity?>,
        fragment: BaseChatFragment
    ) {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // collectLatest drops work for a session row that was superseded by a newer one.
            sessionInfoFlow.collectLatest { sessionInfo ->
                sessionInfo?.let {
                    fragment.bindings?.tvRoomName?.text = fragment.sessionDisplayName(it)
                    fragment.renderRoomTitleBusinessBadge()
                    fragment.initProductCategoryViews(sessionInfo)
                    fragment.setMenuIconVisibility(sessionInfo)
                    // A negative limit becomes null, which removes every input filter.
                    fragment.updateTextCount(
                        sessionInfo.maxAllowedWordsPerResponse.takeIf { count -> count >= 0 }
                    )
                    fragment.viewModel.setHotelInfo(sessionInfo.hotelInfo)
                    // Runs once per session row: it ends by setting showTranslation to true and
                    // saving. With translateMenuTargetLanguage returning an empty string,
                    // translateOn true makes neither branch match, while translateOn false turns
                    // list translation off. Either way the row is then saved.
                    if (sessionInfo.showTranslation != true) {
                        val translateLang = fragment.translateMenuTargetLanguage()
                        fragment.chatAdapter.translateLanguage = translateLang
                        if (sessionInfo.translateOn == true && translateLang.isNotBlank()) {
                            fragment.viewModel.setMessageListTranslationEnabled(true)
                            sessionInfo.translateOn = false
                            fragment.viewModel.setTranslateOn(sessionInfo)
                        } else if (sessionInfo.translateOn == false){
                            fragment.viewModel.setMessageListTranslationEnabled(translateLang.isNotBlank())
                        }
                        sessionInfo.showTranslation = true
                        fragment.viewModel.setTranslateOn(sessionInfo)
                    }
                }
            }
        }
    }

    private suspend fun collectFriendOnlineOnStarted(
        owner: LifecycleOwner,
        friendOnlineStatus: StateFlow<OnlineStatusDisplay?>,
        fragment: BaseChatFragment
    ) {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // Each online status is drawn onto the title bindings.
            friendOnlineStatus.collect { status ->
                fragment.bindings?.applyOnlineStatus(status)
            }
        }
    }

    private suspend fun collectGroupApplyCountOnStarted(
        owner: LifecycleOwner,
        groupApplyCount: Flow<Int>,
        fragment: BaseChatFragment
    ) {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            // The join-request badge shows only for a count above 0.
            groupApplyCount.collect { count ->
                fragment.bindings?.tvBadge?.isVisible = count > 0
            }
        }
    }

    private fun observeMultiSelectState() {
        // 监听多选模式状态变化
        viewLifecycleOwner.lifecycleScope.launch {
            // Mode changes are handled by collectMultiSelectModesOnStarted.
            collectMultiSelectModesOnStarted(viewModel.multiSelectModeState)
        }

        // 监听选中消息ID列表变化
        viewLifecycleOwner.lifecycleScope.launch {
            // The set of selected ids is turned into a list before collection.
            collectSelectionListsOnStarted(viewModel.selectedMessageIds.map { it.toList() })
        }

        // 监听选中数量变化
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The selected count feeds updateSelectionTitle.
                collectSelectionTitles(viewModel.selectedCount)
            }
        }

        // 监听多选操作事件
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Action availability feeds observeMultiSelectStateFlow.
                observeMultiSelectStateFlow(viewModel.multiSelectActions, this@BaseChatFragment)
            }
        }
    }

    private fun observeUploadErrors() {
        val uploadError = viewModel.uploadError
        viewLifecycleOwner.lifecycleScope.launch {
            // Upload errors are only logged here.
            uploadError.collect { error ->
                Timber.w("Upload error: %s", error)
            }
        }
    }

    /**
     * 点击表情按钮
     */
    private fun onClickEmoji() {
        // Shows the emoji panel through the keyboard controller; before the controller exists
        // nothing happens.
        keyboardController?.showEmojiPanel()
    }

    /**
     * 点击功能面板切换按钮
     */
    private fun onClickFunction() {
        // Shows the function panel through the keyboard controller.
        keyboardController?.showFunctionPanel()
    }

    /**
     * Switches the bottom area to the given mode, the keyboard by default.
     */
    private fun onClickInput(mode: BottomPanelManager.Mode = BottomPanelManager.Mode.IME) {
        keyboardController?.switchInputMode(mode)
    }

    /**
     * 点击快捷回复
     */
    internal fun openQuickReplyPicker() {
        // Before the panel manager exists there is nowhere to show the picker.
        if (!::bottomPanelManager.isInitialized) {
            return
        }
        // An open picker is left alone, so no second picker fragment is added.
        if (bottomPanelManager.mode == BottomPanelManager.Mode.QUICK_REPLY) {
            return
        }
        // The tag matches TAG_QUICK_REPLY, which is how quickReplyPicker finds this fragment
        // again.
        bindings?.flQuickReplyPanel?.let { container ->
            childFragmentManager.beginTransaction()
                .replace(container.id, QuickReplyPickerFragment(), "QuickReplyPickerFragment")
                .commit()
            keyboardController?.showQuickReply()
        }
    }

    private fun openRoomDetails() {
        // Notification conversations have no details screen.
        if (viewModel.isNotificationConversation()) return
        if (viewModel.isGroupChat() == true) {
            SafeNavUtils.navigateSafely(
                navController = findNavController(),
                direction = BaseChatFragmentDirections.actionBaseChatFragmentToGroupDetailFragment(
                    viewModel.roomGroupId, viewModel.isGuestChannel()
                )
            )
        } else {
            // A one-to-one chat passes the session id, display name, avatar and numeric user id,
            // using 0L when the id is missing or not a number.
            SafeNavUtils.navigateSafely(
                navController = findNavController(),
                direction = BaseChatFragmentDirections.actionBaseChatFragmentToFriendDetailFragment(
                    chatSessionId = viewModel.roomSessionId,
                    userName = sessionDisplayName(viewModel.messageSessionInfo.value),
                    userAvatar = viewModel.messageSessionInfo.value?.faceURL ?: "",
                    userId = viewModel.messageSessionInfo.value?.userID?.toLongOrNull() ?: 0L

                )
            )
        }
    }

    internal fun performSendMessage() {
        // A quoted send still resolving its quote blocks a second send.
        if (quoteTextJob?.isActive == true) return
        // A send for a room session that is no longer current is dropped.
        if (!viewModel.isRoomSessionCurrent()) return
        val binding = bindings ?: return
        val plain = binding.etMessage.text.toString()
        // An empty field sends nothing; whitespace-only text still passes this check.
        if (plain.isEmpty()) return

        // Mention spans in text order, so the id list, the replaced ranges and the info list line up.
        val editable = binding.etMessage.text
        // Sorting by start position keeps the id list, the replacements and the info list in the
        // same order.
        val mentionSpans = (editable?.getSpans(0, editable.length, UserNameSpan::class.java) ?: emptyArray())
            .sortedBy { editable?.getSpanStart(it) }
        // A span without an SDK user id falls back to its row id as text.
        val atUserIds = mentionSpans.map { span -> span.openIMUserID.ifEmpty { span.rowId.toString() } }

        // Replace each mention with "@id ", last span first so earlier ranges stay valid.
        var processedContent = plain
        // Replacing from the last span backwards keeps earlier offsets valid. For example, "hi
        // @Ann ok" with a span over 3..7 and id u9 becomes "hi @u9  ok".
        for (span in mentionSpans.reversed()) {
            val spanStart = editable!!.getSpanStart(span)
            val spanEnd = editable.getSpanEnd(span)
            // A span whose range no longer fits the text is left as typed.
            if (spanStart >= 0 && spanEnd <= processedContent.length) {
                val atId = span.openIMUserID.ifEmpty { span.rowId.toString() }
                processedContent = processedContent.replaceRange(spanStart, spanEnd, "@$atId ")
            }
        }

        val atUserInfoList = mentionSpans.map { span ->
            AtUserInfoData(span.openIMUserID.ifEmpty { span.rowId.toString() }, span.wireNickname)
        }

        // With a quote open, the send waits for the quoted message and runs as quoteTextJob.
        if (mQuoteClientMsgId.isNotEmpty()) {
            val reqRevision = quoteRevision
            val reqInputRevision = inputRevision
            val reqQuoteId = mQuoteClientMsgId
            val capturedQuoteMessage = mQuoteOpenIMMessage

            // The send goes ahead only if no new quote, no edit, no new view and no text change
            // happened since it began.
            fun isSendStillCurrent(): Boolean =
                reqRevision == quoteRevision &&
                    reqInputRevision == inputRevision &&
                    bindings === binding &&
                    binding.etMessage.text.toString() == plain

            quoteTextJob = viewLifecycleOwner.lifecycleScope.launch {
                val resolvedQuoteMessage = awaitQuoteSource(reqQuoteId, capturedQuoteMessage, reqRevision)
                // A null source means the quote changed; nothing is sent and the typed text stays.
                if (resolvedQuoteMessage == null) return@launch

                if (!isSendStillCurrent()) return@launch

                // Handed to sendQuoteMessage as a check it can call again before committing.
                val accepted = { isSendStillCurrent() }
                val sent = viewModel.sendQuoteMessage(
                    processedContent, reqQuoteId, atUserIds,
                    atUserInfoList, resolvedQuoteMessage,
                    accepted
                )
                if (sent && isSendStillCurrent()) {
                    // cancelSubmitted = false keeps invalidateQuoteWork from cancelling this very
                    // job and the media queue while the reply bar is cleared.
                    quoteResetUi(isTextMsg = true, cancelSubmitted = false)
                    binding.etMessage.text?.clear()
                    mentionController?.clearAfterSend()
                    messageListController?.scrollToBottom(true)
                }
            }
        } else {
            // A send without a quote clears the input and scrolls at once, without waiting for the
            // result.
            viewModel.sendTextMessage(processedContent, atUserIds, atUserInfoList)
            binding.etMessage.text?.clear()
            mentionController?.clearAfterSend()
            messageListController?.scrollToBottom(true)
        }
    }

    internal fun presentAddCustomEmojiResult(result: ImportResult) {
        val context = requireContext()
        // Each import outcome maps to its own toast.
        when (result) {
            ImportResult.Success -> SnackbarToaster.showToast(context, getString(StringResources.add_success), SnackType.SUCCESS)
            ImportResult.AlreadyAdded -> SnackbarToaster.showToast(context, getString(StringResources.error_custom_emoji_already_added), SnackType.WARNING)
            is ImportResult.LimitReached -> SnackbarToaster.showToast(context, getString(StringResources.error_custom_emoji_limit_count, result.limit), SnackType.WARNING)
            ImportResult.UnsupportedFormat -> SnackbarToaster.showToast(context, getString(StringResources.error_custom_emoji_format), SnackType.ERROR)
            is ImportResult.TooLarge -> SnackbarToaster.showToast(context, getString(StringResources.error_custom_emoji_size_limit, result.limitMb), SnackType.ERROR)
            ImportResult.SourceUnreadable -> SnackbarToaster.showToast(context, getString(StringResources.error_custom_emoji_source_unreadable), SnackType.ERROR)
            is ImportResult.Failed -> {
                // The toast shows only when the partnership quota is not allowed or handleError
                // does not take the error.
                if (!result.allowPartnershipQuota ||
                    !handleError(UiError(errCode = result.errCode, errMsg = "", source = result.source)
                    )
                ) {
                    // The error code is resolved to text, with the generic operation-failed text
                    // as fallback.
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
        // Per-file failure lines come first; the two-video limit line is added last when
        // tooManyVideos is set.
        val lines = failures.buildErrorMessages(context).toMutableList()
        if (tooManyVideos) lines += context.getString(StringResources.max_two_videos)
        // With no lines nothing is shown; otherwise one toast joins them with line breaks.
        if (lines.isNotEmpty()) {
            SnackbarToaster.showToast(context, lines.joinToString("\n"), SnackType.ERROR)
        }
    }

    internal fun presentFileSizeExceeded(exceeded: FileSizeVerdict.Exceeded) {
        val context = requireContext()
        val message = exceeded.getMessage(context)
        // handleError gets the first chance to show the size error.
        val handled = handleError(UiError(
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
        // The toast is the fallback when handleError does not take the error.
        if (!handled) SnackbarToaster.showToast(context, message, SnackType.ERROR)
    }

    private fun quickReplyPicker(): QuickReplyPickerFragment? {
        // childFragmentManager throws when the fragment is not attached, so a detached fragment
        // reports no picker.
        return if (isAdded) {
            childFragmentManager.findFragmentByTag(TAG_QUICK_REPLY) as? QuickReplyPickerFragment
        } else {
            null
        }
    }

    internal fun quoteResetUi(isTextMsg: Boolean = false, cancelSubmitted: Boolean = true) {
        // Invalidation runs before the no-quote check, so pending quote work is cancelled even
        // when no reply bar is open.
        if (cancelSubmitted) invalidateQuoteWork()
        val binding = bindings ?: return
        val content = binding.layoutReply.root
        // With no quote open there is no UI to reset.
        if (mQuoteClientMsgId.isEmpty()) return

        Timber.d("quoteResetUi")

        // A text send or an open keyboard leaves the panel as it is; otherwise the panel is
        // collapsed after the quote is dropped.
        if (!isTextMsg && bottomPanelManager.mode != BottomPanelManager.Mode.IME) {
            collapseAddButtonStateIfNeeded()
            keyboardController?.updatePanelVisibility(BottomPanelManager.Mode.NONE)
        }

        content.visibility = View.GONE
        // Drops the reply-only button set.
        updateFunctionButtons(false)
        clearQuoteState()
    }

    /**
     * Draws the send-restriction bar and the bottom bar for [state]. [force] redraws the bottom bar
     * even when the restriction has not changed.
     */
    internal fun renderGroupBanState(
        state: BaseChatViewModel.GroupBanState,
        force: Boolean = false,
        restoreReply: Boolean = true
    ): Long {
        val banBinding = bindings
            ?: return 0L
        // The second value is the remaining cooldown in milliseconds under COOLDOWN, and 0
        // otherwise.
        val (restriction, cooldownEndTime) = sendRestrictionNow(state)
        val baseChatSendBlocked = restriction == GroupSendRestriction.COOLDOWN
        val composerShouldBlock = restriction.blocksComposer()

        // Compares the ban bar's current visibility with the new restriction, so only a real
        // switch triggers the collapse below.
        val composerStateChanged =
            (banBinding.includeBanStatusBar.root.visibility == View.VISIBLE) != composerShouldBlock
        banBinding.includeBanStatusBar.root.visibility =
            if (composerShouldBlock) View.VISIBLE else View.GONE

        val inMultiSelect = viewModel.multiSelectModeState.value !=
            BaseChatViewModel.MultiSelectModeState.OFF
        // The composer is collapsed only when the restriction newly starts.
        if (composerStateChanged && composerShouldBlock) {
            collapseComposerForRestriction(banBinding)
        }

        val audioBarVisible = banBinding.includeAudioBar.root.visibility == View.VISIBLE
        // The bottom bar is redrawn when forced, or on a change outside multi-select; it stays
        // hidden while blocked or while the audio bar is up.
        if (force || (composerStateChanged && !inMultiSelect)) {
            banBinding.clBottomBar.visibility =
                if (composerShouldBlock || audioBarVisible) View.GONE
                else View.VISIBLE
        }
        // The reply bar comes back only if asked for, on a change or a forced redraw, when nothing
        // blocks the composer, outside multi-select, without the audio bar, and with a quote open.
        if (restoreReply
            && (composerStateChanged || force)
            && !composerShouldBlock
            && !inMultiSelect
            && !audioBarVisible
            && mQuoteClientMsgId.isNotEmpty()
        ) {
            banBinding.layoutReply.root.visibility = View.VISIBLE
        }

        // The check-status link is hidden while a cooldown counts down.
        banBinding.includeBanStatusBar.tvCheckStatus.visibility =
            if (baseChatSendBlocked) View.GONE else View.VISIBLE
        banBinding.includeBanStatusBar.tvAlreadyBanned.text = if (baseChatSendBlocked) {
            // The countdown text is split from the remaining time by
            // CooldownCalculator.splitCountdown.
            val (h, m) = CooldownCalculator.splitCountdown(cooldownEndTime)
            getString(StringResources.new_member_cooldown_countdown, h, m)
        } else {
            getString(StringResources.already_banned)
        }
        // The value returned is the same remaining cooldown, or 0L with no view or no cooldown.
        return cooldownEndTime
    }

    internal fun renderRoomTitleBusinessBadge() {
        val titleView = bindings?.tvRoomName ?: return
        // The peer's userID comes from the current session row; a missing row means no badge.
        val rawUserId = (viewModel.messageSessionInfo.value as? MessageSessionEntity)
            ?.userID
        val shouldShow = showsPeerBusinessBadge &&
            businessBadgeTracker?.isVisible(rawUserId) == true
        InlineBusinessBadge.applyEndBadge(titleView, shouldShow)
    }

    /** A conversation of this app carries no product categories, and the room has no category views to fill. */
    private fun initProductCategoryViews(session: MessageSessionEntity) = Unit

    /** Notification conversations open no details screen (see [openRoomDetails]): their title shows no details icon. */
    private fun setMenuIconVisibility(session: MessageSessionEntity) {
        // The icon is only ever hidden here; another session row does not show it again.
        if (session.isNotificationConversation) bindings?.ivGroupDetails?.isVisible = false
    }

    /** Caps the input at [maxCount] characters; null leaves it unlimited. */
    private fun updateTextCount(maxCount: Int?) {
        // For example, a limit of 500 installs LengthFilter(500); null installs no filter at all.
        bindings?.etMessage?.filters = maxCount?.let { arrayOf<InputFilter>(InputFilter.LengthFilter(it)) } ?: emptyArray()
    }

    /** The language the room's translate menu translates into: the app offers no translate menu, so none. */
    private fun translateMenuTargetLanguage(): String = ""

    /** The title's add-group button: joins the room's group; the result shows through addGroupStatus. */
    private fun onAddGroupClicked(view: View) {
        // The view model performs the join; its outcome arrives through addGroupStatus.
        viewModel.addGroup(viewModel.roomGroupId, false, 0L)
    }

    private fun resetAddButton() {
        keyboardController?.resetAddButtonRotation()
    }

    internal fun restoreInputBarAfterAudio(binding: FragmentBaseChatBinding, restoreReply: Boolean) {
        // In a group the ban state decides what comes back, with a forced redraw.
        if (viewModel.isGroupChat()) {
            renderGroupBanState(
                state = viewModel.groupBanState.value,
                force = true,
                restoreReply = restoreReply
            )
        } else {
            // In a one-to-one chat the bottom bar always returns, and the reply bar returns only
            // if asked for and a quote is open.
            binding.clBottomBar.visibility = View.VISIBLE
            if (restoreReply
                && mQuoteClientMsgId.isNotEmpty()
            ) {
                binding.layoutReply.root.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 补回待恢复的引用；等待期间引用 revision 变化或已有新引用时不覆盖。
     */
    private fun restorePendingQuote() {
        // The quote revision is captured before loading so a quote opened meanwhile wins.
        val quoteId = pendingRestoreQuoteId ?: return
        val revision = quoteRevision
        viewLifecycleOwner.lifecycleScope.launch {
            // The load is given 5,000 ms; on timeout the result is null.
            val quote = withTimeoutOrNull(5_000) { viewModel.loadQuoteMessage(quoteId) }
            // Cleared whatever the outcome, so a restore is tried only once.
            pendingRestoreQuoteId = null
            // The restored quote is shown without focusing the input, and only if no other quote
            // was opened and the revision held.
            if (quote != null && revision == quoteRevision && mQuoteClientMsgId.isEmpty()) {
                showQuote(MessageMapper.toEntity(quote, viewModel.ownerId, viewModel.conversationID), false)
            }
        }
    }

    /**
     * 媒体文件准备完成后逐个发送，每次发送前刷新引用源；会话或引用失效时停止，未发送的临时文件最后删除。
     */
    internal suspend fun sendPreparedMedia(
        initialFiles: List<FileProcessor.ProcessedFile>,
        quoteId: String,
        initialSource: Message?,
        revision: Long,
        clearRevision: Long,
    ) {
        // For example, with three files and the second one rejected: the retry dialog opens.
        // Confirming resets the source and tries the second file again; cancelling returns, and
        // the finally block deletes files two and three.
        val files = initialFiles.toMutableList()
        var source = initialSource
        try {
            // The loop stops as soon as the history is cleared or the quote changes.
            while (files.isNotEmpty() && isSendCurrent(clearRevision, quoteId, revision)) {
                // A quoted batch resolves the quote again each round, so a retry can pick up a
                // freshly fetched message.
                if (quoteId.isNotEmpty()) source = awaitQuoteSource(quoteId, source, revision)
                // The quote may have changed during the wait above.
                if (!isSendCurrent(clearRevision, quoteId, revision)) return
                // A quote that could not be resolved asks the user to retry instead of sending
                // without it.
                if (quoteId.isNotEmpty() && source == null) {
                    if (!awaitMediaRetry(clearRevision) { isSendCurrent(clearRevision, quoteId, revision) }) return
                    continue
                }
                val next = files.first()
                val path = next.file.absolutePath
                // Files in category "pic" go as images, "video" files go as videos when they have
                // a thumbnail, and all others go as files. A video without a thumbnail is
                // therefore sent as a file.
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
                    // Dropping the source makes the next round resolve the quote again.
                    source = null
                    if (!awaitMediaRetry(clearRevision) { isSendCurrent(clearRevision, quoteId, revision) }) return
                    continue
                }
                // A file leaves the list only once it is accepted, so the finally block never
                // deletes a sent file.
                files.removeAt(0)
            }
            // cancelSubmitted = false keeps the queue that runs this send alive while the reply
            // bar is cleared.
            if (isSendCurrent(clearRevision, quoteId, revision) && quoteId.isNotEmpty()) quoteResetUi(cancelSubmitted = false)
            messageListController?.scrollToBottom(true)
        } finally {
            // Whatever remains in the list was never sent and has its temp file and thumbnail
            // deleted.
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
     * Lets queued work check the same conditions with the revisions it captured.
     */
    internal fun sendPreparedMediaCurrent(historyRevision: Long, quoteId: String, quoteRevision: Long) =
        isSendCurrent(historyRevision, quoteId, quoteRevision)

    /**
     * 把录音加入媒体发送队列，并记录入队时的清空 revision。
     */
    private fun sendRecordedAudio(file: File, duration: Long, quoteId: String, source: Message?, revision: Long) {
        // Captured at submit time, so a history clear before the send stops it.
        val clearRevision = viewModel.historyClearRevision.value
        var cleared = false
        mediaSendQueue.submit(
            quoteId.isNotEmpty(),
            {
                // Once this callback has run, the block below does not send and the file is
                // already deleted.
                cleared = true
                file.delete()
            },
            {
                // A quoted recording resolves its source first; an unquoted one uses the source
                // passed in.
                val quoteSource = if (quoteId.isNotEmpty()) awaitQuoteSource(quoteId, source, revision) else source
                if (!cleared) {
                    viewModel.sendAudioMessage(file.absolutePath, duration, quoteId, quoteSource) {
                        // The send checks only the history revision, not the quote revision.
                        clearRevision == viewModel.historyClearRevision.value
                    }
                }
            },
        )
    }

    /**
     * The current restriction, without the cooldown time.
     */
    fun sendRestriction(): GroupSendRestriction = sendRestrictionNow().first

    /**
     * NONE has no hint, so showQuote shows no toast for it.
     */
    private fun sendRestrictionHint(
        restriction: GroupSendRestriction,
        cooldownRemainingMs: Long,
    ): String? = when (restriction) {
        GroupSendRestriction.MUTED -> getString(StringResources.already_banned)
        GroupSendRestriction.COOLDOWN -> {
            // The remaining milliseconds are split into the two values of the countdown text.
            val (minutes, seconds) = CooldownCalculator.split(cooldownRemainingMs)
            getString(StringResources.new_member_cooldown_countdown, minutes, seconds)
        }
        GroupSendRestriction.NONE -> null
    }

    private fun sendRestrictionNow(
        banState: BaseChatViewModel.GroupBanState = viewModel.groupBanState.value,
    ): Pair<GroupSendRestriction, Long> {
        // Outside groups nothing is restricted.
        if (!viewModel.isGroupChat()) return GroupSendRestriction.NONE to 0L
        // Read on every call, so the cooldown is always the remaining time at that moment.
        val remaining = viewModel.cooldownRemainingMs()
        val restriction = GroupSendRestriction.resolveRestriction(
            isGroupChat = true,
            allMuted = banState.isAllBan,
            selfMuted = banState.isUserBan,
            selfRole = viewModel.getSelfRole(),
            cooldownRemainingMs = remaining,
        )
        // The remaining time is kept only for COOLDOWN. For example, MUTED with 30,000 ms left
        // still returns (MUTED, 0).
        return restriction to if (restriction == GroupSendRestriction.COOLDOWN) remaining else 0L
    }

    private fun sessionDisplayName(session: MessageSessionEntity?): String {
        // A missing session shows an empty name.
        if (session == null) return ""
        return ConversationDisplayName.resolveDisplayName(
            conversationType = session.conversationType,
            showName = session.showName,
            fallbackNickname = friendCacheService.getFriendNickname(session.userID?.toLongOrNull() ?: 0L),
            unknownUser = { getString(R.string.conversation_unknown_user) }
        )
    }

    /**
     * Thiết lập handling text mesage
     */
    private fun setEditTextMessage() {
        // The soft keyboard is not opened by focus alone; the keyboard controller opens it.
        bindings?.etMessage?.let { editText ->
            editText.showSoftInputOnFocus = false

            editText.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (s == null) {
                        // A null editable clears the saved draft.
                        viewModel.saveDraft(null, null)
                        return
                    }

                    // Mention span cleanup
                    val spans = s.getSpans(0, s.length, UserNameSpan::class.java)
                    // A span whose text no longer contains its username is deleted whole. The
                    // deletion fires this watcher again, which then sees only the remaining spans.
                    spans.forEach { span ->
                        val start = s.getSpanStart(span)
                        val end = s.getSpanEnd(span)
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
                    // Positions are read after the cleanup, so the saved offsets match the text
                    // saved with them.
                    val mentions = mentionSpans.map { span ->
                        MentionInfo(
                            userId = span.rowId,
                            username = span.username,
                            start = s.getSpanStart(span),
                            end = s.getSpanEnd(span),
                            openIMUserID = span.openIMUserID,
                            wireNickname = span.wireNickname
                        )
                    }
                    // Serialize mentions to JSON if present
                    val mentionsJson = if (mentions.isNotEmpty()) {
                        // An encoding failure saves the text without mention data.
                        try {
                            Json.encodeToString(mentions)
                        } catch (e: Exception) {
                            Timber.e(e, "Failed to encode mention info")
                            null
                        }
                    } else null
                    // The draft is saved on every change, so the text survives leaving the room.
                    viewModel.saveDraft(text, mentionsJson)

                    updateDeleteEmoteIcon()
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Every change bumps the revision, including clears and inserts made by code;
                    // a quoted send in progress then drops out.
                    inputRevision++
                    val cursor = editText.selectionStart.coerceAtLeast(0)
                    // A missing cursor counts as position 0 for mention detection.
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
        // Emoji use a 7-column grid and stickers a 4-column grid; the Unicode tab is chosen at the
        // end.
        val binding = bindings ?: return

        // 1) Setup Emoji grid (Unicode)
        binding.rvEmotes.apply {
            adapter = emojiAdapter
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
    internal fun setQuickReplyButtonVisibility(show: Boolean) {
        // Nothing is rebuilt when the visibility is unchanged.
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
        // The tracker's render callback redraws the title badge and, once the adapter exists, the
        // bubble badges.
        businessBadgeTracker = createBusinessBadgeTracker(
            repository = businessBadgeRepository,
            render = {
                renderRoomTitleBusinessBadge()
                if (this::chatAdapter.isInitialized) {
                    chatAdapter.refreshBusinessBadges()
                }
            }
        )

        // Only group chats request badges from the message list; one-to-one chats get theirs
        // through onResume.
        if (viewModel.isGroupChat()) {
            // Each emission requests badges for the senders of the whole current list. This runs
            // only for group chats.
            viewLifecycleOwner.lifecycleScope.launch {
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    // Each emission requests badges for the senders of the current list.
                    collectBusinessBadges(viewModel.messagesFlow)
                }
            }
        }

    }

    // ============== UI SETUP ==============

    private fun setupFunctionButtons() {
        // The camera button opens the photo/video popup; every other button goes to
        // handleFunctionButtonClick.
        functionButtonAdapter = FunctionButtonAdapter { buttonType, view ->
            if (buttonType == ButtonType.CAMERA) {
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
            // With more than four buttons, the first four take one span each and the rest share
            // the row. For example, six buttons give the last two a span of 2 each; with exactly
            // three, each takes one span.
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
                                val spanPerItem = 4 / itemsInSecondRow
                                spanPerItem
                            }
                        }
                        else -> 1
                    }
                }
            }
        }

        // The first button set is drawn outside reply mode.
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
            // With the send-by-enter setting on, the field is single-line text and the send action
            // sends.
            val sendMessageInEnter = CacheUtils.getBoolean("SETTING_SEND_MESSAGE_BY_ENTER")
            if (sendMessageInEnter) {
                imeOptions = EditorInfo.IME_ACTION_SEND
                // TYPE_CLASS_TEXT without the multi-line flag makes the keyboard's action key send
                // instead of adding a new line.
                inputType = InputType.TYPE_CLASS_TEXT
                setOnEditorActionListener { _, actionId, _ ->
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        performSendMessage()
                        true
                    } else {
                        false
                    }
                }
            }

            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // Whitespace-only text counts as empty.
                    val hasContent = !s.isNullOrBlank()

                    // Chỉ update UI when state change
                    val currentlyVisible = bindings?.tvSend?.isVisible
                    // The send button is animated only when its visibility really changes.
                    if (hasContent == currentlyVisible) return

                    showSendButton(hasContent)
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
            // The view restores its text before this watcher is set, so Send follows that text now.
            showSendButton(!text.isNullOrBlank())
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

        // Deletes one code point before the cursor, so an emoji made of a surrogate pair is
        // removed whole.
        binding.ivDeleteEmote.setOnClickListener {
            val editable = binding.etMessage.editableText ?: return@setOnClickListener
            val start = binding.etMessage.selectionStart
            // Nothing happens at the start of the text or when the field is empty.
            if (start <= 0 || editable.isEmpty()) return@setOnClickListener

            val textBefore = editable.toString().substring(0, start)
            // For example, in "a😀" with the cursor at 3, the emoji's pair is two chars long, so
            // chars 1 to 3 are deleted.
            val lastCharLength = Character.charCount(textBefore.codePointBefore(textBefore.length))

            editable.delete(start - lastCharLength, start)
        }
        // ===== Audio recording listeners =====
        binding.ivMicrophone.setOnClickListener {
            // The audio bar replaces the input and reply bars, panels and keyboard close, then
            // recording starts after the permission check.
            val b = bindings ?: return@setOnClickListener
            // 1) Switch input bar to audio mode
            b.includeAudioBar.root.visibility = View.VISIBLE
            b.clBottomBar.visibility = View.GONE
            b.layoutReply.root.visibility = View.GONE

            // 2) Close any open panel & reset +
            resetAddButton()
            closeBottom(true)

            // 3) Hide keyboard
            b.etMessage.hideKeyboard(requireActivity())

            // 4) Start recording
            audio()
        }

        // Trash brings back the reply bar if a quote is open and discards the recording.
        binding.includeAudioBar.ivTrash.setOnClickListener {
            val b = bindings ?: return@setOnClickListener
            // 1) Hide audio bar and cancel recording
            b.includeAudioBar.root.visibility = View.GONE
            restoreInputBarAfterAudio(b, restoreReply = true)

            audioRecordViewModel.cancelRecording()
        }

        // Sending stops an active recording and checks its size before queueing it.
        binding.includeAudioBar.ivSendAudio.setOnClickListener {
            val b = bindings ?: return@setOnClickListener
            // With no recording running, the bar is only closed.
            if (audioRecordViewModel.recordingState.value) {
                val result = audioRecordViewModel.stopRecording()
                if (result != null) {
                    val (durationSec, filePath) = result
                    // A missing file, or a duration that is null or not above 0, is reported as
                    // too short.
                    if (durationSec != null && durationSec > 0 && filePath != null) {
                        checkAudioSizeAndSend(filePath, durationSec.toLong(), mQuoteClientMsgId, mQuoteOpenIMMessage)
                    } else {
                        SnackbarToaster.showToast(requireContext(), getString(R.string.audio_too_short), SnackType.WARNING)
                    }
                }
            }

            // Hide audio bar, show bottom bar
            b.includeAudioBar.root.visibility = View.GONE
            // The reply bar is not brought back after sending audio.
            restoreInputBarAfterAudio(b, restoreReply = false)

            messageListController?.setAudioBarVisible(false)
        }

        binding.tvSend.setOnClickListener {
            performSendMessage()
        }

        // ===== Multi-select bar listeners =====
        binding.includeMultiSelectBar.btnCancel.setOnClickListener {
            exitMultiSelectOnClick(it)
        }

        binding.includeMultiSelectBar.btnForward.setOnClickListener {
            forwardSelectedMessages(it)
        }

        binding.includeMultiSelectBar.btnDelete.setOnClickListener {
            deleteSelectedMessages(it)
        }

        binding.includeBanStatusBar.root.setOnClickListener {
            refreshMuteStatusOnClick(it)
        }

        binding.clAnnouncement.setOnClickListener {
            openGroupSign(it)
        }

        binding.tvAnnouncementDismiss.setOnClickListener {
            readAnnounceOnClick(it)
        }

        // Reply bar listeners
        binding.layoutReply.ivClose.setOnClickListener {
            closeQuoteOnClick(it)
        }
    }

    /**
     * A tap while multi-select is already off does nothing.
     */
    private fun exitMultiSelectOnClick(view: View) {
        if (viewModel.multiSelectModeState.value != BaseChatViewModel.MultiSelectModeState.OFF) {
            viewModel.exitMultiSelectMode()
        }
    }

    private fun forwardSelectedMessages(view: View) {
        // Nothing is forwarded outside multi-select or with no selection.
        if (viewModel.multiSelectModeState.value == BaseChatViewModel.MultiSelectModeState.OFF || viewModel.selectedMessages.isEmpty()) {
            return
        }
        // Each selected message becomes a forward item with a non-numeric group id read as 0L.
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
        // Two or more messages go one by one or merged into one chat history, as the user picks;
        // dismissing the choice forwards nothing.
        if (forwardItems.size < 2) return forwardTo(forwardItems, ForwardConfirmResult.SINGLE)
        // With two or more messages the user picks merged or one by one; dismissing the dialog
        // forwards nothing.
        DialogUtils.showCommonDialog(
            requireContext(),
            title = getString(StringResources.forward),
            positiveText = getString(R.string.forward_merged),
            negativeText = getString(R.string.forward_one_by_one),
            onPositive = { forwardTo(forwardItems, ForwardConfirmResult.MERGE) },
            onNegative = { forwardTo(forwardItems, ForwardConfirmResult.SINGLE) },
        )
    }

    /**
     * Multi-select ends right after navigating to the share target.
     */
    private fun forwardTo(forwardItems: List<com.meldatra.core.entity.kotlin.ForwardMessageItem>, result: ForwardConfirmResult) {
        // Use Unified Navigation Helper
        com.meldatra.ui.share.UnifiedShareNavigationHelper.navigateForMessages(
            findNavController(), forwardItems, merge = result == ForwardConfirmResult.MERGE
        )
        viewModel.exitMultiSelectMode()
    }

    private fun deleteSelectedMessages(view: View) {
        // Nothing is deleted outside multi-select or with no selection.
        if (viewModel.multiSelectModeState.value == BaseChatViewModel.MultiSelectModeState.OFF || viewModel.selectedMessages.isEmpty()) {
            return
        }
        
        val ctx = context ?: return

        if (viewModel.isGroupChat()) {
            // Group chat: Show role-based dialogs
            val userRole = viewModel.selfRole
            // Role 0 can only delete for themselves; other roles and one-to-one chats get the
            // dialog with delete and recall.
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
                    { viewModel.deleteSelectedMessages() },
                    { viewModel.recallSelectedMessages() }
                )
            }
        } else {
            // Private chat: Show simple delete dialog
            DialogUtils.showDeleteConfirmDialog(
                ctx,
                { viewModel.deleteSelectedMessages() },
                { viewModel.recallSelectedMessages() }
            )
        }
    }

    private fun refreshMuteStatusOnClick(view: View) {
        // Asks the view model to refresh the mute state when the ban bar is tapped.
        viewModel.refreshMuteStatus()
    }

    private fun openGroupSign(view: View) {
        // Opens the group announcement with the user's admin and owner flags.
        SafeNavUtils.navigateSafely(
            findNavController(),
            BaseChatFragmentDirections.actionBaseChatFragmentToUpdateGroupSignFragment(
                viewModel.roomGroupId,
                viewModel.isCurrentUserAdmin(),
                viewModel.isCurrentUserOwner()
            )
        )
    }

    private fun readAnnounceOnClick(view: View) {
        // Marks the announcement read when it is dismissed.
        viewModel.readAnnounce()
    }

    private fun closeQuoteOnClick(view: View) {
        Timber.d("layoutReply.ivClose")
        // Closing the reply bar cancels the quote's pending work as well.
        quoteResetUi()
    }

    private fun setupUI() {
        // The adapter must exist before MessageListController.setup receives it.
        initializeMessageAdapters(chatClickListener = createChatMessageListener())

        // Initialize MessageListController
        messageListController = MessageListController(
            context = requireContext(),
            lifecycleOwner = viewLifecycleOwner,
            viewModel = viewModel,
            savedScrollState = savedMessageScrollState
        ).apply {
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
                            // Scrolling the list closes any open panel and the keyboard.
                            keyboardController?.closePanelsAndKeyboard(animate = true)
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
            // Binds mention detection to the message field and the tag list.
            bindings?.let { bindingsRef ->
                bindToEditText(
                    editText = bindingsRef.etMessage,
                    recyclerTag = bindingsRef.recyclerTag,
                    ivTagClose = bindingsRef.ivTagClose,
                    tagListAdapter = tagListAdapter
                )
            }
        }

        // The text watchers come after both controllers, since they call them.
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
        // The popup is rebuilt on each tap and shows photo and video choices.
        val binding = PopupCameraOptionsBinding.inflate(layoutInflater)

        val popupWindow = PopupWindow(
            binding.root,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            // A focusable popup closes on an outside touch.
            isFocusable = true
            isOutsideTouchable = true
            elevation = 8f
        }

        // Photo option click
        binding.llPhotoOption.setOnClickListener {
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
        // Centres the popup over the button. For example, a button at x 100 and 60 wide with a
        // popup 200 wide gives x 30.
        val x = location[0] + cameraButtonView.width / 2 - binding.root.measuredWidth / 2
        // The popup sits 8 px above the button's top edge.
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
        // The list is 65% of the screen height; for example, 2400 px gives 1560.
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
                // A nested merged message opens another dialog on top.
                if (messageEntity.contentType == 107) {
                    // Nested merge -> jump deeper
                    showMergedMessages(messageEntity)
                    return
                }
                
                messageEntity.mediaUrl?.let { fileUrl ->
                    val uri = android.net.Uri.parse(fileUrl)
                    // Only http and https links are opened; other schemes are ignored.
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

            // A forward tap inside the dialog does the same as a resend tap.
            override fun onMessageForward(messageEntity: ChatMessageEntity) {
                onMessageResend(messageEntity)
            }
        }

        val senderName = MergedMessageSenderName(messageEntity)
        // A separate adapter with its own listener, so taps in the dialog never reach the room's
        // listener.
        val adapter = com.meldatra.ui.chat.room.adapter.RealtimeMessagesAdapter(
            ownerId = viewModel.ownerId,
            listener = innerListener,
            messageReadListener = MergedMessageReadListener,
            resolveName = { senderName(it).orEmpty() }
        )
        recyclerView.adapter = adapter

        val mergedMessages = messageEntity.mergedMessages
        // Each merged message is wrapped as a list item.
        val items = mergedMessages.map { ChatListItem.MessageItem(it) }
        adapter.submitList(items)

        androidx.appcompat.app.AlertDialog.Builder(requireContext())
            .setTitle(messageEntity.mergeTitle?.takeIf { it.isNotBlank() } ?: getString(StringResources.chat_history))
            .setView(recyclerView)
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener {
                // Detaching the adapter on dismiss releases its views.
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
        // DialogFragment.show commits a transaction, which throws after the state is saved; such
        // calls are skipped.
        if (isAdded && !isDetached && !childFragmentManager.isStateSaved) {
            // Check if this is a group chat where admin features apply
            val isGroupChatNotSelf = viewModel.isGroupChat() && !messageEntity.isSelfMessage
            // Kick needs a group bubble from someone else and the organization's kick-purge
            // switch.
            val canKick = isGroupChatNotSelf && viewModel.businessAccountRepository.isKickPurgeAllowed.value == true
            val canPurge =
                isGroupChatNotSelf && kickPurgeCoordinator.isPurgeAllowed(
                    viewModel.roomGroupId.toString(),
                    messageEntity.sendID
                )
            // Departed cleanup also needs a group bubble from someone else.
            val canStartDepartedCleanup = isGroupChatNotSelf && canStartDepartedCleanup(messageEntity)

            MessageOptionsDialogFragment.newInstance(
                message = messageEntity,
                selfRole = selfRole,
                targetRole = targetRole,
                userInfo = userInfo,
                kickPurgeAllowed = canKick,
                hasKickPurgeJob = canPurge,
                departedCleanupAvailable = canStartDepartedCleanup
            ).show(childFragmentManager, "MessageOptions")
        }
    }

    private fun showQuote(c: ChatMessageEntity, focusInput: Boolean) {
        // Guest channels cannot quote.
        if (viewModel.isGuestChannel()) return
        val (restriction, cooldown) = sendRestrictionNow()
        // A restriction that blocks the composer makes the quote read-only.
        val readOnly = restriction.blocksComposer()

        // When sending is restricted, show the hint instead of opening the input.
        if (readOnly && focusInput) {
            // A focused quote under a restriction only shows the hint.
            sendRestrictionHint(restriction, cooldown)?.let { SnackbarToaster.showToast(requireContext(), it, SnackType.WARNING) }
            return
        }

        val b = bindings ?: return

        // The quote and its JSON are stored before the reply bar is drawn.
        quote = c.toQuote(gson)
        val json = gson.toJson(quote)
        quoteToJson = json

        // A read-only quote is stored but its bar stays hidden.
        b.layoutReply.root.visibility = if (readOnly) View.GONE else View.VISIBLE
        updateFunctionButtons(true)
        b.layoutReply.tvNickName.text = c.senderNickname

        if (focusInput) {
            messageListController?.setInputFocused(true)

            onClickInput()
        }

        // The id is stored before invalidation, and invalidation does not touch it.
        mQuoteChatID = c.seq
        mQuoteClientMsgId = c.clientMsgID

        // A fresh quote replaces any previous one: discard its in-flight work
        invalidateQuoteWork()
        mQuoteOpenIMMessage = null
        val revision = quoteRevision
        val progressView = b.layoutReply.quoteProgress
        progressView.visibility = View.VISIBLE

       // Runs on the view's scope and returns the message even when it is already stale, so
       // awaitQuoteSource can decide what to use.
       quotePreparation = viewLifecycleOwner.lifecycleScope.async {
           try {
              val opened = viewModel.getQuoteOpenIMMessage(c.clientMsgID, forceRemote = false)
              // The field is filled only if no newer quote arrived.
              if (revision == quoteRevision) mQuoteOpenIMMessage = opened
              opened
           } finally {
               // The progress bar is hidden only for the current quote.
               if (revision == quoteRevision) bindings?.layoutReply?.quoteProgress?.visibility = View.GONE
           }
         }

        with(b.layoutReply) {
            // The quoted message's content type picks the preview image and label; any other type
            // shows its display content as text.
            when (c.contentType) {
                // A card quote shows the sender's name with a user icon.
                108 -> {
                    ivAvatarAndPhotoAndVideo.visibility = View.GONE
                    tvMessage.text = c.senderNickname
                    tvMessage.setStartIcon(
                        DrawableResourceIds.ic_user_square,
                        tintRes = ColorIds.foreground_secondary,
                        paddingDp = 4
                    )
                }
                // A group invite shows the invite title with the group name.
                110 -> {
                    ivAvatarAndPhotoAndVideo.visibility = View.GONE
                    val groupInfo = c.parseGroupInfo()
                    tvMessage.text = getString(StringResources.group_invite_title, groupInfo.groupName)
                    tvMessage.setStartIcon()
                }
                // Uses the face data, or the display content when there is none, as the image URL.
                115 -> {
                    val url = c.faceElem?.data ?: c.displayContent
                    GlideUtil.loadImage(
                        requireContext(),
                        url, ivAvatarAndPhotoAndVideo,
                        placeholderType = ImagePlaceholder.GENERAL
                    )
                    ivAvatarAndPhotoAndVideo.visibility = View.VISIBLE
                    tvMessage.text = getString(StringResources.emo)
                    tvMessage.setStartIcon()
                }
                // These types show the sender's avatar and the display text.
                101, 106 -> {
                    GlideUtil.loadImage(
                        requireContext(),
                        c.senderFaceUrl ?: "", ivAvatarAndPhotoAndVideo,
                        true
                    )
                    ivAvatarAndPhotoAndVideo.visibility = View.VISIBLE
                    tvMessage.text = c.displayContent
                    tvMessage.setStartIcon()
                }
                // Shows the picture's source image with the picture label.
                102 -> {
                    GlideUtil.loadImage(
                        requireContext(),
                        c.pictureElem?.sourceUrl ?: "", ivAvatarAndPhotoAndVideo,
                        placeholderType = ImagePlaceholder.GENERAL
                    )
                    ivAvatarAndPhotoAndVideo.visibility = View.VISIBLE
                    tvMessage.text = getString(StringResources.picture)
                    tvMessage.setStartIcon()
                }
                // Shows the audio label with a microphone icon.
                103 -> {
                    ivAvatarAndPhotoAndVideo.visibility = View.GONE
                    tvMessage.text = getString(StringResources.audio)
                    tvMessage.setStartIcon(
                        DrawableResourceIds.ic_microphone_bold,
                        tintRes = ColorIds.foreground_secondary,
                        paddingDp = 4
                    )
                }
                104 -> {
                    ivAvatarAndPhotoAndVideo.visibility = View.VISIBLE
                    tvMessage.text = getString(StringResources.video)
                    // A snapshot URL is used when present; otherwise a frame is taken from the
                    // video URL.
                    val snapshotUrl = c.videoElem?.snapshotUrl ?: ""
                    if (!snapshotUrl.isNullOrBlank()) {
                        GlideUtil.loadImage(
                            requireContext(),
                            snapshotUrl, ivAvatarAndPhotoAndVideo,
                            placeholderType = ImagePlaceholder.GENERAL
                        )
                    } else {
                        GlideUtil.loadVideoFrame(
                            c.videoElem?.videoUrl ?: "", ivAvatarAndPhotoAndVideo,
                            localCache = false
                        )
                    }
                    tvMessage.setStartIcon()
                }
                // Shows the file name with a file icon.
                105 -> {
                    ivAvatarAndPhotoAndVideo.visibility = View.GONE
                    tvMessage.text = c.fileElem?.fileName
                    tvMessage.setStartIcon(
                        DrawableResourceIds.ic_file,
                        tintRes = ColorIds.foreground_secondary,
                        paddingDp = 4
                    )
                }
                else -> {
                    ivAvatarAndPhotoAndVideo.visibility = View.GONE
                    tvMessage.text = c.displayContent
                    tvMessage.setStartIcon()
                }
            }
        }
    }

    fun showRoomClosedToast(msgRes: Int) {
       // The toast needs a live view; the back-stack pop below does not.
       bindings?.root?.let { root ->
          root.context?.let { context ->
              val message = context.getString(msgRes)
              SnackbarToaster.showToast(
                  context,
                  message,
                  com.meldatra.core.utils.SnackType.INFO
              )
          }
      }

       // The room is popped only while attached and with a current destination.
       if (isAdded && findNavController().currentDestination != null) {
           findNavController().popBackStack()
        }
    }

    /**
     * Shows or hides Send with a constraint animation: 200 ms to show and 100 ms to hide.
     */
    private fun showSendButton(show: Boolean) {
        val b = bindings ?: return
        val set = ConstraintSet()
        set.clone(b.clBottomBarRight)

        val transition = AutoTransition().apply {
            setDuration(if (show) 200L else 100L)
        }
        TransitionManager.beginDelayedTransition(b.clBottomBarRight, transition)

        if (show) {
            set.setVisibility(ResourceIds.tv_send, ConstraintSet.VISIBLE)
        } else {
            set.setVisibility(ResourceIds.tv_send, ConstraintSet.GONE)
        }

        set.applyTo(b.clBottomBarRight)
    }

    private var quickReplyBackCallback: OnBackPressedCallback? = null

    private fun switchEmojiTab(showCustom: Boolean) {
        bindings?.apply {
            // Exactly one of the two grids is visible.
            clUnicodeEmoji.visibility = if (!showCustom) View.VISIBLE else View.GONE
            clCustomEmoji.visibility = if (showCustom) View.VISIBLE else View.GONE

            // The delete key is shown with Unicode emoji only; the manage link only with stickers.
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

            // The spinner shows only when no custom emoji are loaded yet; loading is asked for on
            // every switch to the tab.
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
        bindings?.apply {
            // Enable/disable buttons based on selection state
            includeMultiSelectBar.btnForward.isEnabled = actions.canForward
            includeMultiSelectBar.btnDelete.isEnabled = actions.canDelete

            context?.let { ctx ->
                includeMultiSelectBar.btnForward.setTextColor(
                    ContextCompat.getColor(
                        ctx,
                        if (actions.canForward) {
                            ColorIds.foreground_inverse
                        } else {
                            ColorIds.foreground_disable
                        },
                    ),
                )
                includeMultiSelectBar.btnDelete.setTextColor(
                    ContextCompat.getColor(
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
        bindings?.let {
            // The delete icon is grey when the field is empty and black otherwise.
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

    private fun updateFunctionButtons(showForReply: Boolean = false) {
        // Stored so setQuickReplyButtonVisibility can rebuild the same variant.
        functionPanelForReply = showForReply
        val buttons = mutableListOf<FunctionButton>()

        // Camera, photo and file are always offered.
        buttons.addAll(
            listOf(
                FunctionButton(1, DrawableResourceIds.ic_camera, StringResources.camera, ButtonType.CAMERA),
                FunctionButton(2, DrawableResourceIds.ic_photo, StringResources.image, ButtonType.PHOTO),
                FunctionButton(6, DrawableResourceIds.ic_document, StringResources.file, ButtonType.FILE),
            ),
        )
        // Reply mode leaves out call, card and favorite. For example, outside reply mode with call
        // and quick reply on, seven buttons are shown.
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
        // The grid columns are adjusted to the new count right after the list is submitted.
        functionButtonAdapter.submitList(buttons)

        adjustRecyclerViewPadding(buttons.size)
    }

    internal fun updateSelectionTitle(count: Int) {
        Timber.d("updateSelectionTitle count:$count")
        // Titles change only while multi-select is on; each shows the selected count in brackets.
        if (viewModel.multiSelectModeState.value != BaseChatViewModel.MultiSelectModeState.OFF) {
            bindings?.apply {
                includeMultiSelectBar.btnForward.text = "${getText(StringResources.forward)} ($count)"
                includeMultiSelectBar.btnDelete.text = "${getText(StringResources.delete)} ($count)"
            }
        }
    }

    internal fun updateUIForMultiSelectMode(state: BaseChatViewModel.MultiSelectModeState) {
        bindings?.apply {
            // Entering multi-select hides the input, function and audio bars and cancels any
            // recording.
            if (state != BaseChatViewModel.MultiSelectModeState.OFF) {
                clBottomBar.visibility = View.GONE
                clBottomFunctionBar.visibility = View.GONE
                includeAudioBar.root.visibility = View.GONE
                audioRecordViewModel.cancelRecording()
                // Delete is hidden in forward mode, forward is hidden in delete mode
                includeMultiSelectBar.btnDelete.visibility =
                    if (state != BaseChatViewModel.MultiSelectModeState.FORWARD) View.VISIBLE else View.GONE
                includeMultiSelectBar.btnForward.visibility =
                    if (state != BaseChatViewModel.MultiSelectModeState.DELETE) View.VISIBLE else View.GONE
                includeMultiSelectBar.root.visibility = View.VISIBLE
            } else {
                // Leaving multi-select redraws a group's bottom area from its ban state, forced.
                includeMultiSelectBar.root.visibility = View.GONE
                if (viewModel.isGroupChat()) {
                    renderGroupBanState(viewModel.groupBanState.value, true)
                } else {
                    // A one-to-one chat gets its bottom bar back.
                    clBottomBar.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun closeQuickReplyPicker() {
        // Tells the picker it is closing before the panel resets.
        quickReplyPicker()?.onPanelClosed()
        // The panels reset only if the quick-reply panel is the one open.
        if (::bottomPanelManager.isInitialized && bottomPanelManager.mode == BottomPanelManager.Mode.QUICK_REPLY) {
            keyboardController?.resetBottomPanels(true)
        }
    }

    override fun onAddEmojiClick(entity: ChatMessageEntity) {
        // Asks the view model to add the message's image as a custom emoji; the outcome comes back
        // through the emoji events.
        viewModel.addCustomEmojiFromMessage(entity)
    }

    override fun onCollectClick(entity: ChatMessageEntity) {
        // Favorites a message only after confirmation.
        DialogUtils.showConfirmDialog(
            context = requireContext(),
            title = getString(StringResources.add_favorite_confirm),
            onConfirm = { viewModel.collectMessage(entity) },
        )
    }

    override fun onCopyClick(entity: ChatMessageEntity) {
        try {
            // Copies the display text to the clipboard and confirms with a toast.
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
        // A missing or non-positive id becomes 0L before the view model loads messages.
        val targetMsgId = arguments?.getLong("target_msg_id", 0L)?.takeIf { it > 0L } ?: 0L
        viewModel.initMessagesData(targetMsgId)
    }

    override fun onDeleteClick(entity: ChatMessageEntity) {
        // Delete mode starts only from the off state, with the tapped message selected.
        if (viewModel.multiSelectModeState.value == BaseChatViewModel.MultiSelectModeState.OFF) {
            viewModel.enterMultiSelectMode(BaseChatViewModel.MultiSelectModeState.DELETE, entity)
        }
    }

    override fun onDeleteDepartedMemberMessagesClick(entity: ChatMessageEntity) {
        // Checked again because the conditions may have changed since the menu opened.
        if (!canStartDepartedCleanup(entity)) return

        val currentViewModel = viewModel
        val groupId = currentViewModel.roomGroupId.toString()
        val targetSendId = entity.sendID
        // The trimmed nickname, or the sender id when it is blank or missing.
        val memberDisplayName =
            entity.senderNickname
                ?.trim()
                ?.ifEmpty { null }
                ?: targetSendId

        closeKickMemberDialog()
        // The confirm dialog ignores back presses; confirming runs DepartedMemberDeleteAction.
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

    override fun onDestroy() {
        super.onDestroy()
        // The shared player is released when the fragment itself is destroyed.
        audioPlayerManager.release()
    }

    override fun onDestroyView() {
        // Cleared first, so a late badge render finds no tracker.
        businessBadgeTracker = null
        departedCapabilityRechecked = false
        // The open quote's id is saved before the quote state is cleared below.
        if (mQuoteClientMsgId.length > 0) {
            pendingRestoreQuoteId = mQuoteClientMsgId
        }
        // Cancels pending quote work and queued media before the view goes.
        invalidateQuoteWork()
        clearQuoteState()
        // The scroll position is saved before the controller is released.
        messageListController?.saveScrollState()?.let { savedMessageScrollState = it }
        keyboardController?.detachInsets()
        keyboardController = null
        // The back callback is removed along with the controllers.
        quickReplyBackCallback?.remove()
        quickReplyBackCallback = null
        chatWindowInsets?.detach()
        chatWindowInsets = null
        mentionController?.detach()
        mentionController = null
        messageListController?.release()
        messageListController = null
        audioPlayerManager.stop()
        if (::bottomPanelManager.isInitialized) {
            bottomPanelManager.release()
        }
        // super runs last, after every view-bound object is released.
        super.onDestroyView()
    }

    override fun onForwardClick(entity: ChatMessageEntity) {
        if (viewModel.multiSelectModeState.value == BaseChatViewModel.MultiSelectModeState.OFF) {
            // Forward mode starts only from the off state, with the tapped message selected.
            viewModel.enterMultiSelectMode(BaseChatViewModel.MultiSelectModeState.FORWARD, entity)
        }
    }

    override fun onMentionClick(entity: ChatMessageEntity) {
        // Uses the group member row, or builds one from the message with a non-numeric id read as
        // 0L.
        mentionController?.insertMention(
            viewModel.getGroupMember(entity.sendID)
                ?: GroupUser(
                    userId = entity.sendID.toLongOrNull() ?: 0L,
                    userNickName = entity.senderNickname,
                    openIMUserID = entity.sendID,
                ),

        )
    }

    override fun onMultipleChoices(entity: ChatMessageEntity) {
        // Full multi-select starts only from the off state, with the tapped message selected.
        if (viewModel.multiSelectModeState.value == BaseChatViewModel.MultiSelectModeState.OFF) {
            viewModel.enterMultiSelectMode(BaseChatViewModel.MultiSelectModeState.ALL, entity)
        }
    }

    override fun onMuteClick(entity: ChatMessageEntity) {
        // A non-numeric sender id becomes 0L.
        val targetId = entity.sendID.toLongOrNull() ?: 0L

        DialogUtils.showConfirmDialog(
            context = requireContext(),
            title = getString(StringResources.group_ban_confirm),
            onConfirm = {
                viewModel.banGroupUser(targetId, needDelete = true)
            },
        )
    }

    /**
     * A Function0 so it can be passed straight as onConfirm. It checks the room again when the
     * user confirms, not when the dialog opens.
     */
    class DepartedMemberDeleteAction(
        private val targetSendId: String,
        private val fragment: BaseChatFragment,
        private val groupId: String,
        private val sourceEntity: ChatMessageEntity,
    ) : Function0<Unit> {
        override fun invoke() {
            val currentViewModel = fragment.viewModel
            // A room switched to another group does nothing.
            if (currentViewModel.roomGroupId.toString() != groupId) return
            // Nothing is purged unless a loaded message matches the sender, or, for a message
            // without a known sender, its text.
            if (currentViewModel.currentMessagesSnapshot.none {
                    it.sendID == targetSendId ||
                        (sourceEntity.isUnavailableMessage() && it.displayContent == sourceEntity.displayContent)
                }
            ) {
                return
            }
            // The view model is given a provider for the full message snapshot.
            currentViewModel.removeDepartedMemberMessages(
                sendID = targetSendId,
                fullSnapshotProvider = { fragment.fetchFullMessageSnapshotForDepartedCleanup() },
            )
        }

        /** A message whose sender is not known can only be matched by its text. */
        private fun ChatMessageEntity.isUnavailableMessage(): Boolean = sendID.isBlank()
    }

    /** The room's messages as loaded now; the view model adds them to its own list when purging. */
    internal suspend fun fetchFullMessageSnapshotForDepartedCleanup(): List<ChatMessageEntity> =
        viewModel.currentMessagesSnapshot

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        Timber.d("PERF: ===== onViewCreated START =====")

        // =========================================================
        // Performance Optimization: Set LAYER_TYPE_HARDWARE during initialization
        // =========================================================
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        super.onViewCreated(view, savedInstanceState)
        // The title layout depends on the chat type and the peer badge.
        bindings?.applyTitleLayout(viewModel.isGroupChat(), showsPeerBusinessBadge)

        // Keep input disabled until the keyboard controller is ready.
        bindings?.etMessage?.isEnabled = false

        // The tracker exists before the delayed init, which is why its render callback checks
        // whether the adapter is initialized.
        setupBusinessBadges()

        // Delayed initialization after 200 ms
        viewLifecycleOwner.lifecycleScope.launch {
            // The heavy setup waits 200 ms.
            delay(200)

            // A view replaced during the wait ends this run.
            if (!isAdded || view !== this@BaseChatFragment.view) return@launch

            val t0 = System.currentTimeMillis()
            Timber.d("PERF: ===== Delayed init START =====")

            audioPlayerManager.initialize(requireContext())
            Timber.d("PERF: audioPlayerManager.init = ${System.currentTimeMillis() - t0}ms")
            // Created before setupUI and setupListeners, whose callbacks use it.
            permissionHelper = PermissionHelper(requireActivity(), this)

            setupUI()
            setupListeners()

            // Initialize keyboard controller
            bindings?.let { b ->
                val controller = ChatKeyboardController(
                    rootView = b.root,
                    editText = b.etMessage,
                    addButton = b.ivAdd,
                    stickerButton = b.ivSticker,
                    panelView = b.ivKeyboard,
                    activity = requireActivity(),
                    bottomPanelManager = bottomPanelManager,
                    useWindowInsets = false
                )
                controller.initialize()
                keyboardController = controller
                // The field is enabled once the controller exists.
                b.etMessage.isEnabled = true
                // A field that already has focus switches to keyboard mode.
                if (b.etMessage.hasFocus()) keyboardController?.switchInputMode()
            }

            // Observers start only after the adapters and controllers exist.
            observeData()
            restorePendingQuote()

            // The first init ends here: the resume work stored meanwhile (the draft needs the
            // input's mention controller set up above) runs once now.
            isFirstInit = false
            // Runs the resume work stored while isFirstInit was true, then clears it.
            pendingOnResumeActions?.invoke()
            pendingOnResumeActions = null

            Timber.d("PERF: ===== Delayed init TOTAL = ${System.currentTimeMillis() - t0}ms =====")

            // Switch back to default rendering mode
            view.setLayerType(View.LAYER_TYPE_NONE, null)
        }

        // Built synchronously, so it exists before the delayed block resumes and before any
        // isInitialized check can fail.
        bindings?.let { b ->
            bottomPanelManager = BottomPanelManager(
                rootView = b.root,
                bottomRail = b.bottomRail,
                editText = b.etMessage,
                emojiPanel = b.clEmoji,
                functionPanel = b.clBottomFunctionBar,
                resources = resources,
                callback = object : BottomPanelManager.PanelCallback {
                    override fun onModeChanged(mode: BottomPanelManager.Mode) {

                        // Opening the emoji panel refreshes the delete icon's colour.
                        if (mode == BottomPanelManager.Mode.EMOJI) {
                            updateDeleteEmoteIcon()
                        }
                        if (mode != BottomPanelManager.Mode.QUICK_REPLY) {
                            // Any mode other than quick reply tells the picker it closed.
                            quickReplyPicker()?.onPanelClosed()
                        }
                        // The back callback is active only while the quick-reply panel is open.
                        quickReplyBackCallback?.isEnabled = mode == BottomPanelManager.Mode.QUICK_REPLY
                        keyboardController?.updatePanelVisibility(mode)
                    }
                    override fun onPanelStateChanged(isOpen: Boolean) {
                        messageListController?.updatePanelState(isOpen)
                    }
                    override fun onHeightChanged(scrollBy: Int) {
                        // Scrolls the list by the change in height so the visible messages stay in
                        // place.
                        b.recyclerViewMessages.scrollBy(0, scrollBy)
                    }
                    override fun getDefaultPanelHeight(type: Int): Int {
                        // Returns the given dp value in pixels.
                        return this@BaseChatFragment.dpToPx(type)
                    }
                    override fun getSavedFunctionHeight(): Int? {
                        // For example, seven buttons make two rows: 2 × (48 + 8) + 8 = 120 dp.
                        val itemCount = functionButtonAdapter.itemCount
                        val rows = ceil(itemCount / 4.0).toInt()
                        return rows * (getDefaultPanelHeight(48) + getDefaultPanelHeight(8)) + getDefaultPanelHeight(8)
                    }
                    override fun getSavedQuickReplyHeight(): Int? {
                        // The quick-reply panel is 63.5% of the root height; for example, 2000 px
                        // gives 1270. Before layout the height is 0, which returns null.
                        return if (b.root.height > 0) (b.root.height * 0.635f).toInt() else null
                    }
                },
                quickReplyPanel = b.flQuickReplyPanel,
            )

            // Attached after the panel manager exists, since it is passed in.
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
        // Tied to the view lifecycle; onDestroyView also removes it explicitly.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, quickReplyBackCallback)
        this.quickReplyBackCallback = quickReplyBackCallback
    }

    override fun onPause() {
        super.onPause()
        // Pauses playback, records the last read message and releases the burn indicator.
        audioPlayerManager.pause()
        viewModel.updateLastReadMsgId()
        BurnIndicatorHelper.release(activity)
    }

    override fun onResume() {
        super.onResume()
        // Badge requests are rebuilt on every resume.
        businessBadgeTracker?.replaceRequests(businessBadgeUserIDs())
        if (!isFirstInit) {
            viewModel.refreshMessagesIfNeeded()
        }

        // Before the first init finishes, the resume work is stored; the delayed init then runs it
        // once.
        if (isFirstInit) {
            pendingOnResumeActions = {
                executeOnResumeActions()
            }
        } else {
            executeOnResumeActions()
        }
    }

    /**
     * The picker is given the room name stored in roomName.
     */
    override fun quickReplyTargetName(): String? = roomName

    fun setCallButtonVisibility(show: Boolean) {
        // The buttons are rebuilt only on a real change, and outside reply mode.
        if (showCallButton != show) {
            showCallButton = show
            updateFunctionButtons()
        }
    }

    override fun onRecallClick(message: ChatMessageEntity) {
        // Asks the view model to recall the message.
        viewModel.recallMessage(message)
    }

    override fun onUnmuteClick(message: ChatMessageEntity) {
        // A non-numeric sender id becomes 0L.
        viewModel.banGroupUser(message.sendID.toLongOrNull() ?: 0L, false)
    }

    override fun onRemoveMemberClick(message: ChatMessageEntity) {
        // Replaces any open confirm dialog; this one cannot be cancelled by touching outside.
        closeKickMemberDialog()
        val uid = message.sendID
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
            com.meldatra.core.kickpurge.KickPurgeCoordinator.TapAction.CONFIRM_NEW -> {
                // A new purge also checks the kick-purge switch, both roles and the member row.
                if (MessageOptionsDialogFragment.canModerateMember(
                        viewModel.businessAccountRepository.isKickPurgeAllowed.value,
                        viewModel.selfRole, viewModel.getMemberRole(sendId), viewModel.getGroupMember(sendId),
                    )) confirmKickPurge(groupId, sendId)
            }
            else -> {}
        }
    }

    override fun onReportClick(message: ChatMessageEntity) {
        val conversationId = viewModel.conversationID
        // Without a conversation id there is nothing to report.
        if (conversationId.isBlank()) return
        SafeNavUtils.navigateSafely(
            findNavController(),
            BaseChatFragmentDirections.actionBaseChatFragmentToGroupSpotterFragment(
                reportType = 3,
                conversationId = conversationId,
                clientMsgId = message.clientMsgID,
            ),
        )
    }

    override fun onQuickReplyTextPicked(text: String) {
        val editText = bindings?.etMessage ?: return
        val text1 = editText.text ?: return
        // Resolves the selection into a replace range within the text length.
        val range = SelectionHelper.resolveRange(text1.length, editText.selectionStart, editText.selectionEnd)
        text1.replace(range.first, range.second, text)
        // The cursor lands right after the inserted reply, clamped to the text length.
        editText.setSelection((range.first + text.length).coerceAtMost(text1.length))
        // Switches back to keyboard mode after inserting.
        keyboardController?.switchInputMode()

    }

    override fun onQuickReplyAttachmentConfirmed(item: QuickReplyItem) {
        viewLifecycleOwner.lifecycleScope.launch {
            // Closes the picker through the callback passed to sendQuickReplyAttachment.
            viewModel.sendQuickReplyAttachment(item) { closeQuickReplyPicker() }
        }
    }

    override fun onQuickReplyAdd() {
        // Opens the screen for adding quick replies.
        SafeNavUtils.navigateSafely(
            findNavController(),
            BaseChatFragmentDirections.actionBaseChatFragmentToQuickReplyNav(),
        )
    }

    override fun onQuoteClick(message: ChatMessageEntity) {
        Timber.d("onQuoteClick : $message")
        // Quoting from the options menu focuses the input.
        showQuote(message, focusInput = true)

    }

    companion object {
        /**
         * Must equal the tag that openQuickReplyPicker uses, so quickReplyPicker can find the
         * picker.
         */
        private const val TAG_QUICK_REPLY = "QuickReplyPickerFragment"

        // Camera launcher results
        private fun takePictureLauncherResult(
            fragment: BaseChatFragment,
            success: Boolean,
        ) {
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
                val quoteId = fragment.mQuoteClientMsgId
                val quoteMessage = fragment.mQuoteOpenIMMessage
                fragment.handleSelectedMediaUris(listOf(fragment.cameraVideoUri!!), quoteId, quoteMessage)
            }
        }
    }
}

private suspend fun BaseChatFragment.`collectAnnouncementState`(flow: Flow<Any?>) {
    // Collects the announcement state while the view lifecycle is at least STARTED.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.collect(AnnouncementStateCollector(this@`collectAnnouncementState`))
    }
}

/**
 * Shows the seconds as two digits after "00:"; for example, 7 becomes "00:07".
 */
private suspend fun BaseChatFragment.collectAudioElapsed(flow: Flow<Int>) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.collectLatest { elapsed ->
            bindings?.includeAudioBar?.tvTime?.text =
                String.format("00:%02d", elapsed)
        }
    }
}

/**
 * On the one-minute event an active recording is stopped and sent through the size check.
 */
private suspend fun BaseChatFragment.collectAudioRecordState(flow: Flow<Boolean>) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.collectLatest { isOneMinute ->
            Timber.d("observeAudioRecord isOneMinute:"+isOneMinute)
            if (isOneMinute) {
                val binding = bindings ?: return@collectLatest
                if (audioRecordViewModel.recordingState.value) {
                    val result = audioRecordViewModel.stopRecording()
                    if (result != null) {
                        val (duration, file) = result
                        // A missing file, or a duration that is null or not above 0, shows the
                        // too-short toast.
                        if (duration != null && duration > 0 && file != null) {
                            checkAudioSizeAndSend(file, duration.toLong(), mQuoteClientMsgId, mQuoteOpenIMMessage)

                        } else {
                            SnackbarToaster.showToast(
                                requireContext(),
                                getString(StringResources.audio_too_short),
                                SnackType.WARNING
                            )
                        }
                    }
                }
                // The bar closes and the input bar returns without the reply bar, whether or not
                // anything was sent.
                binding.includeAudioBar.root.visibility = View.GONE
                restoreInputBarAfterAudio(binding, false)
                messageListController?.onInputBarRestored(true)
            }
        }
    }
}
