/*
 * Drives a group's detail screen: it shows settings rows and a horizontal member strip, sends taps
 * to other destinations through navigateSafely, and passes edits such as group type, mute, pin and
 * avatar upload to GroupDetailViewModel. onViewCreated first applies role 0 visibility, then asks
 * the view model for the group and wires the list, the listeners, the collectors and the
 * cropped-avatar result, in that order. Most handlers read viewModel.groupInfo.value at tap time
 * and fall back to defaults while it is null. Inviting goes member selection dialog, then confirm
 * dialog, then InviteMembersAction, gated by isInviting and pendingInviteCompletion.
 */
package com.meldatra.ui.chat.groupDetail

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldatra.core.cache.FriendCacheService
import com.meldatra.core.entity.kotlin.RequestApplyFriend
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.R
import com.meldatra.sdk.databinding.FragmentGroupDetailBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.chat.friendDetail.FriendDetailViewModel
import com.meldatra.ui.chat.groupDetail.invite.InviteSummaryFormatter
import com.meldatra.ui.chat.groupDetail.invite.showInviteConfirmDialog
import com.meldatra.ui.common.memberSelection.MemberSelectionDialogFragment
import com.meldatra.ui.user.friendRequestFlowViewModel
import com.meldatra.ui.utils.BottomSheetTool
import com.meldatra.ui.utils.DialogUtils
import com.meldatra.ui.utils.SafeNavUtils.navigateSafely
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class GroupDetailFragment : BaseFragment<FragmentGroupDetailBinding>() {

    /**
     * Internal rather than private, so code elsewhere in the module that is handed this fragment
     * can reach the view model, args, adapter and repository.
     */
    internal val viewModel: GroupDetailViewModel by viewModel()
    internal val args: GroupDetailFragmentArgs by navArgs()
    /**
     * Assigned only in setupMembersRecyclerView during onViewCreated. Reading it before that
     * throws UninitializedPropertyAccessException.
     */
    internal lateinit var membersAdapter: GroupMemberAdapter
    /**
     * Holds the latest invite confirmation dialog so onDestroyView can dismiss it. Opening another
     * one overwrites the reference, so only the newest is tracked.
     */
    private var inviteConfirmDialog: AlertDialog? = null

    /**
     * Used here only for the isFriend check that decides where a member tap leads.
     */
    private val friendViewModel: FriendDetailViewModel by viewModel()
    internal val conversationRepository: IConversationRepository by inject()

    private val friendCacheService: FriendCacheService by inject()

    override fun inflateBinding(
        inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean
    ) = FragmentGroupDetailBinding.inflate(inflater, container, attachToRoot)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts from the lowest role (0), so management rows are hidden and only Leave shows
        // until a real role is applied. The guest-channel flag takes effect at once.
        updateUIVisibility(0, args.isGuestChannel)
        // Hands the view model the group id before any collector starts.
        viewModel.setGroupInfo(args.groupId)

        setupMembersRecyclerView()
        setupListeners()
        observeData()

        uploadHeadImg()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * observe result back from other fragments
     */
    private fun uploadHeadImg() {
        // Without a current back stack entry this returns, and no crop result is ever received for
        // this view.
        val currentEntry = findNavController().currentBackStackEntry ?: return
        val savedStateHandle = currentEntry.savedStateHandle
        // Another destination writes the cropped image's URI string under "cropUri" in this
        // entry's saved state. The LiveData is tied to viewLifecycleOwner, so it stops with the
        // view.
        savedStateHandle.getLiveData<String>("cropUri").observe(viewLifecycleOwner) {
            if (it != null) {
                val localFileUri = Uri.parse(it)
                viewModel.uploadHeadImg(localFileUri)
                // Clearing the key consumes the result, so a recreated view does not upload the
                // same image again. The null this emits is skipped by the check above.
                savedStateHandle.set("cropUri", null)
            }
        }
    }

    private fun setupListeners() {
        // If the binding is null, no listener is attached and every row stays inert.
        bindings?.apply {
            refreshLayout.setOnRefreshListener {
                viewModel.fetchGroupInfo(args.groupId)
            }
            cfbGroupName.setOnFunctionBarClickListener {
                // Ordinary members (role 0) cannot edit the group name
                val information = viewModel.groupInfo.value
                // While group info is still null the role check is skipped and navigation goes
                // ahead with an empty name.
                if (information != null) {
                    if (information.self?.role == 0) return@setOnFunctionBarClickListener
                }
                navigateSafely(
                    findNavController(),
                    GroupDetailFragmentDirections.actionGroupDetailFragmentToModifyNameFragment(
                        args.groupId, viewModel.groupInfo.value?.groupData?.groupName ?: ""
                    )
                )
            }
            // Same role 0 guard as the name row. The bottom sheet it opens is where a cropped
            // image leading to the "cropUri" result would start.
            cfbGroupAvatar.setOnFunctionBarClickListener {
                val information = viewModel.groupInfo.value
                if (information != null) {
                    if (information.self?.role == 0) return@setOnFunctionBarClickListener
                }
                navigateSafely(
                    findNavController(), GroupDetailFragmentDirections.actionChooseCameraPhotosBottomSheet()
                )
            }
            viewTitleBar.setOnBackClickListener {
                findNavController().popBackStack()
            }
            // Sends false for isCanAddFriend while group info is not loaded.
            cfbGroupMember.setOnFunctionBarClickListener {
                navigateSafely(
                    findNavController(),
                    GroupDetailFragmentDirections.actionGroupDetailFragmentToEditGroupMemberFragment(
                        args.groupId, viewModel.groupInfo.value?.groupData?.isCanAddFriend ?: false
                    )
                )
            }
            // Management Navigation
            cfbGroupManage.setOnFunctionBarClickListener {
                // Taps before group info has loaded are ignored, so management never opens without
                // data.
                if (viewModel.groupInfo.value != null) navigateSafely(
                    findNavController(),
                    GroupDetailFragmentDirections.actionGroupDetailFragmentToGroupManagementFragment(args.groupId)
                )
            }

            cfbGroupType.setOnFunctionBarClickListener {
                // A new sheet is built on every tap. Public maps to 0, private to 1, and every
                // button dismisses the sheet.
                val bottomSheetTool = BottomSheetTool(requireContext(), R.layout.item_group_type_choose)
                bottomSheetTool.setItemClick(R.id.btn_public) {
                    viewModel.updateGroupType(args.groupId, 0)
                    bottomSheetTool.dismiss()
                }
                bottomSheetTool.setItemClick(R.id.btn_private) {
                    viewModel.updateGroupType(args.groupId, 1)
                    bottomSheetTool.dismiss()
                }
                bottomSheetTool.setItemClick(R.id.btnCancel) {
                    bottomSheetTool.dismiss()
                }
                bottomSheetTool.show()
            }
            cfbGroupJoin.setOnClickListener {
                // The caller's role defaults to 0 when group info is missing.
                navigateSafely(
                    findNavController(),
                    GroupDetailFragmentDirections.actionGroupDetailFragmentToGroupApplicationListFragment(
                        args.groupId, viewModel.groupInfo.value?.self?.role ?: 0
                    )
                )
            }
            cfbGroupQrcode.setOnClickListener {
                // Navigate to Group QR Code Fragment
                navigateSafely(
                    findNavController(),
                    GroupDetailFragmentDirections.actionGroupDetailFragmentToGroupCodeFragment(
                        args.groupId,
                        viewModel.groupInfo.value?.groupData?.groupName ?: "",
                        viewModel.groupInfo.value?.groupData?.groupImg ?: "",
                        viewModel.groupInfo.value?.self?.hasAdminPermission() == true,
                    )
                )
            }
            cfbGroupAnnounce.setOnClickListener {
                // Navigate to Group Announcement Fragment
                val information = viewModel.groupInfo.value ?: return@setOnClickListener
                navigateSafely(

                    findNavController(),
                    GroupDetailFragmentDirections.actionGroupDetailFragmentToUpdateGroupSignFragment(
                        args.groupId,
                        information.self?.isAdmin ?: false,
                        information.self?.isOwner ?: false
                    )
                )

            }
            cfbGroupNickname.setOnClickListener {
                navigateSafely(
                    findNavController(),
                    GroupDetailFragmentDirections.actionGroupDetailFragmentToGroupRemarkUserNameFragment(
                        args.groupId
                    )
                )
            }
            cfbGroupSpotter.setOnClickListener {
                navigateSafely(
                    findNavController(), GroupDetailFragmentDirections
                        .actionGroupDetailFragmentToGroupSpotterFragment(
                            2,
                            "",
                            args.groupId.toString(),
                            "",
                            ""
                        )
                )
            }

            // Both switches map checked to 1 and unchecked to 0 before calling the view model.
            cfbGroupDisturb.setOnSwitchChangeListener(fun(isChecked: Boolean) {
                viewModel.updateSessionDoNotDisturb(
                    args.groupId, if (isChecked) 1 else 0
                )
            })
            cfbGroupTop.setOnSwitchChangeListener { isChecked ->
                viewModel.updateSessionTop(
                    args.groupId, if (isChecked) 1 else 0
                )
            }

            cfbGroupSearch.setOnFunctionBarClickListener {
                navigateSafely(
                    findNavController(),
                    GroupDetailFragmentDirections.actionGroupDetailFragmentToSearchChatHistoryFragment(
                        0,
                        args.groupId
                    )
                )
            }
            cfbGroupClear.setOnFunctionBarClickListener {
                // ClearSessionClick runs only when the user confirms. The dangerous dialogs for
                // dissolving and quitting below follow the same pattern.
                DialogUtils.showConfirmDialog(
                    requireContext(),
                    title = getString(R.string.clean_chat_history),
                    message = getString(R.string.clean_all_tip_symbol),
                    onConfirm = ClearSessionClick(this@GroupDetailFragment),
                    isDanger = true)
            }

            // Both handlers receive the binding (the apply receiver) and the fragment. Tapping the
            // bar and tapping the copy icon use separate objects.
            cfbGroupId.setOnFunctionBarClickListener(CopyGroupIdFirstClick(this, this@GroupDetailFragment))

            cfbGroupId.setOnCopyClickListener(CopyGroupIdSecondClick(this, this@GroupDetailFragment))

            cfbGroupClose.setOnFunctionBarClickListener {
                DialogUtils.showConfirmDialog(
                    requireContext(),
                    title = getString(R.string.dismiss_group),
                    message = getString(R.string.dialog_dismiss_group_message),
                    onConfirm = DissolveGroupClick(this@GroupDetailFragment),
                    isDanger = true)
            }

            cfbGroupLeave.setOnFunctionBarClickListener {
                DialogUtils.showConfirmDialog(
                    requireContext(),
                    title = getString(R.string.quit_group),
                    message = getString(R.string.dialog_quit_group_message),
                    onConfirm = QuitGroupAction(this@GroupDetailFragment),
                    isDanger = true)

            }
            cfbMediaFile.setOnClickListener {
                navigateSafely(
                    findNavController(),
                    GroupDetailFragmentDirections.actionGroupDetailFragmentToMultimediaFileFragment
                    (groupId = args.groupId, role = viewModel.groupInfo.value?.self?.role ?: 0)
                )

            }
        }
    }

    private fun observeData() {
        // Pending invite completion is collected only while the view is at least STARTED. The
        // collection is cancelled on stop and restarted on start, so it is not handled while the
        // screen is hidden.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                observePendingInviteCompletion()
            }
        }
        // These collectors run for the whole view lifetime, even while stopped. Each gets its own
        // child coroutine because a collect suspends and would block any collector after it.
        viewLifecycleOwner.lifecycleScope.launch {
            launch { observeGroupInfo() }
            launch { observeDataBlock() }
            launch { observeApiResponse() }
            launch { observeMessageSearchAllowed() }
            launch { observeTopState() }
            launch { observeQuitGroup() }
            launch { observeDissolveGroup() }
            launch { observeUploadAvatar() }
            launch { observeUploadingAvatar() }
            launch {
                // Only logs here. The same flow also gates showMemberSelectionDialog and is passed
                // to the confirm dialog.
                viewModel.isInviting.collect { isInviting ->
                    Timber.d("Invite state changed: $isInviting")
                }
            }
        }
    }

    private fun setupMembersRecyclerView() {
        // Initialize the member adapter
        membersAdapter = GroupMemberAdapter(
            onMemberClick = { user ->
                Timber.d("Member clicked: ${user.displayName}")

                if (user.userId != CacheUtils.getUID()) {
                    // Friends open their profile. Anyone else goes to the add-friend screen,
                    // carrying the group as the request source plus both users' roles.
                    if (friendViewModel.isFriend(user.userId)) {
                        navigateSafely(
                            findNavController(),
                            GroupDetailFragmentDirections.actionGroupDetailFragmentToBaseOtherUserInfoFragment(user.userId)
                        )
                    } else {
                        navigateSafely(
                            findNavController(),
                            GroupDetailFragmentDirections.actionGroupDetailFragmentToAddFriendResultFragment(
                                friendRequestFlowViewModel().startGroup(user.userId, args.groupId),
                                user.userId,
                                args.groupId,
                                RequestApplyFriend.getTypeContent(
                                    RequestApplyFriend.SOURCE_TYPE.Group_Head, args.groupId.toString()
                                ),
                                "",
                                viewModel.groupInfo.value?.groupData?.isCanAddFriend ?: false,
                                viewModel.groupInfo.value?.self?.role ?: 0,
                                user.role,
                                "",
                                ""
                            )
                        )
                    }
                }
            },
            onAddMemberClick = { navigateToAddMember() },
            friendCacheService = friendCacheService
        )

        // Set up the RecyclerView with the adapter
        bindings?.rvMembers?.apply {
            // Horizontal strip, not reversed.
            layoutManager = LinearLayoutManager(
                requireContext(),
                LinearLayoutManager.HORIZONTAL,
                false
            )
            adapter = membersAdapter
        }
    }

    /**
     * Open the member selection dialog to add members to the group
     */
    private fun navigateToAddMember() {
        showMemberSelectionDialog()
    }

    private fun showMemberSelectionDialog() {
        // Guard to prevent opening during inviting or pending invite operations
        if (viewModel.isInviting.value || viewModel.pendingInviteCompletion.value != null) {
            return
        }
        
        // Set up dialog with success callback
        val groupId = args.groupId
        // Shown on parentFragmentManager under MEMBER_SELECTION_TAG, which is how
        // dismissMemberSelection finds it later.
        MemberSelectionDialogFragment.newFriendsInstance(
            groupId = groupId,
            onConfirm = { selectedTargets ->
                // Ask for confirmation before inviting the selected targets
                showInviteConfirmDialog(
                    viewModel.isInviting,
                    onConfirm = InviteMembersAction(this, groupId, selectedTargets)
                ).also { dialog -> inviteConfirmDialog = dialog }
            },
            onCancel = NoOpAction
        ).show(parentFragmentManager, MEMBER_SELECTION_TAG)
    }
    
    /**
     * The as? cast yields null if no fragment has the tag or it is another type, and then nothing
     * is dismissed.
     */
    internal fun dismissMemberSelection() {
        (parentFragmentManager.findFragmentByTag(MEMBER_SELECTION_TAG) as? MemberSelectionDialogFragment)
            ?.dismiss()
    }

    internal fun showSuccessToast(result: ItemResult.Success) {
        // Picks the message in this order: a formatted inviteSummary, then messageRes if it is not
        // 0, then result.message. For example, a null summary, messageRes 0 and message "" produce
        // an empty string.
        val message = result.inviteSummary?.let { summary ->
            InviteSummaryFormatter.format(requireContext(), summary)
        } ?: result.messageRes.let { res ->
            if (res != 0) getString(res) else result.message
        }

        // An empty message shows no toast.
        if (message.isNotEmpty()) {
            SnackbarToaster.showToast(
                requireActivity(),
                message,
                SnackType.SUCCESS
            )
        }
    }

    /**
     * 更新群管理相关UI元素的可见性
     */
    internal fun updateUIVisibility(role: Int, isGuestChannel: Boolean) {
        Timber.d("Updating UI visibility based on role: $role")
        bindings?.apply {
            val isAdminOrHigher = role > 0

            cfbGroupJoin.visibility = if (isAdminOrHigher) View.VISIBLE else View.GONE
            cfbGroupManage.visibility = if (isAdminOrHigher) View.VISIBLE else View.GONE
            cfbGroupType.visibility = if (isAdminOrHigher) View.VISIBLE else View.GONE
            viewGroupLine.visibility = if (isAdminOrHigher) View.VISIBLE else View.GONE
            if (role != 10) {
                cfbGroupClose.visibility = View.GONE
                cfbGroupLeave.visibility = View.VISIBLE
            } else {
                cfbGroupClose.visibility = View.VISIBLE
                cfbGroupLeave.visibility = View.GONE
            }

            // 更新群名称与群头像的可编辑状态
            if (role == 0) {
                cfbGroupName.setArrowVisible(false)
                cfbGroupAvatar.setArrowVisible(false)
            } else {
                cfbGroupName.setArrowVisible(true)
                cfbGroupAvatar.setArrowVisible(true)
            }

            // Guest channel adjustments
            if (isGuestChannel) {
                rvMembers.visibility = View.GONE
                cfbGroupMember.visibility = View.GONE
                viewGroupLine.visibility = View.GONE
                cfbGroupManage.visibility = View.GONE
                cfbGroupJoin.visibility = View.GONE
                cfbGroupType.visibility = View.GONE
                cfbGroupClose.visibility = View.GONE
                cfbGroupLeave.visibility = View.GONE
                viewGroupLine2.visibility = View.GONE
                cfbGroupName.setArrowVisible(false)
                cfbGroupAvatar.setArrowVisible(false)
                cfbGroupId.visibility = View.GONE
                cfbGroupAnnounce.visibility = View.GONE
                cfbGroupQrcode.visibility = View.GONE
                cfbGroupNickname.visibility = View.GONE
                cfbGroupSpotter.visibility = View.GONE
                viewGroupLine3.visibility = View.GONE
            }
        }
    }

    override fun onDestroyView() {
        // Dismissed before super.onDestroyView so the dialog does not outlive the view it was
        // shown over. The reference is cleared for the next view.
        inviteConfirmDialog?.dismiss()
        inviteConfirmDialog = null
        super.onDestroyView()
    }

    companion object {
        private const val MEMBER_SELECTION_TAG = "MemberSelectionDialog"
    }

}
