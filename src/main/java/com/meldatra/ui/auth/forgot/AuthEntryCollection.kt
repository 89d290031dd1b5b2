/*
 * Feeds auth navigation events into an AuthEntryNavigationCollector for the given fragment,
 * collecting only while the view is at least STARTED and restarting after each stop.
 */
package com.meldatra.ui.auth.forgot

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.meldatra.ui.auth.login.AuthNavigation
import kotlinx.coroutines.flow.Flow

internal suspend fun Fragment.collectAuthEntryOnStarted(
    authNavigationEvent: Flow<AuthNavigation?>,
    fragment: ForgotPasswordFragment
) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        authNavigationEvent.collect(AuthEntryNavigationCollector(fragment))
    }
}
