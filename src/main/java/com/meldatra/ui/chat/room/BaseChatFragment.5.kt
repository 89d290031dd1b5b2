package com.meldatra.ui.chat.room

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.navigation.fragment.findNavController
import chataction.ChatActionListener
import chatlist.ChatListItem
import chatutil.parseGroupInfo
import com.google.gson.Gson
import com.meldatra.core.cache.FriendCacheService
import com.meldatra.core.call.domain.repository.CallRepository
import com.meldatra.core.database.entity.ChatMessageEntity
import com.meldatra.core.departedcleanup.DepartedCleanupCoordinator
import com.meldatra.core.entity.kotlin.MultimediaFileCategory
import com.meldatra.core.entity.kotlin.RequestApplyFriend
import com.meldatra.core.kickpurge.KickPurgeCoordinator
import com.meldatra.core.repository.contract.IBusinessBadgeRepository
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IConversationServerStateRepository
import com.meldatra.core.upload.FileProcessor
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.core.utils.Utils
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentBaseChatBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.chat.friendDetail.FriendDetailViewModel
import com.meldatra.ui.chat.room.controller.MentionController
import com.meldatra.ui.chat.room.controller.MessageListController
import com.meldatra.ui.chat.room.dialog.MessageOptionsDialogFragment
import com.meldatra.ui.chat.room.manager.ChatKeyboardController
import com.meldatra.ui.chat.room.quickreply.QuickReplyListener
import com.meldatra.ui.user.friendRequestFlowViewModel
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.SafeNavUtils
import io.openim.android.sdk.models.Message
import timber.log.Timber

class BaseChatFragment : BaseFragment<FragmentBaseChatBinding>(), QuickReplyListener,
    MessageOptionsDialogFragment.MessageOptionsListener {

    private var keyboardController: ChatKeyboardController? = null
    private var mentionController: MentionController? = null
    private var messageListController: MessageListController? = null
    private var mQuoteClientMsgId: String? = null
    private var mQuoteOpenIMMessage: Message? = null

    /**
     * Each dependency is fetched through callChat on first access only, so none of them should be
     * read before callChat can supply it.
     */
    private val fileProcessor: FileProcessor by lazy { callChat { fileProcessor } }
    private val friendViewModel: FriendDetailViewModel by lazy { callChat { friendViewModel } }
    private val conversationRepository: IConversationRepository by lazy { callChat { conversationRepository } }
    private val gson: Gson by lazy { callChat { gson } }
    private val businessBadgeRepository: IBusinessBadgeRepository by lazy { callChat { businessBadgeRepository } }
    private val friendCacheService: FriendCacheService by lazy { callChat { friendCacheService } }
    private val callRepository: CallRepository by lazy { callChat { callRepository } }
    private val mediaSendQueue: ChatMediaSendQueue by lazy { callChat { mediaSendQueue } }
    private val conversationServerStateRepository: IConversationServerStateRepository by lazy { callChat { conversationServerStateRepository } }
    private val kickPurgeCoordinator: KickPurgeCoordinator by lazy { callChat { kickPurgeCoordinator } }
    private val audioRecordViewModel: AudioRecordViewModel by lazy { callChat { audioRecordViewModel } }
    private val departedCleanupCoordinator: DepartedCleanupCoordinator by lazy { callChat { departedCleanupCoordinator } }

    // 選取檔案後保留讀取權限，並以檔案形式送出
    private val fileLauncher = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri: Uri? ->
        if (uri != null) {
            try {
                // If the persistable grant fails, the failure is only logged and the file is still
                // sent, so access is limited to the grant that came with this result.
                requireContext().contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } catch (e: Exception) {
                Timber.d("fileLauncher error" + e.message)
            }
            // forceAsFile = true makes a picked image or video go out as a file attachment rather
            // than as media, and the current quote target is carried along.
            handleSelectedMediaUris(listOf(uri), mQuoteClientMsgId, mQuoteOpenIMMessage, forceAsFile = true)
        }
    }

    /**
     * True only in a one-to-one chat; group and notification conversations never show the peer
     * badge.
     */
    private val showsPeerBusinessBadge: Boolean
        get() = !viewModel.isGroupChat && !viewModel.isNotificationConversation

    /**
     * Keeps only message rows sent by others, in list order; duplicates are not removed, and rows
     * with a null sendID are dropped.
     */
    private fun groupSenderIDs(items: List<ChatListItem>): List<String> =
        items.mapNotNull { (it as? ChatListItem.MessageItem)?.entity?.takeIf { entity -> !entity.isSelfMessage }?.sendID }

    private fun createChatMessageListener(): ChatActionListener {
        return object : ChatActionListener {

            override fun onUserAvatarClick(sUserId: String) {
                Timber.d("onAvatarClick :$sUserId")
                // RoomJoinPolicy picks exactly one action, and every branch below returns, so at
                // most one navigation happens per click.
                when (val action = RoomJoinPolicy.resolveJoinResult(
                    userId             = sUserId,
                    ownerId            = viewModel.ownerId,
                    isSystemRoom       = viewModel.isNotificationConversation,
                    isGroupRoom        = viewModel.isGroupChat,
                    groupId            = viewModel.roomGroupId,
                    isFriend           = friendViewModel::isFriendRoute,
                    targetRoleProvider = this@BaseChatFragment::groupRoleRoute,
                )) {
                    RoomAction.Ignore -> return
                    RoomAction.Self -> {
                        SafeNavUtils.navigateSafely(
                            findNavController(),
                            BaseChatFragmentDirections.actionBaseChatFragmentToPersonalInfoFragment(),
                        )
                        return
                    }

                    is RoomAction.NotificationProfile -> {
                        // When session info has not loaded yet, name and avatar fall back to empty
                        // strings.
                        val sessionInfo = viewModel.messageSessionInfo.value
                        SafeNavUtils.navigateSafely(
                            findNavController(),
                            BaseChatFragmentDirections.actionBaseChatFragmentToAddFriendResultFragment(
                                userId = action.userId,
                                groupId = 0L,
                                remark = "",
                                canAddFriend = false,
                                groupRole = 0,
                                targetRole = 0,
                                showName = sessionInfo?.showName.orEmpty(),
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
                        // The request flow is started before navigating so the add-friend screen
                        // gets its flowId.
                        val flowId = friendRequestFlowViewModel.startGroup(action.userId, action.groupId)
                        val addFriendReferrerType =
                            RequestApplyFriend.getTypeContent(
                                RequestApplyFriend.SOURCE_TYPE.Group_Head,
                                action.groupId.toString(),
                            )
                        // If group info has not loaded, canAddFriend falls back to false.
                        val groupInfoItem = viewModel.groupInfo.value
                        SafeNavUtils.navigateSafely(
                            findNavController(),
                            BaseChatFragmentDirections.actionBaseChatFragmentToAddFriendResultFragment(
                                userId = action.userId,
                                groupId = action.groupId,
                                remark = addFriendReferrerType,
                                requestFlowId = flowId,
                                canAddFriend = groupInfoItem?.groupData?.isCanAddFriend ?: false,
                                groupRole = viewModel.selfRole,
                                targetRole = action.targetRole,
                            ),
                        )
                        return
                    }

                    is RoomAction.ProfileOnly -> {
                        // Opens the profile with adding disabled and both roles set to 0.
                        SafeNavUtils.navigateSafely(
                            findNavController(),
                            BaseChatFragmentDirections.actionBaseChatFragmentToAddFriendResultFragment(
                                userId = action.userId,
                                groupId = 0L,
                                remark = "",
                                canAddFriend = false,
                                groupRole = 0,
                                targetRole = 0,
                            ),
                        )
                        return
                    }
                }
            }

            override fun onUserAvatarLongClick(sUserId: String): Boolean {
                if (viewModel.isGroupChat) {
                    // A non-numeric user id becomes 0L, and the tag sheet is still opened with it.
                    sUserId.toLongOrNull().let { uidNn ->
                        SafeNavUtils.navigateSafely(
                            findNavController(),
                            BaseChatFragmentDirections.actionTagNameBottomSheet(uidNn ?: 0L),
                        )
                    }
                }
                // Consumes the long press even outside a group chat, where nothing happens.
                return  true
            }

            override fun onMessageLongClick(entity: ChatMessageEntity, view: View): Boolean {
                // In a group chat the dialog also gets both roles and the sender's member record,
                // so options can depend on them.
                if (viewModel.isGroupChat) {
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
                Timber.d("[RESEND] 透過 OpenIM 重送: clientMsgID=${entity.clientMsgID}, contentType=${entity.contentType}")
                // Resends through the view model; the entity is passed as it is.
                viewModel.resendMessage(entity)
            }

            override fun onMessageResend(entity: ChatMessageEntity) {
                Timber.d("Message clicked: type=%d", entity.contentType)
                // 依 contentType 分派點擊動作
                when (entity.contentType) {
                    // 102, 104 and 105 open the same detail screen with identical arguments;
                    // destinationUserID becomes 0 when ownerId is not numeric.
                    102 -> {
                        SafeNavUtils.navigateSafely(
                            findNavController(),
                            BaseChatFragmentDirections.actionBaseChatFragmentToMultimediaFileDetailFragment(
                                destinationUserID = viewModel.ownerId.toLongOrNull() ?: 0L,
                                category = MultimediaFileCategory.ALL,
                                clientMsgID = entity.clientMsgID,
                                roomSessionId = viewModel.roomSessionId,
                                groupId = viewModel.roomGroupId,
                                selfRole = viewModel.selfRole,
                                restrictFileMessage = false,
                            ),
                        )
                    }

                    104, 105 -> {
                        SafeNavUtils.navigateSafely(
                            findNavController(),
                            BaseChatFragmentDirections.actionBaseChatFragmentToMultimediaFileDetailFragment(
                                destinationUserID = viewModel.ownerId.toLongOrNull() ?: 0L,
                                category = MultimediaFileCategory.ALL,
                                clientMsgID = entity.clientMsgID,
                                roomSessionId = viewModel.roomSessionId,
                                groupId = viewModel.roomGroupId,
                                selfRole = viewModel.selfRole,
                                restrictFileMessage = false,
                            ),
                        )
                    }

                    115 -> {
                        // Falls back to the displayed text when the message has no face element
                        // data.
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

                    108 -> {
                        viewModel.onCardClicked(entity)
                    }

                    110 -> {
                        // The group info is parsed before the dialog opens, and navigation happens
                        // only after the user confirms.
                        val groupInfo = parseGroupInfo(entity)
                        DialogUtils.showConfirmDialog(requireContext(),
                            title = getString(com.meldatra.sdk.StringResources.confirm_join_group_symbol),
                            onPositiveClick = {
                                SafeNavUtils.navigateSafely(findNavController(),
                                BaseChatFragmentDirections.actionBaseChatActivityToGroupProfileFragment(
                                    groupId          = groupInfo.groupID,
                                    requestFlowId    = groupInfo.requestFlowId.orEmpty(),
                                        messageEntity    = entity,
                                    ))
                            },
                        )
                    }

                    1519 -> {
                        // Once the announcement has been cleared, the click does nothing.
                        if (!entity.isGroupAnnouncementCleared) {
                            SafeNavUtils.navigateSafely(
                                findNavController(),
                                BaseChatFragmentDirections.actionBaseChatFragmentToUpdateGroupSignFragment(
                                    groupID = viewModel.roomGroupId,
                                    isAdmin = viewModel.isCurrentUserAdmin(),
                                    isOwner = viewModel.isCurrentUserOwner(),
                                ),
                            )
                        }
                    }
                }
            }

            override fun onMessageDelete(entity: ChatMessageEntity) {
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
                handleSaveClick(entity)
            }

            /**
             * Always returns true, so the URL sheet replaces any default link handling.
             */
            override fun onUrlClick(entity: ChatMessageEntity, url: String) : Boolean{
                SafeNavUtils.navigateSafely(
                    findNavController(),
                    BaseChatFragmentDirections.actionBaseChatFragmentToURLBottomSheetFragment(url),
                )
                return true
            }

            override fun onQuoteClick(entity: ChatMessageEntity) {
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
                        // A message already in the loaded list is scrolled to directly, and no
                        // load is started.
                        if(messageListController?.scrollToLoadedMessage(quoteClientMsgID) == true) {
                            return
                        }
                        val targetQuoteSeq = quoteElem.quoteSeq
                        // The jump is requested even without a usable seq; the check below then
                        // cancels it.
                        viewModel.jumpToMessageByClientMsgID(quoteClientMsgID,targetQuoteSeq)
                        // A null or non-positive seq cannot be located, so the pending jump is
                        // cancelled, the previous scroll position is restored, and the user is
                        // told the message is out of range.
                        if (targetQuoteSeq == null || targetQuoteSeq <= 0L) {
                            messageListController?.cancelPendingJump()
                            messageListController?.restoreScrollPosition()
                            Utils.toast(getString(StringResources.chat_quoted_message_not_in_range))
                        }
                    } else {
                        // An empty quoted clientMsgID cannot be looked up.
                        Utils.toast("找不到原始訊息")
                    }
                } catch (e: Exception) {
                    // Any failure while reading the quote is logged and reported to the user
                    // instead of crashing the click handler.
                    Timber.e(e, "解析引用訊息失敗")
                    Utils.toast("無法解析引用訊息")
                }
            }
        }
    }

    // 組織帳號不允許語音通話時顯示錯誤提示
    private fun ensureOrganizationVoiceCallAllowed(): Boolean {
        // When voice calls are allowed, it returns true without any UI.
        if (viewModel.businessAccountRepo.isVoiceCallAllowed.value) {
            return true
        }
        // If the fragment has no context, it returns false without showing the error.
        val safeContext = this.safeContext ?: return false
        SnackbarToaster.show(
            safeContext,
            errCodeMapper.mapToMessage(safeContext, 20739, "", ErrSource.OPENIM_SDK),
            SnackType.ERROR,
        )
        return false
    }

    private fun expandAddButton() {
        keyboardController?.rotateAddButtonOpen()
    }

    private fun executeOnResumeActions() {
        // Each resume marks messages read, clears the new flag and rechecks deletions, so
        // returning to the room refreshes these states.
        viewModel.readAllMessages()
        viewModel.clearConversationNewFlagIfNeeded()
        viewModel.checkDeletedMessages()
        // Group info is refreshed only in group chats.
        if (viewModel.isGroupChat) {
            viewModel.updateGroupInfo()
        }
        viewModel.messageSessionInfo.value?.let { info ->
            mentionController?.restoreDraft(info.draftText, info.draftTagName, moveCursorToEnd = false)
        }
        // The burn flag is applied again on every resume.
        applyBurnSecureFlag()
    }

}
