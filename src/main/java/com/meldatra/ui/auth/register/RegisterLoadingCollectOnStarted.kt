/*
 * Feeds the flow into a new RegisterLoadingCollector for the register fragment on each restart,
 * only while its view is at least STARTED.
 */
package com.meldatra.ui.auth.register

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

suspend fun registerLoadingCollectOnStarted(
    fragment: Fragment,
    flow: Flow<Any?>,
    registerFragment: RegisterFragment,
) {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.collect(
            RegisterLoadingCollector(registerFragment = registerFragment),
        )
    }
}
