package com.meldatra.ui.call

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.meldatra.core.call.domain.model.CallState
import com.meldatra.core.call.domain.model.CallTerminationReason
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/**
 * Base of the call screens: shares the activity's CallViewModel, forwards call and view state to
 * the screen, and runs the common call controls.
 */
abstract class BaseCallFragment : Fragment() {

    protected val callViewModel: CallViewModel by activityViewModel()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { callViewModel.callState.collect { onCallStateChanged(it) } }
                launch { callViewModel.viewState.collect { onViewStateChanged(it) } }
                launch {
                    callViewModel.uiEvent.collect { event ->
                        if (event is CallUiEvent.ShowTermination) showTermination(event.reason)
                    }
                }
            }
        }
    }

    /** Called for every call state while the view is started. */
    protected open fun onCallStateChanged(state: CallState) {}

    /** Called for every view state while the view is started. */
    protected open fun onViewStateChanged(viewState: CallViewState) {}

    protected fun toggleMute() = callViewModel.toggleMute()

    protected fun toggleSpeaker() = callViewModel.toggleSpeaker()

    protected fun endCall() = callViewModel.endCall()

    /** Marks floating mode and leaves through the activity's back handling, which shows the floating window. */
    protected fun minimizeToFloatingWindow() {
        callViewModel.minimizeToFloatingWindow()
        activity?.onBackPressedDispatcher?.onBackPressed()
    }

    private fun showTermination(reason: CallTerminationReason) {
        val resId = when (reason) {
            CallTerminationReason.TIMEOUT -> StringResources.call_remote_no_answer
            CallTerminationReason.REMOTE_REFUSED -> StringResources.other_refuse
            CallTerminationReason.REMOTE_CANCELLED -> StringResources.other_canceled
            CallTerminationReason.ACCEPTED_ON_OTHER_DEVICE -> StringResources.call_accepted_on_other_device
            CallTerminationReason.REMOTE_BUSY -> StringResources.call_remote_busy
            else -> return
        }
        SnackbarToaster.showToast(requireContext(), getString(resId), SnackType.WARNING)
    }
}
