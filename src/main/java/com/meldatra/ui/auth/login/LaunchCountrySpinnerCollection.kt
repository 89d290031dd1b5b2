/*
 * Restarts country-spinner collection each time the fragment's view lifecycle reaches STARTED and
 * cancels it below that state. It suspends until destruction.
 */
package com.meldatra.ui.auth.login

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

suspend fun launchCountrySpinnerCollection(
    fragment: Fragment,
    flow: Flow<Any?>,
    loginFragment: LoginFragment
) {
    val viewLifecycleOwner = fragment.getViewLifecycleOwner()
    viewLifecycleOwner.repeatOnLifecycle(
        Lifecycle.State.STARTED,
        { collectCountrySpinner(flow, loginFragment) })
}
