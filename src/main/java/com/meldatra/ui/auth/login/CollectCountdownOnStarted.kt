/*
 * Feeds an Int flow into a new CountdownCollector whenever the fragment's view lifecycle is at
 * least STARTED, stopping collection below it.
 */
package com.meldatra.ui.auth.login

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

suspend fun Fragment.collectCountdownOnStarted(
    flow: Flow<Int>,
    fragment: LoginFragment,
) = viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
    flow.collect(CountdownCollector(fragment))
}
