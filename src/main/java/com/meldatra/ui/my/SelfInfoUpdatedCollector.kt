package com.meldatra.ui.my

import com.meldatra.openim.event.OpenIMEvent
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * FlowCollector for SelfInfoUpdated events
 */
class SelfInfoUpdatedCollector(private val model: MyViewModel) : FlowCollector<OpenIMEvent.User.SelfInfoUpdated> {
    override suspend fun emit(value: OpenIMEvent.User.SelfInfoUpdated) {
        onSelfInfoUpdated(value)
    }
    
    /**
     * The event payload is only logged; getUserInfo reloads the full user info instead.
     */
    private suspend fun onSelfInfoUpdated(updated: OpenIMEvent.User.SelfInfoUpdated) {
        Timber.d("MyViewModel: SelfInfoUpdated received, refreshing user info: ${updated.info}")
        model.getUserInfo()
    }
}
