/*
 * Shows a searchable list of group members backed by the view model's ui state, with a title-bar
 * action that adds members chosen in a selection dialog and a per-row action that removes one
 * after a confirmation dialog. onViewCreated builds the adapter and listeners, asks the view model
 * to load the group from the navigation arguments, then starts three collectors tied to the
 * STARTED state. One collector renders the list state, one renders the name-lookup status, and one
 * reacts to one-off events. The adapter must exist before observeData runs, because the list
 * collector writes to it.
 */
package com.meldatra.ui.chat.groupDetail.management.cooldown

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldatra.core.entity.kotlin.GroupUser
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentGroupCooldownExemptBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.common.memberSearch.bindStatus
import com.meldatra.ui.common.memberSelection.MemberSelectionDialogFragment
import com.meldatra.ui.utils.DialogUtils
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class GroupCooldownExemptFragment : BaseFragment<FragmentGroupCooldownExemptBinding>() {

    val viewModel: GroupCooldownExemptViewModel by viewModel()
    private val args: GroupCooldownExemptFragmentArgs by navArgs()
    /**
     * Assigned in onViewCreated before observeData; reading it earlier throws an
     * uninitialized-property exception.
     */
    internal lateinit var adapter: CooldownExemptAdapter

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentGroupCooldownExemptBinding {
        return FragmentGroupCooldownExemptBinding.inflate(inflater, container, attachToRoot)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new adapter is built for each view, and its cancel callback goes through the
        // confirmation dialog rather than straight to the view model.
        adapter = CooldownExemptAdapter(onCancelExempt = { confirmCancelExempt(it) })
        bindings?.apply {
            viewTitleBar.setOnBackClickListener { findNavController().popBackStack() }
            viewTitleBar.setOnRightClickListener { showAddMembers() }
            rvMember.layoutManager = LinearLayoutManager(requireContext())
            rvMember.adapter = adapter
            etSearch.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // Intentionally empty.
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Intentionally empty.
                }

                override fun afterTextChanged(s: Editable?) {
                    // Each edit sends the whole current text, and null becomes an empty string, so
                    // clearing the field sends an empty query.
                    viewModel.search(s?.toString().orEmpty())
                }
            })
        }

        // This runs on every view creation, so coming back to this screen from the back stack
        // loads the group again.
        viewModel.load(args.groupId)
        observeData()
    }

    private fun observeData() {
        val uiFlow = viewModel.ui

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops below STARTED and restarts on return, and bindings is null-checked
            // because the view may already be gone.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                uiFlow.collect { state ->
                    bindings?.apply {
                        viewTitleBar.setTitle(
                            getString(
                                StringResources.new_member_cooldown_exempt_members_count,
                                state.total
                            )
                        )
                        // Adding stays blocked until the first load completes and while any
                        // operation is busy.
                        viewTitleBar.setRightButtonEnabled(state.loaded && !state.busy)
                        cooldownLoading.isVisible = state.busy
                        // Row cancel actions are disabled by the same busy flag, so a second
                        // change cannot start while one is running.
                        adapter.cancelEnabled = !state.busy
                        adapter.submitList(state.rows)
                        // For example, loaded true and total 0 shows the empty view and hides the
                        // search card; before loading finishes, neither flag hides the search
                        // card.
                        val isEmpty = state.loaded && state.total == 0
                        llEmpty.isVisible = isEmpty
                        cvSearch.isVisible = !isEmpty
                        // This shows only when members exist but the query filters them all out:
                        // total 3, query "x" and no rows gives true, while a blank query gives
                        // false.
                        tvNoMatch.isVisible = state.loaded && state.total > 0 && state.rows.isEmpty() &&
                            state.query.isNotBlank()
                    }
                }
            }
        }

        // combine emits the latest pair whenever either flow emits, but only after both have
        // emitted at least once.
        val nameStateFlow = combine(viewModel.nameState, viewModel.ui) { names, state -> names to state }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                nameStateFlow.collect { (names, state) ->
                    bindings?.apply {
                        // The status view is optional in the binding, and "unresolved" uses the
                        // same non-blank-query, no-rows test as the no-match text.
                        memberSearchStatus?.bindStatus(
                            state = names,
                            unresolved = state.query.isNotBlank() && state.rows.isEmpty(),
                            onRetry = viewModel::retryMemberNames
                        )
                    }
                }
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    when (event) {
                        // When this event arrives, the screen leaves by popping the back stack
                        // instead of showing a message.
                        GroupCooldownExemptViewModel.Event.NotAllowed -> findNavController().popBackStack()
                        GroupCooldownExemptViewModel.Event.Cancelled ->
                            SnackbarToaster.showToast(
                                requireContext(),
                                getString(StringResources.new_member_cooldown_set_failed),
                                SnackType.ERROR
                            )
                        is GroupCooldownExemptViewModel.Event.AddIncomplete ->
                            SnackbarToaster.showToast(
                                requireContext(),
                                getString(
                                    StringResources.new_member_cooldown_exempt_partial_failed,
                                    event.count
                                ),
                                SnackType.ERROR
                            )
                        is GroupCooldownExemptViewModel.Event.LoadFailed -> SnackbarToaster.showToast(
                            requireContext(),
                            errCodeMapper.resolveError(requireContext(), event.error)
                                .ifBlank { getString(StringResources.error_generic_fallback) },
                            SnackType.ERROR
                        )
                    }
                }
            }
        }
    }

    /**
     * The view model is only told to cancel from the positive-button callback, so choosing keep
     * leaves the member unchanged.
     */
    fun confirmCancelExempt(user: GroupUser) {
        DialogUtils.showCommonDialog(
            context = requireContext(),
            title = getString(
                StringResources.new_member_cooldown_exempt_cancel_title,
                user.displayName
            ),
            positiveText = getString(StringResources.new_member_cooldown_exempt_cancel),
            negativeText = getString(StringResources.new_member_cooldown_exempt_keep),
            onPositive = {
                viewModel.cancelExempt(user)
            }
        )
    }

    private fun showAddMembers() {
        // The selected members' ids are turned into strings and sent to the view model as one list
        // per selection.
        MemberSelectionDialogFragment.newGroupInstance(args.groupId) { selected ->
            viewModel.addExempt(selected.map { it.id.toString() })
        }.show(childFragmentManager, "CooldownExemptSelection")
    }
}
