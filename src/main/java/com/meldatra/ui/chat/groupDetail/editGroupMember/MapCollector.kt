/*
 * Ignores each emitted value's content and only tells the fragment's adapter that online status
 * changed.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import kotlinx.coroutines.flow.FlowCollector

internal class MapCollector(private val fragment: EditGroupMemberFragment) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
            fragment.adapter.notifyOnlineStatusChanged()
        }
}
