/*
 * Outcomes of one add-friend search: no users found, or the best-ranked user with its friend
 * status and originating session.
 */
package com.meldatra.ui.contacts.addFriend

import com.meldatra.core.entity.kotlin.FriendRequestSession
import com.meldatra.openim.api.model.SearchedChatUser

sealed class SearchEvent {
    object EmptyResult: SearchEvent()
    data class Success(
        val user: SearchedChatUser,
        val isFriend: Boolean,
        /** 与搜索发起时一致 */
        val session: FriendRequestSession?,
    ): SearchEvent()
}
