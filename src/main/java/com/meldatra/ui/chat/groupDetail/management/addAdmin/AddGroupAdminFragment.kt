/*
 * Shows a group's members in a searchable list and opens a role-editing bottom sheet for the
 * member the user taps. onViewCreated passes the group id to AddGroupAdminViewModel, then wires
 * typing in the search field to searchMembers and adapter taps to navigation. The view model's
 * search rows and name state are combined and rendered while the view is at least STARTED, and the
 * empty label, list visibility and status view are all derived from that pair. Boolean flags left
 * on this fragment's back-stack entry trigger an admin-list refresh or clear the adapter
 * selection, and each flag is removed once handled.
 */
package com.meldatra.ui.chat.groupDetail.management.addAdmin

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
import com.meldatra.core.entity.kotlin.GroupMemberSearchRow
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.sdk.databinding.FragmentAddGroupAdminBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.common.memberSearch.bindStatus
import com.meldatra.ui.utils.extension.navigateSafely
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class AddGroupAdminFragment : BaseFragment<FragmentAddGroupAdminBinding>() {

    private val args by navArgs<AddGroupAdminFragmentArgs>()
    private val viewModel by viewModel<AddGroupAdminViewModel>()
    /**
     * Assigned in setupRecyclerView. onViewCreated calls that before observeData and
     * setupNavigationResultListener, whose callbacks both use this adapter, so the setup order
     * must be kept.
     */
    private lateinit var memberAdapter: AddGroupAdminAdapter
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean) =
        FragmentAddGroupAdminBinding.inflate(inflater, container, attachToParent)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before any listener or collector is attached, so the group id is set before the
        // first search or refresh call.
        viewModel.initGroupInfo(args.groupId)
        setupUI()
        setupListeners()
        setupRecyclerView()
        observeData()
        setupNavigationResultListener()
    }

    private fun setupUI() {
        bindings?.apply {
        }
    }

    private fun setupListeners() {
        bindings?.apply {
            viewTitleBar.setOnBackClickListener {
                findNavController().popBackStack()
            }

            etSearch.addTextChangedListener(object : android.text.TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Null text becomes an empty string and surrounding spaces are dropped, so
                    // typing "  ann " searches for "ann". Every change calls searchMembers, with
                    // no delay or debounce here.
                    val searchTerm = s?.toString()?.trim() ?: ""
                    viewModel.searchMembers(searchTerm)
                }
                override fun afterTextChanged(s: android.text.Editable?) {}
            })
        }
    }

    private fun setupNavigationResultListener() {
        // Both observers read the saved state of the entry that is current during onViewCreated,
        // which is this fragment's own entry, and stop with the view lifecycle.
        findNavController().currentBackStackEntry?.savedStateHandle?.let { savedStateHandle ->
            savedStateHandle.getLiveData<Boolean>("role_changed").observe(viewLifecycleOwner) { roleChanged ->
                if (roleChanged == true) {
                    // Only a true value acts. Removing the key afterwards stops a recreated view
                    // from observing the same stored true and refreshing again.
                    Timber.d("Role changed, refreshing member list")
                    viewModel.refreshAdminList()
                    // Clear the consumed result
                    findNavController().currentBackStackEntry?.savedStateHandle?.remove<Boolean>("role_changed")
                }
            }
        }

        // Listen for bottom sheet dismissal to clear selection
        findNavController().currentBackStackEntry?.savedStateHandle?.let { savedStateHandle ->
            savedStateHandle.getLiveData<Boolean>("bottom_sheet_dismissed").observe(viewLifecycleOwner) { dismissed ->
                if (dismissed == true) {
                    // Clear selection in adapter
                    memberAdapter.clearSelection()
                    Timber.d("Cleared selection after EditMemberRoleBottomSheet dismissed")
                    // Clear the consumed result
                    findNavController().currentBackStackEntry?.savedStateHandle?.remove<Boolean>("bottom_sheet_dismissed")
                }
            }
        }
    }

    private fun setupRecyclerView() {
        // The tapped row's GroupUser goes straight to the bottom sheet. Selection is only cleared
        // when the dismissal flag comes back.
        memberAdapter = AddGroupAdminAdapter { groupUser ->
            // Navigate to EditMemberRoleBottomSheet
            navigateToEditMemberRole(groupUser)
        }

        bindings?.rvMember?.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = memberAdapter
        }
    }

    /**
     * Passes the member plus a fixed integer argument; results return through the saved-state keys
     * read in setupNavigationResultListener.
     */
    private fun navigateToEditMemberRole(groupUser: GroupUser) {
        val action = AddGroupAdminFragmentDirections.actionAddGroupAdminFragmentToEditMemberRoleBottomSheet(
            groupUser,
            9
        )
        findNavController().navigateSafely(action)
    }

    private fun observeData() {
        // combine emits only after both flows have produced a value, then again on every change to
        // either one, always pairing the latest rows with the latest name state.
        val combinedFlow = combine(
            viewModel.searchRows,
            viewModel.nameState
        ) { rows, nameState ->
            rows to nameState
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The empty label shows only when rows are empty and names are neither loading nor
                // incomplete. For example, with empty rows and loading true it stays hidden. The
                // status view's second argument is true only when there are no rows and the search
                // text is not blank.
                combinedFlow.collect { (rows, nameState) ->
                    bindings?.tvEmpty?.visibility =
                        if (rows.isEmpty() && !nameState.loading && !nameState.incomplete) View.VISIBLE else View.GONE
                    updateMemberList(rows)
                    bindings?.memberSearchStatus?.bindStatus(
                        nameState,
                        rows.isEmpty() && !bindings?.etSearch?.text.isNullOrBlank(),
                        viewModel::retryMemberNames
                    )
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The loading flag is only logged and does not change any view.
                viewModel.isLoading.collect { isLoading ->
                    Timber.d("Loading state: $isLoading")
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.errorEvent.collect { errorEvent ->
                    when (errorEvent) {
                        is AddGroupAdminViewModel.ErrorEvent.ShowError -> {
                            // The resolved message is only written to the log, not shown to the
                            // user. ErrorEvent kinds other than ShowError are ignored.
                            val friendlyMessage = errCodeMapper.resolve(
                                context = requireContext(),
                                errCode = errorEvent.errCode,
                                fallbackMsg = errorEvent.message,
                                source = errorEvent.source
                            )
                            Timber.e("Error: %s (errCode=%d, source=%s)", friendlyMessage, errorEvent.errCode, errorEvent.source)
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    private fun updateMemberList(rows: List<GroupMemberSearchRow>) {
        // The RecyclerView is hidden whenever the list is empty, leaving the empty label and
        // status view to describe that state.
        memberAdapter.submitList(rows)
        
        bindings?.apply {
            if (rows.isEmpty()) {
                rvMember.visibility = View.GONE
            } else {
                rvMember.visibility = View.VISIBLE
            }
        }
    }
}
