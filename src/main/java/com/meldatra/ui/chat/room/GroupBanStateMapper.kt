/*
 * Passes the given ban state through unchanged as map's result.
 */
package com.meldatra.ui.chat.room

class GroupBanStateMapper {
    suspend fun map(state: BaseChatViewModel.GroupBanState, now: Int) = state
}
