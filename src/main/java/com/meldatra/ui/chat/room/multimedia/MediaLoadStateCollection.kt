/*
 * Sends every media load state from this flow to a new error-panel collector for the fragment.
 */
package com.meldatra.ui.chat.room.multimedia

import com.meldatra.ui.base.UiState
import kotlinx.coroutines.flow.Flow

internal suspend fun Flow<UiState<Unit>>.collectMediaLoadState(fragment: MultimediaFileDetailFragment) {
    collect(MediaErrorPanelCollector(fragment))
}
