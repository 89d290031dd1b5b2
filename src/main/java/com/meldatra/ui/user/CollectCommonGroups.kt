/*
 * Collects common-groups state into the given fragment only while its view lifecycle is at least
 * STARTED, so views are not updated while the fragment is stopped.
 */
package com.meldatra.ui.user

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.meldatra.ui.user.OtherUserInfoViewModel.CommonGroupsState
import kotlinx.coroutines.flow.Flow

suspend fun Fragment.collectCommonGroups(
    commonGroupsFlow: Flow<CommonGroupsState>,
    innerClass: BaseOtherUserInfoFragment
) {
    // repeatOnLifecycle suspends until the view is destroyed, cancelling collection on stop and
    // collecting the flow again on each start.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        commonGroupsFlow.collect(CommonGroupsCollector(fragment = innerClass))
    }
}
