/*
 * Ties invite-completion collection to the view lifecycle of the given fragment. Collection runs
 * while that view is at least STARTED, is cancelled below that state, and begins a fresh collect
 * each time it returns to STARTED.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.meldatra.ui.chat.groupDetail.invite.InviteCompletion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

internal suspend fun CoroutineScope.collectInviteCompletionOnStarted(
    fragment: Fragment,
    flow: Flow<InviteCompletion?>,
    editFragment: EditGroupMemberFragment
) {
    fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        collectInviteCompletion(flow, editFragment)
    }
}
