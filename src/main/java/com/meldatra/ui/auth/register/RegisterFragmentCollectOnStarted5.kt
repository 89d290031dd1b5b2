/*
 * Hands the view-action flow to collectOnStarted5Block, running it only while the fragment's view
 * lifecycle is at least STARTED.
 */
package com.meldatra.ui.auth.register

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.flow.Flow

private suspend fun Fragment.collectOnStarted5(
    flow: Flow<RegisterViewModel.ViewAction>,
    fragment: RegisterFragment
) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectOnStarted5Block(flow, fragment)
    }
}
