package com.meldatra.ui.chat.room

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.sdk.R
import com.meldatra.sdk.databinding.FragmentBaseChatBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.chat.room.controller.MentionController
import com.meldatra.ui.chat.room.dialog.MessageOptionsDialogFragment
import com.meldatra.ui.chat.room.quickreply.QuickReplyListener
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.merge

/**
 * Every observer here is tied to viewLifecycleOwner, so all collection ends when the fragment's
 * view is destroyed and starts again from observeData for a new view.
 */
class BaseChatFragment : BaseFragment<FragmentBaseChatBinding>(), MessageOptionsDialogFragment.MessageOptionsListener, QuickReplyListener {
    /**
     * Stays null until a MentionController is assigned. While null, member ids returned under
     * TAG_RESULT are dropped without inserting a mention.
     */
    private var mentionController: MentionController? = null

    /**
     * 观察音频录制状态
     */
    @SuppressLint("DefaultLocale")
    private fun observeAudioRecord() {
        // 监听录制时长变化
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection is cancelled when the view drops below STARTED and restarts from the
            // flow's current state on return. collectLatest cancels work for an older duration
            // when a newer one arrives.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                audioRecordViewModel.duration.collectLatest { duration ->
                }
            }
        }

        // 监听录音一分钟事件
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                audioRecordViewModel.audioRecordOneMinuteEvent.collectLatest {
                }
            }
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
                        val groupMember = viewModel.getGroupMember(userId)
                            ?: GroupUser(userId = userId, nickName = userId.toString())

                        // 调用 MentionController 插入 @ 实体
                        controller.insertMention(groupMember)
                    }
                }
        }

        // The key is removed after navigating, so a later getLiveData for it starts empty and the
        // same userId does not open the friend chooser a second time.
        findNavController().currentBackStackEntry?.savedStateHandle?.let { savedStateHandle ->
            savedStateHandle.getLiveData<Long>("CARD_USER_ID")
                ?.observe(viewLifecycleOwner) { userId ->
                    // Navigate to SendCardChooseFriendFragment with the selected userId
                    findNavController().navigate(
                        R.id.sendCardChooseFriendFragment,
                        Bundle().apply {
                            // The chooser receives the card owner's id under USER_ID, and the
                            // callback to run on selection under CALLBACK.
                            putLong("USER_ID", userId)
                            putSerializable(
                                "CALLBACK",
                                object : com.meldatra.ui.chat.SendCardCallback {
                                    // Sends a card for the chosen friend, with the friend's id as
                                    // both targetId and userId. A null userId throws here. A
                                    // missing nickname or avatar is sent as an empty string.
                                    override fun onFriendSelected(friend: com.meldatra.core.entity.kotlin.FriendProfile) {
                                        messageController.sendCardMessage(
                                            targetId = friend.userId!!,
                                            userId = friend.userId!!,
                                            nickname = friend.nickname ?: "",
                                            avatar = friend.avatar ?: ""
                                        )
                                    }
                                }
                            )
                        }
                    )

                    // Clean up SavedStateHandle
                    savedStateHandle.remove<Long>("CARD_USER_ID")
                }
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
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.banStatus.collect { result ->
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


    /**
     * Collects without repeatOnLifecycle, so results keep arriving and toasts can show while the
     * view is stopped, until the view lifecycle is destroyed.
     */
    private fun observeCollectStatus() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.collectStatus.collect { result ->
                when (result) {
                    is DataResult.Success -> {
                        if (result.data is com.meldatra.ui.chat.model.CollectCallbackData) {
                            val callback = result.data
                            // A Success result still counts as a failed collect when errMsg is
                            // non-empty, and that message is shown as a toast.
                            if (callback.errMsg.isNotEmpty()) {
                                // 收藏失败
                                callback.errMsg?.let { showToast(it) }
                            }
                        }
                    }
                    is DataResult.Error -> {
                        // 使用安全的Toast显示方法
                        result.error.throwable.message?.let { showToast(it) }
                    }
                    else -> Unit
                }
            }
        }
    }

    private fun observeCustomEmojiData() {
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.customEmojis.collect { entities ->
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.customEmojisLoadDone.collect {
                }
            }
        }
    }

    private fun observeData() {

        // Seeded with the revision held before collection starts, so an emission equal to it,
        // including a replay after restarting on STARTED, is skipped. Only a changed revision gets
        // past the check.
        var lastHistoryClearRevision = viewModel.historyClearRevision.value
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.historyClearRevision.collect { revision ->
                    if (revision == lastHistoryClearRevision) {
                        return@collect
                    }
                    // Updated only after the equality check, so each distinct revision passes
                    // exactly once until it changes again.
                    lastHistoryClearRevision = revision
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.sendErrorEvent.collect { }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Network send errors and recall errors share one collector, so both are handled
                // the same way, in arrival order.
                merge(viewModel.sendNetworkErrorEvent, viewModel.recallError)
                    .collect {
                    }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.cardClickResult.collect { result ->
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.privateConversationRemoved.collect { removed ->
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.confirmedRosterVersion.collect {  }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                departedCleanupCoordinator.cleanupEvents().collect { cleanupEvent ->
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.roomSessionRetired.collect { retired ->
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.chatRoomEvent.collect { event ->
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
                viewModel.isHasAdmin.collect { hasAdmin ->
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.canVoiceCall.collect { _ ->
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.quickReplyEntryVisible.collect { visible ->
                }
            }
        }
        
        // 初始化新的状态监听
        observeMessageSessionInfo()
        observeGroupBanState()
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

    /**
     * Like observeCollectStatus, this collector is not paused between STOPPED and STARTED, so
     * delete errors are toasted even while the view is stopped.
     */
    private fun observeDeleteStatus() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.deleteStatus.collect { result ->
                when (result) {
                    is DataResult.Success -> {
                        // 删除成功
                    }
                    is DataResult.Error -> {
                        // 删除失败
                        result.error.throwable.message?.let { showToast(it) }
                    }
                    is DataResult.Loading -> {
                        // 显示加载状态
                    }
                    is DataResult.Empty -> Unit
                }
            }
        }
    }
}
