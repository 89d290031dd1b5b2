/*
 * Turns each group-dismissed event into a GroupDismissed call signal carrying the numeric group id
 * and posts it to the actor's intent channel with trySend, which does not suspend.
 */
package com.meldatra.core.call.data.repository

import app.call.reducer.CallSignal

import com.meldatra.openim.event.OpenIMEvent

import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles GroupDismissed by groupId.
 */
class GroupDismissedCollector(
    private val impl: CallRepositoryActorImpl
) : FlowCollector<OpenIMEvent.Group.Dismissed> {
    override suspend fun emit(value: OpenIMEvent.Group.Dismissed) {
        handleDismissed(value)
    }

    private suspend fun handleDismissed(dismissed: OpenIMEvent.Group.Dismissed) {
        // A missing info, a missing groupID or a non-numeric id such as "abc" drops the event
        // without a signal.
        val gid = dismissed.info?.groupID?.toLongOrNull() ?: return
        CallRepositoryActorImpl.getIntentChannel(impl).trySend(CallSignal.GroupDismissed(gid))
    }
}
