/*
 * Shows the outgoing-call screen. When the view is created, it fills the participant name, avatar,
 * status line and button states once from the view model's current values. After that, the
 * onCallStateChanged and onViewStateChanged overrides keep them in step. The status line shows
 * ringing or connecting text before the call connects and the formatted duration afterwards, and
 * an Ended or Error state finishes the hosting activity. Buttons forward to toggleMute, endCall,
 * toggleSpeaker and minimizeToFloatingWindow, and a one-minute warning from the view model appears
 * as a toast while the view exists.
 */
package com.meldatra.ui.call

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import com.meldatra.core.call.domain.model.CallState
import com.meldatra.core.utils.ImageLoadHelper
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentOutgoingCallBinding
import com.meldatra.ui.common.widget.MicStatusView
import com.meldatra.ui.common.widget.SpeakerStatusView
import com.meldatra.ui.utils.setThrottledClickListener
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Outgoing call fragment
 */
class OutgoingCallFragment : BaseCallFragment() {

    private var _binding: FragmentOutgoingCallBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws
     * from checkNotNull.
     */
    private val binding get() = checkNotNull(_binding)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentOutgoingCallBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment does not keep the destroyed view hierarchy reachable.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupUI()
        setupClickListeners()
        observeTimeAlmostUp()
    }

    private fun observeTimeAlmostUp() {
        // Tied to the view lifecycle, so collection is cancelled with the view; each emission
        // shows one toast and its value is ignored.
        viewLifecycleOwner.lifecycleScope.launch {
            callViewModel.timeAlmostUpWarning.collect {
                SnackbarToaster.showToast(requireContext(), getString(StringResources.call_time_remaining_1min), SnackType.WARNING_BLACK)
                Timber.d("Received 60-second expiration warning")
            }
        }
    }

    /**
     * Setup UI controls click listeners
     */
    private fun setupClickListeners() {
        binding.micStatusView.setThrottledClickListener {
            toggleMute()
        }

        binding.btnReject.setThrottledClickListener {
            endCall()
        }

        binding.speakerStatusView.setThrottledClickListener {
            toggleSpeaker()
        }

        binding.icPip.setThrottledClickListener {
            minimizeToFloatingWindow()
        }
    }

    /**
     * Setup UI elements based on call config
     */
    private fun setupUI() {
        val callState = callViewModel.callState.value as CallState
        val config = callState.getCallConfig()
        
        // Without a config there is nothing to display, so the activity is finished and the rest
        // of this setup is skipped; click listeners are still attached afterwards.
        if (config == null) {
            Timber.e("No call config available")
            activity?.finish()
            return
        }

        // Update participant info
        binding.tvParticipantName.text = config.targetName
        ImageLoadHelper.loadCircleImage(
            requireContext(),
            config.targetAvatar ?: "",
            binding.ivParticipantAvatar,
            true
        )

        // Set initial status
        updateStatusBasedOnCallState(callViewModel.callState.value as CallState)

        // Update button states
        val currentState = callViewModel.viewState.value as CallViewState
        updateMicButton(currentState.isMicrophoneMuted)
        updateSpeakerButton(currentState.isSpeakerOn)

        Timber.d("Setup outgoing call UI for ${config.targetName}")
    }

    /**
     * Update call duration display
     */
    private fun updateCallDuration(viewState: CallViewState) {
        val callState = callViewModel.callState.value
        // Duration replaces the status text only once connected and past zero seconds, e.g. 65 s
        // shows 01:05; at zero the previous status text stays.
        if (callState is CallState.Connected && viewState.callDurationSeconds > 0) {
            // Show duration when connected
            binding.tvCallStatus.text = viewState.getFormattedDuration()
        }
    }

    /**
     * Update microphone button state
     */
    private fun updateMicButton(isMuted: Boolean) {
        val status = if (isMuted) {
            MicStatusView.MicStatus.MIC_OFF_ENABLED
        } else {
            MicStatusView.MicStatus.MIC_ON_ENABLED
        }
        binding.micStatusView.setStatus(status)
    }

    /**
     * Update speaker button state
     */
    private fun updateSpeakerButton(isSpeakerOn: Boolean) {
        val status = if (isSpeakerOn) {
            SpeakerStatusView.SpeakerStatus.SPEAKER_ON
        } else {
            SpeakerStatusView.SpeakerStatus.SPEAKER_OFF
        }
        binding.speakerStatusView.setStatus(status)
    }

    /**
     * Update status text based on call state
     */
    private fun updateStatusBasedOnCallState(state: CallState) {
        // Connected returns before assigning, so a state change never overwrites the duration
        // text; states other than the three listed blank the line.
        val statusText = when (state) {
            is CallState.Outgoing -> getString(StringResources.call_ringing)
            is CallState.Connecting -> getString(StringResources.call_connecting)
            is CallState.Connected -> {
                // Duration will be updated separately when available
                return
            }
            else -> ""
        }
        
        binding.tvCallStatus.text = statusText
        Timber.d("Update status: $statusText")
    }

    override fun onCallStateChanged(state: CallState) {
        updateStatusBasedOnCallState(state)
        
        // Runs after the status update; Ended and Error both close the hosting activity, and Error
        // also logs its message.
        when (state) {
            is CallState.Ended -> {
                // Call ended, close activity
                activity?.finish()
            }
            is CallState.Error -> {
                Timber.e("Call error: ${state.message}")
                activity?.finish()
            }
            else -> {}
        }
    }

    override fun onViewStateChanged(viewState: CallViewState) {
        // Base handling runs first, then the duration and both buttons are refreshed from the new
        // snapshot on every change.
        super.onViewStateChanged(viewState)
        updateCallDuration(viewState)
        updateMicButton(viewState.isMicrophoneMuted)
        updateSpeakerButton(viewState.isSpeakerOn)
    }

}
