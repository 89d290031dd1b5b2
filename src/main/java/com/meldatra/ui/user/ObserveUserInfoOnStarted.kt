/*
 * Collects user info only while the fragment's view is started. It cancels on stop and starts a
 * new collection on each start, so a flow that replays its latest value refreshes the UI.
 */
package com.meldatra.ui.user

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.meldatra.ui.user.OtherUserInfoViewModel.CombinedUserInfo
import kotlinx.coroutines.flow.Flow

internal suspend fun observeUserInfoOnStarted(
    fragment: Fragment,
    flow: Flow<CombinedUserInfo?>,
    userInfoFragment: BaseOtherUserInfoFragment
) {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        observeUserInfo(flow, userInfoFragment)
    }
}
