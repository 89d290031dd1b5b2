/*
 * Collects action results only while the fragment's view is started, cancelling on stop and
 * starting a new collection on each start.
 */
package com.meldatra.ui.user

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.meldatra.ui.base.DataResult
import kotlinx.coroutines.flow.Flow

internal suspend fun observeActionResultsOnStarted(
    fragment: Fragment,
    flow: Flow<DataResult<*>>,
    userInfoFragment: BaseOtherUserInfoFragment
) {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        observeActionResults(flow, userInfoFragment)
    }
}
