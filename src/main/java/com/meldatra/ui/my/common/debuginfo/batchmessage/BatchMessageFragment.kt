/*
 * Runs a batch message send screen: the user fills in interval, iteration count, messages per
 * iteration and content, picks targets, and uses one button that either starts or stops a run.
 * Tapping a target goes straight to the view model's toggleTarget. The send button reads the form
 * into a BatchMessageConfig, checks it with BatchMessageViewModel.validate against the number of
 * selected targets, then either starts the run or shows an error toast. Each state emission goes
 * to render, which updates both lists, the button label, whether inputs are enabled and the
 * progress text. The setup calls in onViewCreated must run before collection starts, because
 * render uses the adapters that setupTargetList creates.
 */
package com.meldatra.ui.my.common.debuginfo.batchmessage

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
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentBatchMessageBinding
import com.meldatra.ui.base.BaseFragment
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class BatchMessageFragment : BaseFragment<FragmentBatchMessageBinding>() {

    private val viewModel: BatchMessageViewModel by viewModel()
    private lateinit var targetAdapter: BatchMessageTargetAdapter
    private lateinit var failureAdapter: BatchMessageFailureAdapter

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentBatchMessageBinding = FragmentBatchMessageBinding.inflate(inflater, container, attachToRoot)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTargetList()
        setupContentCounter()
        setupSendButton()
        // Collection is cancelled when the view drops below STARTED and restarts when it returns,
        // so nothing is rendered after the view is gone and the screen is redrawn on return.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { state -> render(state) }
            }
        }
    }

    private fun setupTargetList() {
        // The view model owns the selection, so taps are only forwarded here and the updated
        // targets come back through state and submitList.
        targetAdapter = BatchMessageTargetAdapter(viewModel::toggleTarget)
        failureAdapter = BatchMessageFailureAdapter()

        bindings?.run {
            titleBar.setOnBackClickListener { findNavController().popBackStack() }
            rvTargets.layoutManager = LinearLayoutManager(requireContext())
            rvTargets.adapter = targetAdapter
            rvFailures.layoutManager = LinearLayoutManager(requireContext())
            rvFailures.adapter = failureAdapter
        }
    }

    private fun setupContentCounter() {
        bindings?.run {
            // Shows a count of 0 before any typing; contentCounterText passes 500 as the limit
            // shown next to the count.
            tvContentCounter.text = contentCounterText(0)
            etContent.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    // The counter uses the untrimmed length but readConfig trims, so "  hi  "
                    // shows 6 while the config receives "hi" with length 2.
                    bindings?.tvContentCounter?.text = contentCounterText(s?.length ?: 0)
                }
            })
        }
    }

    private fun contentCounterText(length: Int): String =
        getString(StringResources.dev_batch_message_content_counter, length, 500)

    private fun setupSendButton() {
        bindings?.btnSend?.setOnClickListener {
            // While a run is active the same button means Stop and skips validation entirely.
            if (viewModel.state.value.isRunning) {
                viewModel.stop()
                return@setOnClickListener
            }
            // Null only when the binding is gone, in which case the click does nothing.
            val config = readConfig() ?: return@setOnClickListener
            val selectedCount = viewModel.state.value.targets.count { it.selected }
            val result = BatchMessageViewModel.validate(config, selectedCount)
            // Any other result leaves the run unstarted and is mapped to a toast.
            if (result == StartValidation.VALID) {
                viewModel.start(config)
            } else {
                showValidationError(result)
            }
        }
    }

    private fun readConfig(): BatchMessageConfig? = bindings?.run {
        // Blank or non-numeric input becomes 0 and reaches validate as 0, so "5" gives 5000L
        // milliseconds and "" gives 0L.
        val intervalSeconds = etInterval.text?.toString()?.trim()?.toLongOrNull() ?: 0L
        val totalIteration = etIteration.text?.toString()?.trim()?.toIntOrNull() ?: 0
        val messagePerIteration = etMessagePerIteration.text?.toString()?.trim()?.toIntOrNull() ?: 0
        val content = etContent.text?.toString()?.trim() ?: ""
        // The field asks for seconds; the config carries milliseconds.
        BatchMessageConfig(intervalSeconds * 1000L, totalIteration, messagePerIteration, content)
    }

    private fun render(state: BatchMessageUiState) {
        targetAdapter.submitList(state.targets)
        bindings?.run {
            btnSend.text = getString(
                if (state.isRunning) StringResources.dev_batch_message_stop
                else StringResources.dev_batch_message_start
            )
            // Inputs are locked during a run so the form keeps showing the config that was
            // started.
            etInterval.isEnabled = !state.isRunning
            etIteration.isEnabled = !state.isRunning
            etMessagePerIteration.isEnabled = !state.isRunning
            etContent.isEnabled = !state.isRunning
            // Running takes precedence over finished, and when neither is true the progress line
            // is cleared.
            tvProgress.text = when {
                state.isRunning -> getString(
                    StringResources.dev_batch_message_progress,
                    state.currentIteration,
                    state.totalIteration,
                    state.sentCount,
                    state.failedCount
                )
                state.finished -> getString(
                    StringResources.dev_batch_message_done,
                    state.sentCount,
                    state.failedCount
                )
                else -> ""
            }
            renderFailures(state)
        }
    }

    private fun renderFailures(state: BatchMessageUiState) {
        failureAdapter.submitList(state.failures)
        bindings?.run {
            val hasFailures = state.failures.isNotEmpty()
            tvFailuresTitle.isVisible = hasFailures
            rvFailures.isVisible = hasFailures
            // The notice is shown only when some failures were left out of the list.
            tvFailuresOmitted.isVisible = state.pendingCount > 0
            // The text is set only while the notice is visible, so a hidden notice can keep older
            // text.
            if (state.pendingCount > 0) {
                tvFailuresOmitted.text = getString(
                    StringResources.dev_batch_message_failures_omitted,
                    state.pendingCount
                )
            }
        }
    }

    private fun showValidationError(result: StartValidation) {
        val messageRes = when (result) {
            StartValidation.INTERVAL_LESS_THAN_ONE -> StringResources.dev_batch_message_err_interval
            StartValidation.ITERATION_LESS_THAN_ONE -> StringResources.dev_batch_message_err_iteration
            StartValidation.MESSAGE_PER_ITERATION_LESS_THAN_ONE -> StringResources.dev_batch_message_err_per_iteration
            StartValidation.EMPTY_CONTENT -> StringResources.dev_batch_message_err_content_empty
            StartValidation.CONTENT_TOO_LONG -> StringResources.dev_batch_message_err_content_too_long
            StartValidation.CHANNEL_WITHOUT_TARGET -> StringResources.dev_batch_message_err_no_target
            // The send button never calls this with VALID, but the when must cover every case, and
            // returning here skips the toast.
            StartValidation.VALID -> return
        }
        SnackbarToaster.showToast(requireContext(), getString(messageRes), SnackType.ERROR)
    }
}
