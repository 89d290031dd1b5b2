package com.meldatra.ui.chat.room

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.w_2
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.meldatra.core.entity.kotlin.EmojiItem
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.entity.kotlin.Quote
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IConversationServerStateRepository
import com.meldatra.core.utils.AudioPlayerManager
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.openim.api.model.CustomEmojiInfo
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentBaseChatBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.chat.room.adapter.RealtimeMessagesAdapter
import com.meldatra.ui.chat.room.controller.MentionController
import com.meldatra.ui.chat.room.controller.MessageListController
import com.meldatra.ui.chat.room.dialog.MessageOptionsDialogFragment
import com.meldatra.ui.chat.room.manager.BottomPanelManager
import com.meldatra.ui.chat.room.manager.ChatKeyboardController
import com.meldatra.ui.chat.room.manager.ImeInsetsHandler
import com.meldatra.ui.chat.room.quickreply.QuickReplyListener
import com.meldatra.ui.common.businessbadge.BusinessBadgeTracker
import com.meldatra.ui.utils.BurnIndicatorHelper
import com.meldatra.ui.utils.ChatFeature
import com.meldatra.ui.utils.PermissionHelper
import d.f_2
import emoji.EmojiAdapter
import emoji.StickerPanelAdapter
import functionbar.FunctionButtonAdapter
import io.openim.android.sdk.models.Message
import java.io.File
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import taglist.TagListAdapter
import timber.log.Timber

/**
 * 聊天页 Fragment
 */
class BaseChatFragment : BaseFragment<FragmentBaseChatBinding>(), MessageOptionsDialogFragment.MessageOptionsListener, QuickReplyListener {

    /**
     * ViewModel
     */
    override val viewModel: BaseChatViewModel by viewModel()
    /**
     * 录音相关
     */
    internal val audioRecordViewModel: AudioRecordViewModel by viewModel()
    /**
     * 好友相关
     */
    private val friendViewModel: FriendManagementViewModel by viewModel()
    private val businessBadgeRepository: BusinessBadgeRepository by inject()
    var businessBadgeTracker: BusinessBadgeTracker? = null
    var isFirstInit: Boolean = true
    private val callRepository: ChatCallRepository by inject()
    internal val conversationRepository: IConversationRepository by inject()
    internal val conversationServerStateRepository: IConversationServerStateRepository by inject()
    private val kickPurgeCoordinator: ChatKickPurgeCoordinator by inject()
    private val departedCleanupCoordinator: DepartedCleanupCoordinator by inject()

    /**
     * Adapters
     */
    var chatAdapter: RealtimeMessagesAdapter? = null
    private lateinit var functionButtonAdapter: FunctionButtonAdapter
    private var keyboardController: ChatKeyboardController? = null
    private var mentionController: MentionController? = null

    /**
     * 底部面板控制器
     */
    private var bottomPanelManager: BottomPanelManager? = null
    private var chatWindowInsets: ImeInsetsHandler? = null
    internal var messageListController: MessageListController? = null
    private lateinit var permissionHelper: PermissionHelper

    private var savedMessageScrollState: MessageListController.ScrollState? = null
    private var pendingRestoreQuoteId: String? = null
    private var functionPanelForReply: Boolean = false
    private var quote: Quote? = null
    private var quickReplyBackCallback: w_2? = null

    var mediaRetryDialog: androidx.appcompat.app.a_2? = null
    var pendingOnResumeActions: (() -> Unit)? = null

    var departedCapabilityRechecked: Boolean = false

    private var mQuoteChatID: Long = 0
    var mQuoteClientMsgId: String = ""  // 保存引用消息的 clientMsgID
    var mQuoteOpenIMMessage: io.openim.android.sdk.models.Message? = null
    var isHasAdmin: Boolean = false

    /**
     * Created on first use and bound to the fragment's lifecycleScope.
     */
    private val mediaSendQueue by lazy { ChatMediaSendQueue(lifecycleScope) }

    private var quotePreparation: Deferred<Message?>? = null
    private var inputRevision = 0L
    internal var quoteRevision = 0L
    internal var roomName: String = ""
    private var quoteToJson: String = ""
    private var showQuickReplyButton: Boolean = false

    private var showCallButton: Boolean = false

    private var tagListAdapter = TagListAdapter(
        { user: GroupUser -> mentionController?.selectMember(user) },
        { name: String, userId: Long -> friendCacheService.getDisplayName(userId, name) }
    )

    // 在光标处插入表情，并把光标移到表情之后
    private val emojiAdapter = EmojiAdapter { emojiItem: EmojiItem ->
        bindings?.let { binding ->
            val editable = binding.etMessage.editableText
            // selectionStart is -1 when the field has no selection; clamping to 0 inserts the
            // emoji at the start instead of throwing.
            val start = binding.etMessage.selectionStart.coerceAtLeast(0)
            try {
                editable.insert(start, emojiItem.char)
                // The cursor lands after the whole emoji, e.g. start 3 with a two-char emoji gives
                // 5, clamped to the text length.
                val selection = (start + emojiItem.char.length).coerceIn(0, editable.length)
                binding.etMessage.setSelection(selection)
            } catch (e: Exception) {
                // A failed insert is only logged; the text field is left as it was.
                Timber.w(e, "emoji insert error")
            }
        }
    }

    internal val stickerPanelAdapter = StickerPanelAdapter { emoji: CustomEmojiInfo ->
        viewModel.sendEmojiMessage(0, emoji.fileUrl)
        // Sending a sticker also drops any pending quote and closes the bottom panel.
        quoteResetUi()
        closeBottom(true)
    }

    private val pickMediaLauncher =
        registerForActivityResult(f_2(9)) { uris ->
            if (uris.isNotEmpty() && isAdded) {
                lifecycleScope.launch { sendMediaByUris(uris) }
            }
        }
    private val takePictureLauncher =
        registerForActivityResult(d.l_2()) { success ->
            if (success && isAdded) {
                cameraImageUri?.let { uri ->
                    lifecycleScope.launch { sendMediaByUris(listOf(uri)) }
                }
            }
            // The camera URI is cleared whether or not capture succeeded, so a later result cannot
            // resend an old file.
            cameraImageUri = null
        }

    private val takeVideoLauncher =
        registerForActivityResult(d.b_2()) { success ->
            if (success && isAdded) {
                cameraVideoUri?.let { uri ->
                    lifecycleScope.launch { sendMediaByUris(listOf(uri), forceVideo = true) }
                }
            }
            // Cleared on every result, as with the image URI.
            cameraVideoUri = null
        }

    private val fileLauncher =
        registerForActivityResult(d.c_2()) { uri ->
            if (uri != null && isAdded) {
                lifecycleScope.launch { sendFileByUri(uri) }
            }
        }

    private var quoteTextJob: Job? = null

    private var cameraImageUri: Uri? = null
    private var cameraVideoUri: Uri? = null
    private var mKickMemberDialog: androidx.appcompat.app.a_2? = null

    private val audioPlayerManager = AudioPlayerManager.getInstance()

    private val gson by lazy { Gson() }
    private val friendCacheService: FriendCacheService by inject()
    private val fileProcessor: ChatFileProcessor by inject()

    override fun getViewBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): FragmentBaseChatBinding {
        return FragmentBaseChatBinding.inflate(inflater, container, false)
    }

    /**
     * 根据功能按钮数量调整 RecyclerView 的布局
     */
    private fun adjustRecyclerViewPadding(itemCount: Int) {
        bindings?.rvFunctionButtons?.let { recyclerView ->
            val res = resources
            // Exactly three buttons use a three-column grid; any other count, zero included, uses
            // four columns.
            if (itemCount == 3) {
                // 调整ConstraintLayout的宽度
                (recyclerView.layoutParams as? ConstraintLayout.b_2)?.let { layoutParams ->
                    layoutParams.width = ConstraintLayout.b_2.MATCH_PARENT
                    layoutParams.t = 0
                    layoutParams.v = 0
                    recyclerView.layoutParams = layoutParams
                }

                val gridLayoutManager =
                    androidx.recyclerview.widget.GridLayoutManager(context, 3) // 3列布局
                recyclerView.layoutManager = gridLayoutManager

                recyclerView.setPadding(0, 0, 0, 0)

            } else {
                (recyclerView.layoutParams as? ConstraintLayout.b_2)?.let { layoutParams ->
                    layoutParams.width = ConstraintLayout.b_2.MATCH_PARENT
                    layoutParams.t = 0
                    layoutParams.v = 0
                    recyclerView.layoutParams = layoutParams
                }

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
        // Tied to the view lifecycle, so the job is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                val cached = conversationRepository.getBurnAfterReadingState(
                    viewModel.roomSessionId,
                    viewModel.roomGroupId,
                )
                // The cached state is applied at once, so the flag is correct before the slower
                // server check below finishes.
                if (cached.isEnabled) {
                    BurnIndicatorHelper.enableSecure(activity)
                } else {
                    BurnIndicatorHelper.disableSecure(activity)
                }
                // Group and notification conversations rely on the cached state alone.
                if (viewModel.isGroupChat() || viewModel.isNotificationConversation()) return@launch

                val sessionId = viewModel.roomSessionId
                val local = conversationRepository.getMessageSession(sessionId, 0L)
                // Without a local session there is no conversation ID, so the cached state stays
                // in effect.
                val conversationID = local?.conversationID ?: return@launch
                val resolved = conversationServerStateRepository.resolveBurnState(conversationID, cached)
                // The flag is toggled again only when the server-resolved state differs from the
                // cached one.
                if (resolved.isEnabled != cached.isEnabled) {
                    if (resolved.isEnabled) {
                        BurnIndicatorHelper.enableSecure(activity)
                    } else {
                        BurnIndicatorHelper.disableSecure(activity)
                    }
                }
                // The refresh runs even when the resolved state matched the cache.
                conversationServerStateRepository.refreshBurnState(conversationID, cached)
            } catch (e: CancellationException) {
                // Rethrowing cancellation keeps a cancelled launch, such as one whose view was
                // destroyed, from reaching the generic handler below and clearing the secure flag
                // as if the lookup had failed.
                throw e
            } catch (e: Exception) {
                // Any other failure falls back to clearing the flag, so the screen is never left
                // secure on an unknown state.
                Timber.d(e, "applyBurnSecureFlag failed, fallback to disable")
                BurnIndicatorHelper.disableSecure(activity)
            }
        }
    }

    private fun audio() {
        permissionHelper.requestPermissions(
            ChatFeature.AUDIO,
            object : PermissionHelper.PermissionCallback {

                override fun onDenied(deniedPermissions: List<String>) {}

                override fun onGranted() {
                    // The permission result can arrive after the fragment has lost its context.
                    val ctx = safeContext ?: return
                    // Recording starts only if the audio bar is still shown, since the user may
                    // have closed it while the permission prompt was open.
                    bindings?.includeAudioBar?.root?.let { root ->
                        if (root.visibility == View.VISIBLE) {
                            // The timestamp gives each recording its own file in the cache
                            // directory.
                            val outputFile = File(
                                ctx.cacheDir, "audio_${System.currentTimeMillis()}.m4a"
                            )
                            // When recording cannot start, the bar is hidden and the input bar
                            // restored before the user is told.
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

    /**
     * Returns true only when no clear happened since the retry began, e.g. clearRevision 3 and
     * current() 4 gives false.
     */
    internal suspend fun awaitMediaRetry(
        clearRevision: Long,
        current: () -> Long
    ): Boolean = coroutineScope {
        // 只有在发起后没有发生清空时，重试才有效
        current() == clearRevision
    }
}
