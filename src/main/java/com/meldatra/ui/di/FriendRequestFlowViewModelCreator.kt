/*
 * Koin factory that connects the friend-request ViewModel to the chat server and friend
 * repositories, a session supplier and a refresh signal from the OpenIM client manager.
 */
package com.meldatra.ui.di

import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.openim.bridge.currentFriendRequestSession
import com.meldatra.openim.client.OpenIMClientManager
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.user.FriendRequestFlowViewModel
import kotlinx.coroutines.flow.combine
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The session is wrapped in a lambda, so it is read on each call instead of being fixed at
 * creation. The combine emits only after both flows have produced a value.
 */
internal val FriendRequestFlowViewModelCreator: Scope.(ParametersHolder) -> FriendRequestFlowViewModel = {
    val openIMClientManager = get<OpenIMClientManager>()
    FriendRequestFlowViewModel(
        get<ChatServerRepository>(),
        get<IFriendRepository>(),
        { currentFriendRequestSession() },
        // 会话代数或登录就绪状态变化时发出 Unit 信号
        combine(openIMClientManager.sessionEpoch, openIMClientManager.loginReady) { _, _ -> },
    )
}
