package com.meldatra.ui.chat.room

import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.meldatra.core.database.entity.MessageSessionEntity
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.utils.OnlineStatusDisplay
import com.meldatra.sdk.R
import com.meldatra.sdk.databinding.FragmentBaseChatBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.chat.room.BaseChatViewModel.MultiSelectAction
import com.meldatra.ui.chat.room.dialog.MessageOptionsDialogFragment
import com.meldatra.ui.chat.room.manager.BottomPanelManager
import com.meldatra.ui.chat.room.manager.ChatKeyboardController
import com.meldatra.ui.chat.room.quickreply.QuickReplyListener
import com.meldatra.ui.chat.room.quickreply.QuickReplyPickerFragment
import com.meldatra.ui.utils.SafeNavUtils
import emoji.EmojiAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Chat room screen. It receives message-option and quick-reply callbacks, and binds view model
 * state to the views while the fragment is at least STARTED.
 */
class BaseChatFragment : BaseFragment<FragmentBaseChatBinding>(),
    MessageOptionsDialogFragment.MessageOptionsListener,
    QuickReplyListener {

    private lateinit var bottomPanelManager: BottomPanelManager
    /**
     * Nullable: the emoji, function and input handlers do nothing while no controller is set.
     */
    private var keyboardController: ChatKeyboardController? = null

    private val emojiAdapter = EmojiAdapter()

    private fun observeEmojiData() {
        viewLifecycleOwner.lifecycleScope.launch {
            try {
                // Emoji data is read off the main thread and submitted back in the view's scope. A
                // failure is only logged, and the adapter keeps its previous list.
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
        // Only group chats collect a ban state.
        if (!viewModel.isGroupChat()) return
        // Pairing the ban state with the cooldown clock makes each clock tick recompute the
        // remaining duration shown in the hint; collectLatest drops a stale tick.
        val banStateFlow = combine(
            viewModel.groupBanState,
            viewModel.cooldownClock,
            ::Pair
        )
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                banStateFlow.collectLatest { (state, now) ->
                    if (state.isBanned) {
                        bindings?.messageInput?.hint =
                            getString(R.string.banned_message_hint_with_duration, state.formatDuration(now))
                    } else {
                        // Called on every non-banned emission, which includes each clock tick.
                        setTextChangeListener()
                    }
                }
            }
        }
    }

    private fun observeGroupMemberStatus() {
        val groupMembersMap = viewModel.groupMembersMap
        viewLifecycleOwner.lifecycleScope.launch {
            // The launch lives in the view's scope but repeatOnLifecycle follows the fragment's
            // own lifecycle. Collection ends with the view and pauses whenever the fragment drops
            // below STARTED.
            collectGroupMembersOnStarted(this@BaseChatFragment, groupMembersMap, this@BaseChatFragment)
        }
    }

    private suspend fun collectGroupMembersOnStarted(
        owner: LifecycleOwner,
        groupMembersMap: StateFlow<Map<String, GroupUser>>,
        fragment: BaseChatFragment
    ) {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            groupMembersMap.collect { map: Map<String, GroupUser> ->
                val isOnline = map[fragment.viewModel.myUserNumber.value]?.isOnline
                fragment.bindings?.messageInput?.apply {
                    if (isOnline != true) {
                        updateUIForGroupChat()
                    } else {
                        hint = fragment.getString(R.string.hint_enter_message)
                    }
                }
            }
        }
    }

    private fun observeInvalidChatMessage() {
        val invalidChatMessage = viewModel.invalidChatMessage
        viewLifecycleOwner.lifecycleScope.launch {
            collectInvalidChatMessageLatest(this@BaseChatFragment, invalidChatMessage, this@BaseChatFragment)
        }
    }

    private suspend fun collectInvalidChatMessageLatest(
        owner: LifecycleOwner,
        invalidChatMessage: StateFlow<String>,
        fragment: BaseChatFragment
    ) {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            invalidChatMessage.collectLatest { message ->
                if (message.isNullOrBlank()) return@collectLatest
                XUIDialog(fragment.requireActivity()).apply {
                    setTitle(com.meldatra.sdk.R.string.hint)
                    setMessage(message)
                    setPositiveButton(com.meldatra.sdk.R.string.ok) { dismiss() }
                }.show()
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
        kickOutGroupStatus: StateFlow<DataResult>,
        fragment: BaseChatFragment
    ) {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            kickOutGroupStatus.collect {
                // The DataResult is not inspected: in a group chat any value finishes the host
                // activity, including the current one delivered each time collection starts.
                if (fragment.viewModel.isGroupChat() == true) {
                    fragment.requireActivity().finish()
                }
            }
        }
    }

    /**
     * Session info is collected twice. collectLatest drives toolbar and menu binding, where a
     * newer value cancels an unfinished one. collect lets openIntroductionIfNeeded see every
     * value.
     */
    private fun observeMessageSessionInfo() {
        val messageSessionInfo = viewModel.messageSessionInfo
        viewLifecycleOwner.lifecycleScope.launch {
            collectSessionInfoLatest(this@BaseChatFragment, messageSessionInfo, this@BaseChatFragment)
        }
        val messageSessionInfo2 = viewModel.messageSessionInfo
        viewLifecycleOwner.lifecycleScope.launch {
            collectSessionInfoOnStarted(this@BaseChatFragment, messageSessionInfo2, this@BaseChatFragment)
        }
        val friendOnlineStatus = viewModel.friendOnlineStatus
        viewLifecycleOwner.lifecycleScope.launch {
            collectFriendOnlineOnStarted(this@BaseChatFragment, friendOnlineStatus, this@BaseChatFragment)
        }
        // Reads only the session info present at this moment. A roomSessionId of zero or less, or
        // a missing or non-numeric userID, skips the friend lookup.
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
            sessionInfoFlow.collectLatest { sessionInfo ->
                sessionInfo?.let {
                    fragment.bindings?.toolbar?.title = fragment.sessionDisplayName(it)
                    fragment.initProductCategoryViews(sessionInfo)
                    fragment.setMenuIconVisibility(sessionInfo)
                    fragment.updateTextCount(
                        sessionInfo.maxAllowedWordsPerResponse.takeIf { count -> count >= 0 }
                    )
                    fragment.viewModel.setHotelInfo(sessionInfo.hotelInfo)
                    // Runs once per session: showTranslation is set to true and saved below, so
                    // later emissions skip this block. translateOn == true with a target language
                    // turns list translation on and then clears the flag; translateOn == null
                    // leaves the enabled state unchanged.
                    if (sessionInfo.showTranslation != true) {
                        val translateLang = fragment.translateMenuTargetLanguage()
                        fragment.adapter.translateLanguage = translateLang
                        if (sessionInfo.translateOn == true && translateLang.isNotBlank()) {
                            fragment.viewModel.setMessageListTranslationEnabled(true)
                            // The entity is changed in place and saved here with translateOn
                            // cleared; the call after the branch saves it again with
                            // showTranslation also set.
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

    private suspend fun collectSessionInfoOnStarted(
        owner: LifecycleOwner,
        sessionInfoFlow: Flow<MessageSessionEntity?>,
        fragment: BaseChatFragment
    ) {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            sessionInfoFlow.collect { sessionInfo ->
                sessionInfo?.let {
                    fragment.openIntroductionIfNeeded(it)
                }
            }
        }
    }

    private suspend fun collectFriendOnlineOnStarted(
        owner: LifecycleOwner,
        friendOnlineStatus: StateFlow<OnlineStatusDisplay>,
        fragment: BaseChatFragment
    ) {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            friendOnlineStatus.collect { status ->
                fragment.bindings?.tvStatus?.apply {
                    // If the status dot view is absent, binding is skipped for this value.
                    status?.bind(
                        statusView = fragment.bindings?.viewStatusDot ?: return@apply,
                        textView = this
                    )
                }
            }
        }
    }

    private suspend fun collectGroupApplyCountOnStarted(
        owner: LifecycleOwner,
        groupApplyCount: Flow<Int>,
        fragment: BaseChatFragment
    ) {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            groupApplyCount.collect { count ->
                fragment.bindings?.flNewApplyTip?.visibleOrGone(count > 0)
            }
        }
    }

    private fun observeMultiSelectState() {
        // 监听多选模式状态变化
        val multiSelectModeState = viewModel.multiSelectModeState
        viewLifecycleOwner.lifecycleScope.launch {
            collectMultiSelectModeLatest(this@BaseChatFragment, multiSelectModeState, this@BaseChatFragment)
        }

        // 监听选中消息ID列表变化
        val selectedMessageIds = viewModel.selectedMessageIds
        viewLifecycleOwner.lifecycleScope.launch {
            collectSelectedIdsLatest(this@BaseChatFragment, selectedMessageIds, this@BaseChatFragment)
        }

        // 监听选中数量变化
        val selectedCount = viewModel.selectedCount
        viewLifecycleOwner.lifecycleScope.launch {
            collectSelectedCountLatest(this@BaseChatFragment, selectedCount, this@BaseChatFragment)
        }

        // 监听多选操作事件
        val multiSelectActions = viewModel.multiSelectActions
        viewLifecycleOwner.lifecycleScope.launch {
            collectMultiSelectActionsLatest(this@BaseChatFragment, multiSelectActions, this@BaseChatFragment)
        }
    }

    private suspend fun collectMultiSelectModeLatest(
        owner: LifecycleOwner,
        uiState: Flow<BaseChatViewModel.MultiSelectModeState>,
        fragment: BaseChatFragment
    ) {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            uiState.collectLatest { state ->
                fragment.adapter.updateMultiSelectMode(state.isMultiSelectMode)
                if (state.isMultiSelectMode) {
                    // 进入多选模式，隐藏正常UI
                    fragment.bindings?.run {
                        messageInput.visibility = View.GONE
                        rlTips.visibility = View.GONE

                        // 显示多选工具栏
                        multiSelectToolbar.visibility = View.VISIBLE

                        // 隐藏NestedScrollView
                        isMenuExpanded = true
                        layoutProductTabs.isGone = true
                    }

                    // Entering multi-select also posts EVENT_HIDE_REFER_VIEW on the default
                    // EventBus.
                    EventBus.getDefault().post(BusEvent(EventBusConstant.EVENT_HIDE_REFER_VIEW))
                } else {
                    // 退出多选模式，隐藏多选工具栏，恢复正常UI
                    fragment.bindings?.run {
                        messageInput.visibility = View.VISIBLE
                        rlTips.visibility = View.VISIBLE

                        // 隐藏多选工具栏
                        multiSelectToolbar.visibility = View.GONE

                        // 恢复NestedScrollView
                        isMenuExpanded = false
                        layoutProductTabs.isVisible = true
                    }
                    // Leaving multi-select also closes the menu after the normal views are
                    // restored.
                    fragment.hideMenu()
                }
            }
        }
    }

    private suspend fun collectSelectedIdsLatest(
        owner: LifecycleOwner,
        selectedMessageIds: Flow<List<String>>,
        fragment: BaseChatFragment
    ) {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            selectedMessageIds.collectLatest { selectedIds ->
                selectedIds.forEach { logD(it) }
                // 通知适配器选中状态变化
                fragment.adapter.updateSelectedMessages(selectedIds)
            }
        }
    }

    private suspend fun collectSelectedCountLatest(
        owner: LifecycleOwner,
        selectedCount: Flow<Int>,
        fragment: BaseChatFragment
    ) {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            selectedCount.collectLatest { count ->
                if (viewModel.isMultiSelectMode) {
                    // 更新多选工具栏标题显示选中数量
                    fragment.updateMultiSelectTitle(count)
                }
            }
        }
    }

    private suspend fun collectMultiSelectActionsLatest(
        owner: LifecycleOwner,
        actions: Flow<MultiSelectAction>,
        fragment: BaseChatFragment
    ) {
        owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            actions.collectLatest { action ->
                when (action) {
                    is MultiSelectAction.Delete -> {

                    }

                    is MultiSelectAction.Pin -> {
                        // 显示固定对话框
                        showPinMessageDialog()
                    }

                    is MultiSelectAction.Forward -> {

                    }

                    is MultiSelectAction.Copy -> {

                    }

                    is MultiSelectAction.Cancel -> {
                        // 取消多选模式
                        fragment.viewModel.updateMultiSelectMode(false)
                    }
                }
            }
        }
    }

    private fun observeUploadErrors() {
        val uploadError = viewModel.uploadError
        viewLifecycleOwner.lifecycleScope.launch {
            // Not tied to STARTED: errors are logged for the whole view lifetime, even while
            // stopped.
            uploadError.collect { error ->
                Timber.w("Upload error: %s", error)
            }
        }
    }

    /**
     * 点击表情按钮
     */
    private fun onClickEmoji() {
        keyboardController?.showEmojiPanel()
    }

    /**
     * 点击功能面板切换按钮
     */
    private fun onClickFunction() {
        keyboardController?.showFunctionPanel()
    }

    private fun onClickInput(mode: BottomPanelManager.Mode = BottomPanelManager.Mode.IME) {
        keyboardController?.switchInputMode(mode)
    }

    /**
     * 点击快捷回复
     */
    internal fun openQuickReplyPicker() {
        // Calls made before the panel manager is set up are ignored.
        if (!::bottomPanelManager.isInitialized) {
            return
        }
        // Quick replies are already showing, so no second picker is built.
        if (bottomPanelManager.getMode() == BottomPanelManager.Mode.QUICK_REPLY) {
            return
        }
        // replace keeps at most one picker in the container; with no binding, nothing is shown.
        bindings?.flQuickReplyPanel?.let { container ->
            childFragmentManager.beginTransaction()
                .replace(container.id, QuickReplyPickerFragment(), "QuickReplyPickerFragment")
                .commit()
            keyboardController?.showQuickReply()
        }
    }

    private fun openRoomDetails() {
        // Notification conversations open no details screen.
        if (viewModel.isNotificationConversation()) return
        if (viewModel.isGroupChat() == true) {
            SafeNavUtils.navigateSafely(
                nav = findNavController(),
                direction = BaseChatFragmentDirections.actionBaseChatFragmentToGroupDetailFragment(
                    viewModel.roomGroupId, viewModel.isGuestChannel()
                )
            )
        } else {
            SafeNavUtils.navigateSafely(
                nav = findNavController(),
                direction = BaseChatFragmentDirections.actionBaseChatFragmentToFriendDetailFragment(
                    conversationId = viewModel.roomSessionId,
                    friendName = sessionDisplayName(viewModel.messageSessionInfo.value),
                    friendAvatarUrl = viewModel.messageSessionInfo.value?.faceURL ?: "",
                    friendUserID = viewModel.messageSessionInfo.value?.userID?.toLongOrNull() ?: 0L
                )
            )
        }
    }
}
