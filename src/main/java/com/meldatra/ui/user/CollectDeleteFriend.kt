/*
 * Feeds delete-friend results to a DeleteFriendCollector only while the fragment's view is at
 * least STARTED, and restarts collection each time the view starts again.
 */
package com.meldatra.ui.user

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.meldatra.ui.base.DataResult
import kotlinx.coroutines.flow.Flow

suspend fun Fragment.collectDeleteFriend(
    loadingResultFlow: Flow<DataResult<*>>,
    innerClass: BaseOtherUserInfoFragment,
) {
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        loadingResultFlow.collect(DeleteFriendCollector(innerClass))
    }
}
