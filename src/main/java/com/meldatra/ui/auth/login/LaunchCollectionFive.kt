/*
 * Runs collectOnStartedFive on the fragment's view lifecycle. Collection starts at STARTED, is
 * cancelled below it, and the call suspends until that lifecycle is destroyed.
 */
package com.meldatra.ui.auth.login

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

suspend fun launchCollectionFive(fragment: Fragment, flow: Flow<Any?>, loginFragment: LoginFragment) {
    val viewLifecycleOwner = fragment.getViewLifecycleOwner()
    viewLifecycleOwner.repeatOnLifecycle(
        Lifecycle.State.STARTED,
        { collectOnStartedFive(flow, loginFragment) })
}
