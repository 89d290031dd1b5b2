/*
 * Shows the management screen for the group whose id comes from the navigation args. It asks
 * GroupManagementViewModel to load the group, then sends switch changes to view-model calls and
 * sends function-bar taps to sub-screens. It draws the screen from several view-model flows, each
 * collected in its own coroutine that runs only while the view is at least STARTED. The slow-mode
 * radio buttons are built at runtime from the allowed limits. The checked button is synced with
 * the listener detached, so only user taps reach updateSlowMode.
 */
package com.meldatra.ui.chat.groupDetail.management

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.meldatra.core.entity.kotlin.Group
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentGroupManagementBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.chat.groupDetail.management.cooldown.CooldownDurationFormatter
import com.meldatra.ui.utils.extension.navigateSafely
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

class GroupManagementFragment : BaseFragment<FragmentGroupManagementBinding>() {

    /**
     * The group id from these args is used for the first load, for pull-to-refresh and for
     * onResume refetches, and is passed to each sub-screen opened from here.
     */
    private val args by navArgs<GroupManagementFragmentArgs>()

    private val viewModel: GroupManagementViewModel by viewModel()

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean): FragmentGroupManagementBinding {
        return FragmentGroupManagementBinding.inflate(inflater, container, attachToRoot)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs every time the view is created, before the observers start, so the flows already
        // belong to this group when collection begins.
        viewModel.initGroupInfo(args.groupId)

        setupUI()
        setupListeners()
        observeData()
    }

    private fun setupUI() {
        bindings?.apply {
        }
    }

    private fun setupListeners() {
        bindings?.apply {
            // A pull on the swipe layout refetches the group, and the spinner is stopped only by
            // the isRefreshing collector further down, not here.
            refreshLayout.setOnRefreshListener {
                viewModel.fetchGroupInfo(args.groupId)
            }

            viewTitleBar.setOnBackClickListener {
                findNavController().popBackStack()
            }

            cfbGroupAdmin.setOnFunctionBarClickListener {

                findNavController().navigateSafely(GroupManagementFragmentDirections.actionGroupManagementFragmentToGroupAdminManagementFragment(args.groupId))
            }

            // Each switch listener only forwards the new checked value; the switch's shown state
            // is later set again from the view-model flows.
            cfbForbidAddFriend.setOnSwitchChangeListener { isChecked ->
                viewModel.updateForbidAddFriend(isChecked)
            }

            cfbSlowMode.setOnSwitchChangeListener { isChecked ->
                viewModel.toggleSlowMode(isChecked)
            }

            cfbCooldown.setOnSwitchChangeListener { isChecked ->
                viewModel.toggleCooldown(isChecked)
            }
            cfbCooldownDuration.setOnFunctionBarClickListener {

                findNavController().navigateSafely(GroupManagementFragmentDirections.actionGroupManagementFragmentToGroupCooldownDurationFragment(args.groupId))
            }
            cfbCooldownExempt.setOnFunctionBarClickListener {

                findNavController().navigateSafely(GroupManagementFragmentDirections.actionGroupManagementFragmentToGroupCooldownExemptFragment(args.groupId))
            }

            cfbMuteAll.setOnSwitchChangeListener { isChecked ->
                viewModel.updateMuteAll(isChecked)
            }
        }
    }

    /**
     * Applies the slow-mode limit stored in the tag of the checked option.
     */
    private inner class SlowModeChangeListener : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
            // findViewById returns null for View.NO_ID, and as? Int yields null for any tag that
            // is not an Int, so both cases return without calling updateSlowMode.
            val limit = group.findViewById<View>(checkedId)?.tag as? Int ?: return
            viewModel.updateSlowMode(limit)
        }
    }

    private fun observeData() {
        // Each flow is read once outside launch, and repeatOnLifecycle cancels collection when the
        // view drops below STARTED and restarts it when the view is started again.
        val slowModeFlow = viewModel.slowMode
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                slowModeFlow.collect { state ->
                    bindings?.run {
                        slowModeSection.visibility = if (state.visible) View.VISIBLE else View.GONE
                        // The switch is checked only when a positive limit is displayed and the
                        // slow-mode data is present, refreshing or busy; for example,
                        // displayedLimit 30 with null options, needsRefresh false and busy false
                        // leaves it unchecked.
                        val isEnabled = (state.displayedLimit ?: 0) > 0
                        val hasSlowMode = state.options != null || state.needsRefresh || state.busy
                        cfbSlowMode.setSwitchChecked(isEnabled && hasSlowMode)
                        cfbSlowMode.setSwitchEnabled(state.canSubmit)
                        slowModeLoading.visibility = if (state.busy) View.VISIBLE else View.GONE
                        // The status line shows only when nothing is loading and the options are
                        // missing or stale, and its text then picks the refresh message over the
                        // disabled one.
                        val showStatusHint = !state.busy && (state.needsRefresh || state.options == null)
                        slowModeStatus.visibility = if (showStatusHint) View.VISIBLE else View.GONE
                        slowModeStatus.setText(
                            if (state.needsRefresh) StringResources.group_slow_mode_refresh
                            else StringResources.group_slow_mode_disabled
                        )
                        // The subtitle needs loaded, current options, which is the opposite
                        // condition of the status hint apart from the busy flag.
                        val showSubtitle = state.options != null && !state.needsRefresh
                        slowModeSubtitle.visibility = if (showSubtitle) View.VISIBLE else View.GONE
                        slowModeExpanded.visibility = if (state.hasActiveLimit) View.VISIBLE else View.GONE
                        slowModeHint.visibility = if (state.visible && state.hasActiveLimit) View.VISIBLE else View.GONE

                        // Detach the listener while the checked option is synced from the state
                        slowModeOptions.setOnCheckedChangeListener(null)
                        // Non-positive limits are dropped, so no radio button is built for them;
                        // allowed limits [0, 10, 30] give buttons for 10 and 30 only.
                        val limits = (state.options?.allowedLimits ?: emptyList())
                            .filter { it > 0 }
                        // Rebuild the option buttons only when the allowed limits change
                        if (slowModeOptions.tag != limits) {
                            slowModeOptions.removeAllViews()
                            limits.forEach { seconds ->
                                val radio = AppCompatRadioButton(requireContext()).apply {
                                    // A unique generated id is needed because check() and the
                                    // selection loop below find buttons by id.
                                    id = View.generateViewId()
                                    // The limit in seconds is stored as the tag;
                                    // SlowModeChangeListener reads it back and the selection loop
                                    // compares it with displayedLimit.
                                    tag = seconds
                                    text = getString(StringResources.group_slow_mode_option, seconds)
                                    textSize = 16f
                                    setTextColor(ContextCompat.getColor(context, ColorIds.foreground_body))
                                    setButtonDrawable(DrawableResourceIds.slow_mode_radio)
                                    setPadding(0, 0, 0, 0)
                                    // Converts 44 dp to pixels; at density 2.75 this gives 121 px,
                                    // truncated by toInt.
                                    minHeight = (44 * resources.displayMetrics.density).toInt()
                                    // The TextView minHeight and the View minimumHeight are set to
                                    // the same pixel value.
                                    minimumHeight = minHeight
                                }
                                slowModeOptions.addView(radio, RadioGroup.LayoutParams(
                                    RadioGroup.LayoutParams.MATCH_PARENT,
                                    RadioGroup.LayoutParams.WRAP_CONTENT
                                ))
                            }
                            slowModeOptions.tag = limits
                        }
                        // Every button's enabled flag follows canSubmit. The button whose tag
                        // equals displayedLimit is chosen, and if several match, the last one
                        // wins.
                        var selectedId = View.NO_ID
                        for (i in 0 until slowModeOptions.childCount) {
                            val radio = slowModeOptions.getChildAt(i)
                            radio.isEnabled = state.canSubmit
                            if (radio.tag == state.displayedLimit) {
                                selectedId = radio.id
                            }
                        }
                        // A null limit, 0, or a limit with no button clears the selection, so no
                        // option stays checked from an earlier state.
                        if (selectedId == View.NO_ID) {
                            slowModeOptions.clearCheck()
                        } else {
                            slowModeOptions.check(selectedId)
                        }
                        // A new listener is attached only after check or clearCheck has run, so
                        // the sync above never sends the shown value back as a user change.
                        slowModeOptions.setOnCheckedChangeListener(SlowModeChangeListener())
                        // With no displayed limit the hint is formatted with 0; it is visible only
                        // when the section is visible and a limit is active.
                        slowModeHint.text = getString(StringResources.group_slow_mode_hint, state.displayedLimit ?: 0)
                    }
                }
            }
        }

        val cooldownFlow = viewModel.cooldown
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                cooldownFlow.collect { state ->
                    bindings?.run {
                        // The cooldown switch shows displayedOn and is locked while busy. The
                        // duration and exempt bars appear only while cooldown is active and are
                        // disabled during a request.
                        cooldownSection.visibility = if (state.visible) View.VISIBLE else View.GONE
                        cfbCooldown.setSwitchChecked(state.displayedOn)
                        cfbCooldown.setSwitchEnabled(!state.busy)
                        cooldownLoading.visibility = if (state.busy) View.VISIBLE else View.GONE
                        cfbCooldownDuration.visibility = if (state.isCooldownActive) View.VISIBLE else View.GONE
                        cfbCooldownExempt.visibility = if (state.isCooldownActive) View.VISIBLE else View.GONE
                        cfbCooldownDuration.isEnabled = !state.busy
                        cfbCooldownExempt.isEnabled = !state.busy
                        // The duration text is rebuilt on every emission from the current seconds,
                        // using the context of this collection pass.
                        cfbCooldownDuration.setValue(CooldownDurationFormatter
                            .formatCooldownDuration(requireContext(), state.seconds))
                        cfbCooldownExempt.setValue(getString(StringResources.new_member_cooldown_exempt_count, state.exemptCount))
                    }
                }
            }
        }

        val groupDataFlow = viewModel.groupData
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Null emissions are skipped, so the mute-all switch keeps its last value until
                // group data arrives.
                groupDataFlow.collect { groupData ->
                    groupData?.let { group ->
                        updateGroupSettings(group)
                    }
                }
            }
        }

        val forbidAddFriendFlow = viewModel.forbidAddFriendUi
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // A null state leaves the forbid-add-friend switch and its lock hint as they were;
                // otherwise both follow checked, enabled and showLockHint.
                forbidAddFriendFlow.collect { ui ->
                    ui?.let { state ->
                        bindings?.apply {
                            cfbForbidAddFriend.setSwitchChecked(state.checked)
                            cfbForbidAddFriend.setSwitchEnabled(state.enabled)
                            tvForbidAddFriendLockedHint.visibility =
                                if (state.showLockHint) View.VISIBLE else View.GONE
                        }
                    }
                }
            }
        }

        val refreshingFlow = viewModel.isRefreshing
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Only this collector stops the swipe spinner, so it depends on the view model
                // clearing isRefreshing when fetchGroupInfo ends.
                refreshingFlow.collect { isRefreshing ->
                    bindings?.refreshLayout?.setRefreshing(isRefreshing)
                }
            }
        }

        val apiMessageFlow = viewModel.apiMessage
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                apiMessageFlow.collect { message ->
                    when (message) {
                        GroupManagementViewModel.ApiMessage.Completed -> {
                            SnackbarToaster.showToast(
                                requireContext(),
                                getString(StringResources.new_member_cooldown_set_failed),
                                SnackType.ERROR
                            )
                        }
                        // A slow-mode policy change is shown as a warning rather than as a
                        // success.
                        GroupManagementViewModel.ApiMessage.SlowModeApplied -> {
                            SnackbarToaster.showToast(
                                requireContext(),
                                getString(StringResources.group_slow_mode_policy_changed),
                                SnackType.WARNING
                            )
                        }
                        is GroupManagementViewModel.ApiMessage.Success -> {
                            // The server-supplied text is shown as is, with no mapping or
                            // fallback.
                            SnackbarToaster.showToast(
                                requireContext(),
                                message.message,
                                SnackType.SUCCESS
                            )
                        }
                        is GroupManagementViewModel.ApiMessage.Error -> {
                            // Map the error code to a localized text, falling back to a generic message
                            val uiText = errCodeMapper.resolve(
                                requireContext(),
                                message.errCode,
                                message.message,
                                message.source,
                            ).ifBlank { getString(StringResources.error_generic_fallback) }
                            SnackbarToaster.showToast(
                                requireContext(),
                                uiText,
                                SnackType.ERROR
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Updates the group settings shown on screen.
     */
    private fun updateGroupSettings(groupData: Group) {
        bindings?.apply {
            // The mute-all switch mirrors isAllBan from the loaded group; other fields of the
            // group are only logged here.
            cfbMuteAll.setSwitchChecked(groupData.isAllBan)

            Timber.d("Updated group settings for group: ${groupData.groupName}")
        }
    }

    override fun onResume() {
        super.onResume()

        // Refresh only once the group data has been loaded
        val currentGroupData = viewModel.groupData.value
        // onViewCreated runs before the first onResume and starts the first load. Later resumes,
        // for example on coming back from a sub-screen or from the background, refetch the group
        // so the shown settings match the server again.
        if (currentGroupData != null) {
            viewModel.fetchGroupInfo(args.groupId)
        }
    }
}
