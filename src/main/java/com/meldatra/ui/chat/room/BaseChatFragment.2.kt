package com.meldatra.ui.chat.room

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import timber.log.Timber

private suspend fun BaseChatFragment.`collectAnnouncementState`(flow: Flow<Any?>) {
    // Collects the announcement state while the view lifecycle is at least STARTED.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.collect(AnnouncementStateCollector(this@`collectAnnouncementState`))
    }
}

private suspend fun BaseChatFragment.collectAudioElapsed(flow: Flow<Int>) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // Minutes are fixed at 00, so an elapsed value of 7 shows "00:07"; only values below 60
        // read as a real time.
        flow.collectLatest { elapsed ->
            bindings?.includeAudioBar?.tvTime?.text =
                String.format("00:%02d", elapsed)
        }
    }
}

private suspend fun BaseChatFragment.collectAudioRecordState(flow: Flow<Boolean>) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.collectLatest { isOneMinute ->
            Timber.d("observeAudioRecord isOneMinute:"+isOneMinute)
            if (isOneMinute) {
                // With no bindings, the whole one-minute branch is skipped, including stopping the
                // recording.
                val binding = bindings ?: return@collectLatest
                if (audioRecordViewModel.recordingState.value) {
                    val result = audioRecordViewModel.stopRecording()
                    if (result != null) {
                        val (duration, file) = result
                        // A null or zero duration, or a missing file, is reported as too short
                        // instead of sent.
                        if (duration != null && duration > 0 && file != null) {
                            checkAudioSizeAndSend(file, duration, mQuoteClientMsgId, mQuoteOpenIMMessage)
                        } else {
                            SnackbarToaster.showToast(
                                requireContext(),
                                getString(StringResources.audio_too_short),
                                SnackType.WARNING
                            )
                        }
                    }
                }
                // The bar is hidden and the input restored even when nothing was recording or the
                // stop result was null.
                binding.includeAudioBar.root.visibility = View.GONE
                restoreInputBarAfterAudio(binding, false)
                messageListController?.onInputBarRestored(true)
            }
        }
    }
}
