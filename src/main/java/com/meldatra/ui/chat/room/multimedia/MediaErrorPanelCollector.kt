/*
 * Shows or hides the media error panel from each emitted UI state and fills in its text.
 */
package com.meldatra.ui.chat.room.multimedia

import androidx.core.view.isVisible
import com.meldatra.ui.base.UiState
import kotlinx.coroutines.flow.FlowCollector

internal class MediaErrorPanelCollector(
    private val fragment: MultimediaFileDetailFragment,
) : FlowCollector<UiState<Unit>> {
    override suspend fun emit(value: UiState<Unit>) {
        fragment.binding.mediaErrorPanel.isVisible = value.error != null
        // A null error clears the text to empty, so no stale message stays after recovery;
        // otherwise the mapper builds the text using the fragment's context.
        fragment.binding.mediaErrorText.text = value.error?.let {
            fragment.mediaErrCodeMapper.resolveError(fragment.requireContext(), it)
        } ?: ""
    }
}
