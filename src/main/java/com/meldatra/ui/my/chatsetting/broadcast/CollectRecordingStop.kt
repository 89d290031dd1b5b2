/*
 * Ends a voice recording when a stop signal arrives. A true value during recording stops the
 * recorder, then either offers the clip for sending or warns that it is too short, and then brings
 * back the bottom bar.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import android.net.Uri
import android.view.View
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

/* Observe audio states */
suspend fun BroadcastMessageFragment.collectRecordingStop(it: Flow<Boolean>) =
    it.collectLatest { cancelled ->
        if (cancelled && audioRecordViewModel.recordingState.value) {
            val (dur, file) = audioRecordViewModel.stopRecording()
            val uri = file?.let { Uri.fromFile(it) }
            // A zero or missing duration, or a missing file, counts as too short; for example, dur
            // 0 leads to the warning toast.
            if (dur != null && dur > 0 && uri != null) {
                showSendConfirmDialog(SetupListenersVoiceAction(this, uri, dur))
            } else {
                SnackbarToaster.showToast(requireContext(), getString(StringResources.audio_too_short), SnackType.WARNING)
            }
            // This runs on both branches, so the audio bar closes even when nothing is sent.
            bindings?.includeAudioBar?.root?.visibility = View.GONE
            bindings?.clBottomBar?.visibility = View.VISIBLE
        }
    }
