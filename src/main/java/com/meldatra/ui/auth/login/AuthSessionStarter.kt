/*
 * Collects render signals only while the fragment's view lifecycle is at least STARTED, starting a
 * fresh collection each time it returns to STARTED, so renders only touch a visible view.
 */
package com.meldatra.ui.auth.login

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal class AuthSessionStarter(
    private val fragment: Fragment,
    private val flow: Flow<Unit>,
    private val loginFragment: LoginFragment
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // viewLifecycleOwner needs an existing view, so this must run after the view is created.
        fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
            AuthSessionRenderCollector(flow, loginFragment).invoke(this)
        }
    }
}
