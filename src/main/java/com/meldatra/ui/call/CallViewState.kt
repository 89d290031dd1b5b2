/*
 * Holds an immutable snapshot of the call screen, with defaults describing an idle call, and turns
 * the elapsed seconds into a clock string.
 */
package com.meldatra.ui.call

import com.meldatra.core.call.domain.model.CallParticipant
import com.meldatra.core.call.domain.model.CallState

/**
 * View state of the call screen
 */
data class CallViewState(
    val callState: CallState = CallState.Idle,
    val participants: List<CallParticipant> = emptyList(),
    val isMicrophoneMuted: Boolean = false,
    val isSpeakerOn: Boolean = false,
    val isVideoEnabled: Boolean = false,
    val isFrontCamera: Boolean = true,
    val callDurationSeconds: Int = 0,
    val isFloatingWindowVisible: Boolean = false,
    val errorMessage: String? = null,
) {
    /**
     * Format call duration to MM:SS, or HH:MM:SS from one hour on
     * @return formatted string
     **/
    fun getFormattedDuration(): String {
        // Whole hours are removed first, so minutes and seconds stay within 0–59; 7322 s gives 2,
        // 2 and 2, shown as 02:02:02.
        val hours = callDurationSeconds / 3600
        val minutes = (callDurationSeconds % 3600) / 60
        val seconds = callDurationSeconds % 60

        return when {
            // 01:04:05
            hours > 0 -> String.format("%02d:%02d:%02d", hours, minutes, seconds)
            // 01:45
            else -> String.format("%02d:%02d", minutes, seconds)
        }
    }
}
