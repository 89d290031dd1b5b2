/*
 * Shows a group's join applications in a list and lets the user agree to or reject them, or open
 * an applicant's or inviter's profile. On view creation it sets up the list and title bar, starts
 * collecting two view model state flows, then requests the applications when the group id argument
 * is positive. Load results switch between the empty label and the list and feed the adapter the
 * entries grouped by the view model. Processing results show a success or error toast. Profile
 * taps go to the user info screen for friends and to the add-friend screen otherwise, but only
 * when the role argument is not zero.
 */
package com.meldatra.ui.chat.groupDetail.application

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldatra.core.entity.kotlin.ApplicationStatus
import com.meldatra.core.entity.kotlin.GroupApplication
import com.meldatra.core.entity.kotlin.RequestApplyFriend
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentGroupApplicationListBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.base.UiError
import com.meldatra.ui.chat.friendDetail.FriendDetailViewModel
import com.meldatra.ui.user.friendRequestFlowViewModel
import com.meldatra.ui.utils.extension.handleError
import com.meldatra.ui.utils.extension.navigateSafely
import org.koin.androidx.viewmodel.ext.android.viewModel
import kotlinx.coroutines.launch

class GroupApplicationListFragment : BaseFragment<FragmentGroupApplicationListBinding>() {

    internal val viewModel: GroupApplicationListViewModel by viewModel()
    private val friendViewModel: FriendDetailViewModel by viewModel()

    /**
     * Supplies groupId, which gates loading and is passed on when navigating, and role, which
     * gates all profile navigation.
     */
    private val args: GroupApplicationListFragmentArgs by navArgs()

    /** The load error last shown, so its replay is not shown again. */
    private var shownLoadError: DataResult.ErrorResult? = null

    /**
     * Applicant taps navigate with the application's userId; inviter taps set authorizeGroupMember
     * to true, so navigateToUser starts a group friend-request flow for that user.
     */
    internal val adapter: GroupApplicationSectionAdapter = GroupApplicationSectionAdapter(
        onActionClick = { application, status ->
            handleApplicationAction(application, status)
        },
        onNavigationUserClick = { application ->
            navigateToUser(application.userId)
        },
        onNavigationInviterClick = { userId ->
            navigateToUser(userId, true)
        }
    )

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean): FragmentGroupApplicationListBinding {
        return FragmentGroupApplicationListBinding.inflate(inflater, container, attachToRoot)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        setupClickListeners()
        observeViewModel()

        // A groupId of zero or less skips the request, leaving the list showing whatever the state
        // flow already holds.
        if (args.groupId > 0) {
            viewModel.loadGroupApplications(args.groupId)
        }
    }

    private fun setupViews() {
        bindings?.rvApplications?.apply {
            layoutManager = LinearLayoutManager(context)
            // The fragment-qualified name is needed because inside apply a plain adapter refers to
            // the RecyclerView's own property.
            adapter = this@GroupApplicationListFragment.adapter
        }
    }

    private fun setupClickListeners() {
        bindings?.titleBar?.setOnBackClickListener { findNavController().navigateUp() }

        bindings?.titleBar?.setTitle(getString(StringResources.group_join_request))
    }

    /**
     * Only AGREED and REJECTED are forwarded, keyed by the applicant's userId; any other status is
     * ignored.
     */
    private fun handleApplicationAction(application: GroupApplication, status: ApplicationStatus) {
        when (status) {
            ApplicationStatus.AGREED -> viewModel.processApplication(application.userId, ApplicationStatus.AGREED)
            ApplicationStatus.REJECTED -> viewModel.processApplication(application.userId, ApplicationStatus.REJECTED)
            else -> {
            }
        }
    }

    private fun navigateToUser(userId: Long, authorizeGroupMember: Boolean = false) {
        // With a role of zero, or a userId of zero or less, the tap does nothing.
        if (args.role != 0 && userId > 0) {
            // check current friends
            val isFriend = friendViewModel.isFriend(userId)
            if (isFriend) {
                findNavController().navigateSafely(
                    GroupApplicationListFragmentDirections.actionGroupApplicationListFragmentToBaseOtherUserInfoFragment(userId)
                )
            } else {
                // Applicant taps pass an empty friendRequestFlowId, while inviter taps pass the id
                // returned by startGroup. The source is built from the Group_Add_Friend type plus
                // the group id as text.
                findNavController().navigateSafely(
                    GroupApplicationListFragmentDirections.actionGroupApplicationListFragmentToAddFriendResultFragment(
                        friendRequestFlowId = if (authorizeGroupMember) friendRequestFlowViewModel().startGroup(
                            userId,
                            args.groupId
                        ) else "",
                        userId = userId,
                        groupId = args.groupId,
                        source = RequestApplyFriend.getTypeContent(
                            RequestApplyFriend.SOURCE_TYPE.Group_Add_Friend,
                            args.groupId.toString()
                        ),
                        myRole = args.role,
                    )
                )
            }
        }
    }

    private fun observeViewModel() {
        // Observe applications state
        val applicationsState = viewModel.applicationsState
        // Collection runs only while the view is at least STARTED. It is cancelled below that
        // state and restarted on return, which is why the current value can arrive again.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                applicationsState.collect { result ->
                    when (result) {
                        is DataResult.Loading -> {
                            // Both views are hidden while loading, so neither the empty label nor
                            // stale rows show.
                            bindings?.tvEmpty?.visibility = View.GONE
                            bindings?.rvApplications?.visibility = View.GONE
                        }

                        is DataResult.SuccessResult<List<GroupApplication>> -> {
                            if (result.data.isEmpty()) {
                                bindings?.tvEmpty?.visibility = View.VISIBLE
                                bindings?.rvApplications?.visibility = View.GONE
                            } else {
                                bindings?.tvEmpty?.visibility = View.GONE
                                bindings?.rvApplications?.visibility = View.VISIBLE
                            }
                            // The grouped list is submitted even when it is empty, so rows from an
                            // earlier load are cleared.
                            adapter.submitList(viewModel.getGroupedApplications(result.data))
                        }

                        is DataResult.ErrorResult -> {
                            // The replayed error, collected again on return, is shown only once.
                            if (result !== shownLoadError) {
                                // The check uses identity, not equality: the same instance
                                // collected again is skipped, but a new error instance with equal
                                // content is still shown.
                                shownLoadError = result
                                // handleError gets the first chance. Only when it returns false is
                                // a toast shown, with text from errCodeMapper, preferring
                                // result.uiError over one rebuilt from the code, message and
                                // source.
                                if (!this@GroupApplicationListFragment.handleError(UiError(result.errCode, result.message, result.source))) {
                                    SnackbarToaster.showToast(
                                        requireContext(),
                                        errCodeMapper.resolveError(requireContext(), result.uiError ?: UiError(result.errCode, result.message, result.source)),
                                        SnackType.ERROR
                                    )
                                }
                            }
                        }

                        // Idle leaves visibility untouched.
                        DataResult.Idle -> {
                        }
                    }
                }
            }
        }

        // Observe process application state
        val processApplicationState = viewModel.processApplicationState
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Idle and Loading leave the screen unchanged; the list is not reloaded here after
                // processing.
                processApplicationState.collect { result ->
                    when (result) {
                        is DataResult.Idle -> { /* Do nothing */
                        }

                        is DataResult.Loading -> {
                        }

                        is DataResult.SuccessResult<*> -> {
                            // Each success emission shows a generic success toast without
                            // inspecting the payload.
                            SnackbarToaster.showToast(
                                requireContext(),
                                getString(StringResources.success),
                                SnackType.SUCCESS
                            )
                        }

                        is DataResult.ErrorResult -> {
                            // Same error path as for loading, but without the shownLoadError
                            // check, so every collected error goes to handleError or a toast.
                            if (!this@GroupApplicationListFragment.handleError(UiError(result.errCode, result.message, result.source))) {
                                SnackbarToaster.showToast(
                                    requireContext(),
                                    errCodeMapper.resolveError(requireContext(), result.uiError ?: UiError(result.errCode, result.message, result.source)),
                                    SnackType.ERROR
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
