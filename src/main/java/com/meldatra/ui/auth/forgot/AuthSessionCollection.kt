/*
 * Re-renders the fragment's auth session on each update, collecting only while the view is at
 * least STARTED and restarting after each stop.
 */
package com.meldatra.ui.auth.forgot

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

internal suspend fun Fragment.collectAuthSessionOnStarted(
    authSessionUpdated: Flow<Unit>,
    fragment: ForgotPasswordFragment
) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        authSessionUpdated.collect(AuthSessionRenderCollector(fragment))
    }
}
