package com.meldatra.ui.chat.room

import com.meldatra.openim.api.model.ChatServerDataResponse
import com.meldatra.openim.api.model.CheckDisabledStatusResponse
import kotlinx.coroutines.flow.first

/** 拉取名片用户的封禁状态。 */
internal suspend fun BaseChatViewModel.fetchDisabledStatus(
    userId: String,
): Result<ChatServerDataResponse<CheckDisabledStatusResponse>> =
    runCatching { chatServerRepository.checkDisabledStatus(listOf(userId)).first() }
