/*
 * Shows a radio list of cooldown durations and lets the user pick one for a group. The buttons are
 * built once from CooldownCalculator.durations(), and each keeps its duration in its tag. The
 * fragment then asks the view model to load the group's setting and collects two streams while the
 * view is started. The ui stream drives the spinner, which buttons are enabled and which one is
 * checked. The events stream pops the screen or shows error toasts.
 */
package com.meldatra.ui.chat.groupDetail.management.cooldown

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentGroupCooldownDurationBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.chat.groupDetail.management.cooldown.GroupCooldownDurationViewModel.Event
import cooldown.CooldownCalculator
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import androidx.core.content.ContextCompat

class GroupCooldownDurationFragment :
    BaseFragment<FragmentGroupCooldownDurationBinding>() {

    private val args: GroupCooldownDurationFragmentArgs by navArgs()
    internal val viewModel: GroupCooldownDurationViewModel by viewModel()

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean,
    ): FragmentGroupCooldownDurationBinding =
        FragmentGroupCooldownDurationBinding.inflate(inflater, container, attachToRoot)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Buttons are added only when the binding exists; with a null binding the group stays
        // empty and later state updates find no children.
        bindings?.apply {
            viewTitleBar.setOnBackClickListener {
                findNavController().popBackStack()
            }
            val durations = CooldownCalculator.durations()
            durations.forEach { d ->
                val rb = AppCompatRadioButton(requireContext()).apply {
                    // RadioGroup.check works by view id, so each runtime-created button needs a
                    // unique generated id.
                    id = View.generateViewId()
                    // The tag carries the duration value: observeUiState compares it with
                    // state.selected and reads it back as an Int on click.
                    tag = d
                    text = com.meldatra.ui.chat.groupDetail.management.cooldown.CooldownDurationFormatter.formatCooldownDuration(context, d)
                    textSize = 16f
                    setTextColor(ContextCompat.getColor(context, ColorIds.foreground_body))
                    setButtonDrawable(DrawableResourceIds.slow_mode_radio)
                    setPadding(0, 0, 0, 0)
                    // Converts 48 dp to pixels; at density 2.0 this gives 96 px. The same value
                    // goes to minimumHeight as well.
                    minHeight = (48 * resources.displayMetrics.density).toInt()
                    minimumHeight = minHeight
                }
                cooldownOptions.addView(
                    rb,
                    RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.MATCH_PARENT,
                        RadioGroup.LayoutParams.WRAP_CONTENT,
                    ),
                )
            }
        }

        // Loading starts after the buttons exist, so the first emitted state can find a matching
        // tag to check.
        viewModel.load(args.groupId)
        observeData()
    }

    private fun observeData() {
        observeUiState()
        observeEvents()
    }

    private fun observeUiState() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts on return,
            // re-rendering the latest state.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.ui.collect { state ->
                    bindings?.apply {
                        cooldownLoading.isVisible = state.busy

                        // Clears any checked-change listener so the programmatic check or
                        // clearCheck below triggers none; taps are handled by click listeners
                        // instead.
                        cooldownOptions.setOnCheckedChangeListener(null)
                        var checkedId = -1
                        (0 until cooldownOptions.childCount).forEach { i ->
                            val v = cooldownOptions.getChildAt(i)
                            v.isEnabled = state.isInteractive
                            // Tags are compared with equals against state.selected; if no button
                            // matches, checkedId stays -1 and the group is cleared.
                            if (v.tag == state.selected) checkedId = v.id
                            // The click listener is replaced on every emission, so each button
                            // holds exactly one.
                            v.setOnClickListener {
                                // A tag that is not an Int is ignored, and nothing is sent to the
                                // view model.
                                val seconds = it.tag as? Int ?: return@setOnClickListener
                                viewModel.select(seconds)
                            }
                        }
                        if (checkedId == -1) {
                            cooldownOptions.clearCheck()
                        } else {
                            cooldownOptions.check(checkedId)
                        }
                    }
                }
            }
        }
    }

    private fun observeEvents() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.events.collect { event ->
                    when (event) {
                        // A successful save closes the screen.
                        Event.Saved -> findNavController().popBackStack()

                        // On Reverted the screen stays open and shows a failure toast.
                        Event.Reverted -> {
                            SnackbarToaster.showToast(
                                context = requireContext(),
                                message = getString(StringResources.new_member_cooldown_set_failed),
                                type = SnackType.ERROR,
                            )
                        }

                        Event.Loaded -> findNavController().popBackStack()

                        is Event.LoadFailed -> {
                            // The mapped error text is used when not blank; an empty or whitespace
                            // result falls back to the generic error string.
                            val msg = errCodeMapper.resolveError(
                                requireContext(),
                                event.error,
                            ).ifBlank { getString(StringResources.error_generic_fallback) }
                            SnackbarToaster.showToast(
                                context = requireContext(),
                                message = msg,
                                type = SnackType.ERROR,
                            )
                        }
                    }
                }
            }
        }
    }
}
