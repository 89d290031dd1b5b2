/*
 * Routes the UiEvent stream into a new UiEventCollector whenever the view lifecycle is at least
 * STARTED; collection is cancelled below STARTED and restarted on return.
 */
package com.meldatra.ui.auth.login

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.meldatra.ui.base.UiEvent
import kotlinx.coroutines.flow.Flow

/**
 * Collect [UiEvent] stream while STARTED.
 * Handles toast and error-dialog events for the auth flow.
 */
suspend fun Fragment.collectUiEvents(
    flow: Flow<UiEvent>,
    fragment: LoginFragment,
) = viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
    flow.collect(UiEventCollector(fragment))
}
