/*
 * Shows the caller's name, subtitle and avatar from the current call config, and lets the user
 * answer, decline or minimize to a floating window. State changes reach onCallStateChanged:
 * Connected navigates to the single or group voice screen according to the call type, and Ended or
 * Error finishes the activity. Answering only asks the view model and waits for Connected before
 * navigating, while declining asks and then finishes at once. The view binding is valid only
 * between onCreateView and onDestroyView.
 */
package com.meldatra.ui.call

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.navigation.fragment.findNavController
import com.meldatra.core.call.domain.model.CallState
import com.meldatra.core.call.domain.model.CallType
import com.meldatra.core.utils.GlideUtil
import com.meldatra.core.utils.ImagePlaceholder
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentIncomingCallBinding
import com.meldatra.ui.utils.extension.navigateSafely
import com.meldatra.ui.utils.setThrottledClickListener
import timber.log.Timber

/**
 * Incoming call screen with answer/decline buttons
 */
class IncomingCallFragment : BaseCallFragment() {
    
    private var _binding: FragmentIncomingCallBinding? = null
    /**
     * Throws if used outside the view's lifetime, because _binding is null there.
     */
    private val binding get() = _binding!!
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentIncomingCallBinding.inflate(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        setupUI()
        setupClickListeners()
    }
    
    override fun onCallStateChanged(state: CallState) {
        when (state) {
            is CallState.Connected -> {
                // Call connected, navigate to call screen
                navigateToCallScreen(state.config.callType)
            }
            is CallState.Ended -> {
                // Call ended, close screen
                activity?.finish()
            }
            is CallState.Error -> {
                Timber.e("Call error: ${state.message}")
                activity?.finish()
            }
            else -> {}
        }
    }
    
    private fun setupUI() {
        // If the current state carries no config, the screen finishes and returns before any
        // binding is written.
        val config = (callViewModel.callState.value as CallState).getCallConfig()
        if (config == null) {
            Timber.e("No call config available")
            activity?.finish()
            return
        }
        
        // Set caller name
        binding.tvCallerName.text = config.targetName
        // A GROUP_VOICE call with a non-blank inviter gets a subtitle formatted with the inviter's
        // name; every other case uses the generic voice-call invite text.
        val incomingCallText = when {
            config.callType == CallType.GROUP_VOICE && !config.inviterName.isNullOrBlank() -> {
                getString(StringResources.call_group_invite_subtitle, config.inviterName)
            }
            else -> {
                getString(StringResources.invite_to_voice_call)
            }
        }
        binding.tvIncomingCallText.text = incomingCallText

        // A null avatar is passed as an empty string, leaving the avatar placeholder to show.
        GlideUtil.displayImage(requireContext(), config.targetAvatar ?: "", binding.ivCallerAvatar, placeholderType = ImagePlaceholder.AVATAR)
        Timber.d("Setup incoming call UI for ${config.targetName}")
    }
    
    private fun setupClickListeners() {
        // Accept call
        binding.btnAnswer.setThrottledClickListener {
            acceptCall()
        }
        
        // Decline call
        binding.btnReject.setThrottledClickListener {
            declineCall()
        }

        binding.icPip.setThrottledClickListener {
            minimizeToFloatingWindow()
        }
    }
    
    private fun acceptCall() {
        Timber.d("Accept call")
        // No navigation happens here; the screen changes only when the state reaches Connected.
        callViewModel.acceptCall()
    }
    
    private fun declineCall() {
        Timber.d("Decline call")
        callViewModel.declineCall()
        // The activity finishes without waiting for the decline to reach any further state.
        activity?.finish()
    }
    
    private fun navigateToCallScreen(callType: CallType) {
        try {
            // Only SINGLE_VOICE and GROUP_VOICE have routes; any other type stays on this screen,
            // and the success line is still logged.
            when (callType) {
                CallType.SINGLE_VOICE -> {
                    findNavController().navigateSafely(
                        IncomingCallFragmentDirections.actionIncomingToOutgoing()
                    )
                }
                CallType.GROUP_VOICE -> {
                    findNavController().navigateSafely(
                        IncomingCallFragmentDirections.actionIncomingToGroup()
                    )
                }
                else -> {}
            }
            Timber.d("Navigate to call screen: $callType")
        } catch (e: Exception) {
            // If navigation fails, the activity is finished instead of staying on a stale incoming
            // screen.
            Timber.e(e, "Failed to navigate to call screen")
            activity?.finish()
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so the fragment does not keep views alive after its view is destroyed.
        _binding = null
    }
}
