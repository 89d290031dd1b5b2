/*
 * Shows a group's member list and lets the user search it, mute or remove members, open member
 * profiles, edit roles and invite friends. onViewCreated builds the adapter, whose click callbacks
 * call the view model or navigate, then wires the badge tracker and presence lookups into it and
 * starts the flow observers. Search text goes to the view model, and its search rows are combined
 * with its name state before reaching the adapter. Whenever a list submit finishes or scrolling
 * stops, the user IDs on screen are sent to the badge tracker and to the view model. The tracker
 * and the invite dialog belong to the view and are released in onDestroyView.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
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
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.entity.kotlin.GroupMemberSearchRow
import com.meldatra.core.entity.kotlin.RequestApplyFriend
import com.meldatra.core.repository.contract.IBusinessBadgeRepository
import com.meldatra.core.utils.OnlineStatusFormatter
import com.meldatra.sdk.databinding.FragmentEditGroupMemberBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.chat.friendDetail.FriendDetailViewModel
import com.meldatra.ui.chat.groupDetail.invite.showInviteConfirmDialog
import com.meldatra.ui.common.businessbadge.BadgeRangeCalculator
import com.meldatra.ui.common.businessbadge.BusinessBadgeTracker
import com.meldatra.ui.common.businessbadge.createBusinessBadgeTracker
import com.meldatra.ui.common.memberSelection.MemberSelectionDialogFragment
import com.meldatra.ui.user.friendRequestFlowViewModel
import com.meldatra.ui.utils.extension.navigateSafely
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class EditGroupMemberFragment :
    BaseFragment<FragmentEditGroupMemberBinding>() {

    internal val viewModel: EditGroupMemberViewModel by viewModel()
    private val friendViewModel: FriendDetailViewModel by viewModel()
    private var businessBadgeTracker: BusinessBadgeTracker? = null
    private var inviteConfirmDialog: AlertDialog? = null
    private val businessBadgeRepository: IBusinessBadgeRepository by inject()

    private companion object {
        const val MEMBER_SELECTION_TAG = "MemberSelectionDialog"
    }

    internal val args: EditGroupMemberFragmentArgs by navArgs()
    /**
     * Starts at 0 and is compared with each member's role before role editing is allowed; it is
     * also passed into the role-editing and add-friend destinations.
     */
    internal var myRole: Int = 0
    
    /**
     * Assigned in setupAdapter, which must run before the tracker's render callback and the two
     * lookups below are attached, since they all touch the adapter.
     */
    internal lateinit var adapter: GroupMemberAdapter

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean) =
        FragmentEditGroupMemberBinding.inflate(inflater, container, attachToRoot)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupAdapter()
        // The tracker's render callback only asks the adapter to redraw badges, so it is created
        // after setupAdapter.
        businessBadgeTracker = createBusinessBadgeTracker(
            repository = businessBadgeRepository,
            render = {
                adapter.notifyBusinessBadgeChanged()
            }
        )
        // The comparison with true makes the lookup answer false once the tracker has been set to
        // null in onDestroyView.
        adapter.businessBadgeLookup = { userID ->
            businessBadgeTracker?.isVisible(userID) == true
        }
        // Reads the presence map as it is at bind time; a user with no entry yields null and the
        // formatter is skipped.
        adapter.onlineDisplayLookup = { userID ->
            viewModel.memberPresence.value[userID]?.let { state ->
                OnlineStatusFormatter.formatOnlineStatus(state)
            }
        }
        setupListeners()
        setupObservers()
        setupNavigationResultListener()
    }
    
    override fun onResume() {
        super.onResume()
        // Group info is fetched again on every resume, so the list is current again after
        // returning from another screen.
        viewModel.getGroupInfo(args.groupId)
        // Passes the IDs now on screen to the tracker; an empty list is passed when no visible
        // range can be found.
        businessBadgeTracker?.replaceRequests(visibleBusinessBadgeUserIDs())
    }
    
    private fun setupAdapter() {
        adapter = GroupMemberAdapter(
            onMuteClick = { userId, isMuted ->
                viewModel.toggleMuteMember(args.groupId, userId, isMuted)
            },
            onRemoveClick = { userId ->
                com.meldatra.ui.utils.DialogUtils.showConfirmDialog(
                    context = requireContext(),
                    title = getString(com.meldatra.sdk.StringResources.dialog_remove_member_title),
                    message = getString(com.meldatra.sdk.StringResources.dialog_remove_member_message),
                    onConfirm = RemoveMemberAction(this, userId),
                    isDanger = true
                )
            },
            oaNavigationUserClick = { member ->
                if (member != null && member.userId != com.meldatra.core.utils.CacheUtils.getUID()) {
                    if (friendViewModel.isFriend(member.userId)) {
                        findNavController().navigateSafely(
                            EditGroupMemberFragmentDirections.actionEditGroupMemberFragmentToBaseOtherUserInfoFragment(member.userId)
                        )
                    } else {
                        findNavController().navigateSafely(
                            EditGroupMemberFragmentDirections.actionEditGroupMemberFragmentToAddFriendResultFragment(
                                friendRequestFlowViewModel().startGroup(member.userId, args.groupId),
                                member.userId,
                                args.groupId,
                                RequestApplyFriend.getTypeContent(
                                    RequestApplyFriend.SOURCE_TYPE.Group_Head,
                                    args.groupId.toString()
                                ),
                                isCanAddFriend = args.isCanAddFriend,
                                myRole = myRole,
                                targetRole = member.role
                            )
                        )
                    }
                }
            },
            onRoleCLick = { member ->
                if (member != null && member.userId == com.meldatra.core.utils.CacheUtils.getUID()) {
                    return@GroupMemberAdapter
                }
                if (member != null && myRole >= member.role) {
                    navigateToEditMemberRole(member)
                }
            }
        )
        
        bindings?.rvMembers?.layoutManager = LinearLayoutManager(requireContext())
        bindings?.rvMembers?.adapter = adapter

        // Visible members are reported only once scrolling comes to rest, not on every scroll
        // step.
        bindings?.rvMembers?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportVisibleMembers()
                }
            }
        })
    }
    
    private fun setupListeners() {
        // Title bar listeners
        bindings?.titleBar?.setOnBackClickListener {
            findNavController().popBackStack()
        }
        
        bindings?.titleBar?.setOnRightClickListener {
            showMemberSelectionDialog()
        }
        
        // Search
        bindings?.etSearch?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is sent as an empty query.
                viewModel.searchMembers(s?.toString() ?: "")
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }
    
    /**
     * The role sheet's result arrives through this entry's saved state handle; after a true value
     * triggers the refresh, the key is removed so the same result is not acted on again.
     */
    private fun setupNavigationResultListener() {
        // Observe navigation result for role change
        findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<Boolean>("role_changed")
            ?.observe(viewLifecycleOwner) { roleChanged ->
                if (roleChanged == true) {
                    Timber.d("Role changed, refreshing admin list")
                    // Refresh group members info and admin list
                    viewModel.getGroupInfo(args.groupId)
                    // Clear the result
                    findNavController().currentBackStackEntry?.savedStateHandle?.remove<Boolean>("role_changed")
                }
            }
    }
    
    private fun setupObservers() {
        val fragment = this@EditGroupMemberFragment
        viewLifecycleOwner.lifecycleScope.launch {
            // Observe self info to get my role
            launch { collectStateWhenStarted(fragment, viewModel.selfInfo, fragment) }
            // Observe member presence
            launch { collectMapWhenStarted(fragment, viewModel.memberPresence, fragment) }
            // Rows are drawn with the name-lookup status row once both flows have emitted.
            launch {
                // The combined collection restarts on each STARTED and is cancelled below it.
                // combine emits nothing until searchRows and nameState have each emitted once,
                // then emits again whenever either one changes.
                viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    collectMemberList(combine(viewModel.searchRows, viewModel.nameState) { rows, nameState ->
                        rows to nameState
                    }, fragment)
                }
            }
            launch { collectInviteCompletionOnStarted(fragment, viewModel.pendingInviteCompletion, fragment) }
            launch { collectActionStatesOnStarted(fragment, viewModel.actionState, fragment) }
        }
    }
    
    internal fun updateMemberList(newRows: List<GroupMemberSearchRow>) {
        // The report is posted from the submit callback so it runs after the diff is applied and
        // the list has laid out, and visible positions refer to the new rows.
        adapter.submitList(newRows) {
            bindings?.rvMembers?.post {
                reportVisibleMembers()
            }
        }
        // Hide the list when there are no rows
        if (newRows.isEmpty()) {
            bindings?.rvMembers?.visibility = View.GONE
        } else {
            bindings?.rvMembers?.visibility = View.VISIBLE
        }
    }
    
    private fun showMemberSelectionDialog() {
        // The picker does not open while an invite is running or its completion is still pending.
        if (viewModel.isInviting.value || viewModel.pendingInviteCompletion.value != null) return
        val groupId = args.groupId
        MemberSelectionDialogFragment.newFriendsInstance(
            groupId,
            { targets ->
                inviteConfirmDialog = showInviteConfirmDialog(
                    isInviting = viewModel.isInviting,
                    onConfirm = InviteMembersAction(this, groupId, targets)
                )
            },
            NoOpAction
        ).show(parentFragmentManager, MEMBER_SELECTION_TAG)
    }

    private fun navigateToEditMemberRole(member: com.meldatra.core.entity.kotlin.GroupUser) {
        findNavController().navigateSafely(
            EditGroupMemberFragmentDirections.actionEditGroupMemberFragmentToEditMemberRoleBottomSheet(
                member = member,
                currentUserRole = myRole
            )
        )
    }

    /**
     * Converts the visible adapter positions into member user IDs; positions past the current list
     * or rows without an ID are dropped, and a null range gives an empty list.
     */
    private fun visibleBusinessBadgeUserIDs(): List<String> {
        val range = BadgeRangeCalculator.getVisibleRange(bindings?.rvMembers) ?: return emptyList()
        val list = adapter.currentList
        return range.mapNotNull { list.getOrNull(it)?.member?.openIMUserID }
    }

    /**
     * Builds two separate ID lists: the badge tracker gets IDs from BadgeRangeCalculator's range,
     * while the view model gets IDs from the LinearLayoutManager's first and last visible
     * positions, with blank IDs removed.
     */
    private fun reportVisibleMembers() {
        businessBadgeTracker?.request(visibleBusinessBadgeUserIDs())
        val userIds = (bindings?.rvMembers?.layoutManager as? LinearLayoutManager)?.let { layoutManager ->
            val firstVisible = layoutManager.findFirstVisibleItemPosition()
            val lastVisible = layoutManager.findLastVisibleItemPosition()
            // Positions 3 to 7 give five candidate rows. An empty list, where the first position
            // is NO_POSITION, sends an empty list to the view model. If the layout manager is not
            // a LinearLayoutManager, the method returns before the view model is told anything,
            // although the badge request has already been sent.
            if (firstVisible == RecyclerView.NO_POSITION || lastVisible < firstVisible) {
                emptyList()
            } else {
                (firstVisible..lastVisible).mapNotNull { position ->
                    adapter.currentList.getOrNull(position)?.member?.openIMUserID?.takeIf { it.isNotBlank() }
                }
            }
        } ?: return
        viewModel.onVisibleMembersChanged(userIds)
    }

    override fun onDestroyView() {
        // The tracker is dropped and the dialog dismissed before super, so neither outlives the
        // view they render into.
        businessBadgeTracker = null
        inviteConfirmDialog?.dismiss()
        inviteConfirmDialog = null
        super.onDestroyView()
    }

    internal fun showLoading(isLoading: Boolean) {}

}
