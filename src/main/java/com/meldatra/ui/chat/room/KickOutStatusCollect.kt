/*
 * Feeds every flow value, one at a time, into a KickOutStatusCollector.
 */
package com.meldatra.ui.chat.room

import kotlinx.coroutines.flow.Flow

class KickOutStatusCollect(
    private val flow: Flow<Any?>,
    private val chatFragment: BaseChatFragment
) {
    suspend fun run() {
        flow.collect(KickOutStatusCollector(chatFragment))
    }
}
