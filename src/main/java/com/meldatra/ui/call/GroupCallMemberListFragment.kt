/*
 * Shows the live participant list of the current group call and lets the user invite more group
 * members into it. onViewCreated wires back navigation, the list UI and a collector on the
 * activity-scoped CallViewModel state. Each emitted state goes through updateParticipants, which
 * merges member roles from the repository's cached group info before submitting the list and
 * refreshing the count title. The invite button reads the groupId from CallRepository's current
 * call and the participant ids from the view model, opens MemberSelectionLauncher, and forwards
 * the chosen user ids to the view model.
 */
package com.meldatra.ui.call

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldatra.core.call.domain.model.CallParticipant
import com.meldatra.core.call.domain.repository.CallRepository
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentGroupCallMemberListBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.call.adapter.GroupMemberInfoAdapter
import com.meldatra.ui.common.memberSelection.MemberSelectionLauncher
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import timber.log.Timber

/**
 * Fragment theo dõi danh sách participant trong group call
 * Dùng chung CallViewModel để đồng bộ state với các fragment khác
 */
class GroupCallMemberListFragment : BaseFragment<FragmentGroupCallMemberListBinding>() {

    private val callViewModel: CallViewModel by activityViewModel()

    // inject để lấy groupId từ cuộc gọi hiện tại -> dùng lấy cache thành viên nhóm
    private val callRepository: CallRepository by inject()

    /**
     * Adapter để hiển thị danh sách participant trong group call
     */
    private val memberAdapter by lazy {
        // Created lazily once per fragment instance, so the same adapter is reused if the view is
        // recreated; the click callback only logs the tapped participant.
        GroupMemberInfoAdapter { user ->
            onMemberClicked(user)
        }
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean,
    ): FragmentGroupCallMemberListBinding = FragmentGroupCallMemberListBinding.inflate(inflater, container, attachToRoot)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupBackPress()
        setupUI()
        observeViewModel()
    }

    /**
     * Handle member click
     */
    private fun onMemberClicked(participant: CallParticipant) {
        Timber.d("Member clicked: ${participant.userName}")
    }

    /**
     * Setup back press handling
     */
    private fun setupBackPress() {
        // Registered against viewLifecycleOwner so the callback is removed when the view is
        // destroyed; being enabled from the start, it pops this destination instead of letting the
        // activity handle back.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    findNavController().popBackStack()
                }
            },
        )
    }

    /**
     * Setup UI components
     */
    private fun setupUI() {
        bindings?.apply {
            // Setup title bar back button
            titleBar.setOnBackClickListener {
                findNavController().popBackStack()
            }

            // Setup RecyclerView
            rvGroupMembers.apply {
                layoutManager = LinearLayoutManager(requireContext())
                adapter = memberAdapter
            }

            // Setup Invite button - Open member selection for inviting to call
            clAdd.setOnClickListener {
                inviteMembers()
            }

            // Hide search
            etSearch.visibility = View.GONE
            cvSearch.visibility = View.GONE
        }
    }

    /**
     * Any exception while reading the state yields an empty list rather than aborting the invite
     * flow.
     */
    private fun getCurrentUserIds(): List<Long> {
        return try {
            // Get current participants from CallViewModel state
            val currentState = callViewModel.viewState.value
            currentState.participants.map { it.userId }
        } catch (e: Exception) {
            Timber.e(e, "Error getting current user ids")
            emptyList()
        }
    }

    private fun getGroupId(): Long {
        return try {
            // Yields 0 when there is no current call or its groupId is null; callers treat any
            // value of 0 or below as having no group.
            callRepository.currentCall.value?.groupId ?: 0L
        } catch (e: Exception) {
            Timber.e(e, "Error getting groupId")
            0L
        }
    }

    private fun inviteMembers() {
        try {
            val groupId = getGroupId()
            // Returns before showLoading, so an invalid group never leaves a loading indicator on
            // screen.
            if (groupId <= 0L) {
                Timber.w("Cannot invite members: invalid groupId")
                return
            }

            // Show loading indicator
            showLoading(getString(StringResources.loading))

            // A snapshot taken when the button is tapped, so participants who join while the
            // picker is open are not in this list.
            val currentIds = getCurrentUserIds()

            MemberSelectionLauncher.show(
                fragmentManager = childFragmentManager,
                groupId = groupId,
                currentUserIds = currentIds,
                onMembersSelected = { selectedUsers ->
                    // Extract user IDs from selected users
                    val userIds = selectedUsers.map { it.id }
                    callViewModel.inviteUsersToGroupCall(userIds)
                    hideLoading() // Hide loading indicator
                    Timber.d("Inviting ${userIds.size} members to call")
                },
                onCancel = {
                    hideLoading() // Hide loading indicator
                    Timber.d("Member selection cancelled")
                },
            )
        } catch (e: Exception) {
            Timber.e(e, "Error inviting members")
            hideLoading() // Hide loading in case of error
        }
    }

    /**
     * Observe CallViewModel state for participant changes
     */
    private fun observeViewModel() {
        // Runs in the view lifecycle scope, so collection stops when the view is destroyed and
        // restarts with a fresh collector on the next onViewCreated.
        viewLifecycleOwner.lifecycleScope.launch {
            callViewModel.viewState.collect { state ->
                // Get participants from CallViewModel
                updateParticipants(state.participants)
            }
        }
    }

    /**
     * Update participant list và member count
     */
    private fun updateParticipants(participants: List<CallParticipant>) {
        try {
            val groupId = getGroupId()

            if (groupId <= 0L) {
                Timber.w("Invalid groupId: $groupId")
                // Without a group there is no cache to read, so participants are shown with
                // whatever role they already carry.
                memberAdapter.submitList(participants)
                updateMemberCount(participants.size)
                hideLoading()
                return
            }

            // Lấy role info từ cache
            val cachedGroupInfo = callRepository.getCachedGroupInfo(groupId)
            if (cachedGroupInfo == null) {
                Timber.w("No cached group info for groupId: $groupId")
                memberAdapter.submitList(participants)
            } else {
                // Merge role information từ cache
                val participantsWithRole = participants.map { participant ->
                    val member = cachedGroupInfo.members?.find { it.userId == participant.userId }
                    participant.copy(role = member?.role ?: 0)
                }

                memberAdapter.submitList(participantsWithRole)
                Timber.d("Updated ${participantsWithRole.size} participants with role info from cache")
            }

            // Counts the incoming participants, which is the same length as the submitted list in
            // every branch.
            updateMemberCount(participants.size)
            // Also clears any indicator left by inviteMembers once the next state arrives.
            hideLoading()
        } catch (e: Exception) {
            // On failure the unmerged list is still submitted and the count updated, so the screen
            // keeps tracking the call.
            Timber.e(e, "Error updating participants")
            memberAdapter.submitList(participants)
            updateMemberCount(participants.size)
            hideLoading()
        }
    }

    /**
     * Update member count title
     */
    private fun updateMemberCount(count: Int) {
        bindings?.apply {
            // The count is formatted into the member_symbol string resource.
            tvGroupMembersTitle.text = getString(StringResources.member_symbol, count)
        }
    }
}
