/*
 * Ties verify-error collection to the fragment's view lifecycle. Collection runs at STARTED or
 * above and restarts after each stop, and the call suspends until destruction.
 */
package com.meldatra.ui.auth.login

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

suspend fun launchVerifyErrorCollection(fragment: Fragment, flow: Flow<Any?>, loginFragment: LoginFragment) {
    val viewLifecycleOwner = fragment.getViewLifecycleOwner()
    viewLifecycleOwner.repeatOnLifecycle(
        Lifecycle.State.STARTED,
        { collectVerifyError(flow, loginFragment) })
}
