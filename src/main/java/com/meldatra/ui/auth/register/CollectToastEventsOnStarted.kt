/*
 * Collects toast events from the given flow only while the fragment's view is at least STARTED,
 * stopping on STOP and restarting on START.
 */
package com.meldatra.ui.auth.register

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.meldatra.ui.base.UiEvent
import kotlinx.coroutines.flow.Flow

private suspend fun Fragment.collectToastEventsOnStarted(
    flow: Flow<UiEvent>,
    fragment: RegisterFragment
) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectToastEvents(flow, fragment)
    }
}
