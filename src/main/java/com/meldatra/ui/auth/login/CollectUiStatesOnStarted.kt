/*
 * Runs a UiStateCollector over the state flow while the view lifecycle is at least STARTED; each
 * restart after STOPPED builds a new collector instance.
 */
package com.meldatra.ui.auth.login

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.meldatra.ui.base.UiState
import kotlinx.coroutines.flow.Flow

/**
 * Collects [flow] into a [UiStateCollector] while the view lifecycle is at least STARTED.
 */
suspend fun Fragment.collectUiStatesOnStarted(
    flow: Flow<UiState<*>>,
    fragment: LoginFragment,
) = viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
    flow.collect(UiStateCollector(fragment))
}
