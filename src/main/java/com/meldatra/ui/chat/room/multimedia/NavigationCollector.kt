/*
 * Starts the fragment's post-invalidation navigation on each true value and ignores false.
 */
package com.meldatra.ui.chat.room.multimedia

import kotlinx.coroutines.flow.FlowCollector

internal class NavigationCollector(
    private val fragment: MultimediaFileDetailFragment,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        if (value) {
            // Each true emission navigates again, since nothing here filters out repeats.
            fragment.navigateAfterInvalidation()
        }
    }
}
