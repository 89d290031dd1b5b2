/*
 * Runs the navigation collector whenever the fragment's view lifecycle is at least STARTED, so
 * navigation events are only acted on while the login view is visible.
 */
package com.meldatra.ui.auth.login

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal class AuthSessionNavigationStarter(
    private val fragment: Fragment,
    private val flow: Flow<AuthNavigation?>,
    private val loginFragment: LoginFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // repeatOnLifecycle cancels collection on STOPPED and starts a fresh collector on the next
        // STARTED, suspending until the view lifecycle is destroyed.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            AuthSessionNavigationCollector(flow, loginFragment).invoke(this)
        }
    }
}
