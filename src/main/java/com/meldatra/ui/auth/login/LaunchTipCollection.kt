/*
 * Collects tips only while the fragment's view lifecycle is at least STARTED, restarting
 * collection on each return. It suspends until that lifecycle ends.
 */
package com.meldatra.ui.auth.login

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

suspend fun launchTipCollection(fragment: Fragment, flow: Flow<String>, loginFragment: LoginFragment) {
    val viewLifecycleOwner = fragment.getViewLifecycleOwner()
    viewLifecycleOwner.repeatOnLifecycle(
        Lifecycle.State.STARTED,
        { collectTip(flow, loginFragment) })
}
