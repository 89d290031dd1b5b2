package com.meldatra.ui.user

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.meldatra.openim.api.model.ChatServerFriendDetailTag
import kotlinx.coroutines.flow.Flow

/**
 * Collects [flow] while the fragment's view is STARTED and shows the tag names in the user info.
 */
internal suspend fun observeTagsOnStarted(
    fragment: Fragment,
    flow: Flow<List<ChatServerFriendDetailTag>>,
    ui: BaseOtherUserInfoFragment,
) {
    // Collection is cancelled when the view drops below STARTED and restarts on each return; this
    // call suspends until the view is destroyed.
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        flow.collect(TagsFlowCollector(ui))
    }
}
