/*
 * Collects a UI state flow through collectLoadingStates whenever the fragment's view lifecycle is
 * at least STARTED, cancelling below it and restarting on return.
 */
package com.meldatra.ui.auth.login

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.meldatra.ui.base.UiState
import kotlinx.coroutines.flow.Flow

/**
 * Collects [flow] while the view lifecycle is at least STARTED.
 */
suspend fun Fragment.collectLoadingStatesOnStarted(
    flow: Flow<UiState<*>>,
    fragment: LoginFragment,
) = viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
    flow.collectLoadingStates(fragment)
}
