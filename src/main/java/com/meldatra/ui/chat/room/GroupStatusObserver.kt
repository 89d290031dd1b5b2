/*
 * Suspends while collecting the flow, passing each value to a new GroupStatusCollector for the
 * fragment.
 */
package com.meldatra.ui.chat.room

import kotlinx.coroutines.flow.Flow

class GroupStatusObserver(
    private val flow: Flow<Any?>,
    private val chatFragment: BaseChatFragment,
) {
    suspend operator fun invoke() {
        flow.collect(GroupStatusCollector(chatFragment))
    }
}
