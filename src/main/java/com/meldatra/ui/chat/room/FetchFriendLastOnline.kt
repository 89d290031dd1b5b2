package com.meldatra.ui.chat.room

/**
 * Fetch last online status for the given user.
 */
internal suspend fun fetchFriendLastOnline(viewModel: BaseChatViewModel, roomSessionId: String) =
    // 使用 repository 獲取在線狀態
    viewModel.friendRepository.fetchUsersLastOnline(listOf(roomSessionId))
