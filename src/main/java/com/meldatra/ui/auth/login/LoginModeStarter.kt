/*
 * Collects login-mode values only while the fragment's view lifecycle is at least STARTED,
 * starting a fresh collection each time it returns to STARTED.
 */
package com.meldatra.ui.auth.login

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal class LoginModeStarter(
    private val fragment: Fragment,
    private val flow: Flow<Boolean>,
    private val loginFragment: LoginFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // Collection is cancelled on STOPPED and ends for good when the view lifecycle is
        // destroyed.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            LoginModeFlowCollector(flow, loginFragment).invoke(this)
        }
    }
}
