/*
 * Creates a SettingNotificationViewModel for Koin from the chat server repository, the cached
 * profile repository and the local notification setting utility, all resolved from the scope. The
 * IO dispatcher is passed in directly. Named arguments keep the order of the call independent of
 * the constructor's order.
 */
package com.meldatra.ui.di

import com.meldatra.core.entity.kotlin.LocalNotificationSettingUtils
import com.meldatra.core.repository.MyProfileCacheRepository
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.my.notificationsetting.SettingNotificationViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SettingNotificationViewModelFactory : (Scope, ParametersHolder) -> SettingNotificationViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SettingNotificationViewModel =
        SettingNotificationViewModel(
            chatServerRepository = scope.get<ChatServerRepository>(),
            myProfileCacheRepository = scope.get<MyProfileCacheRepository>(),
            ioDispatcher = Dispatchers.IO,
            localNotificationSettingUtils = scope.get<LocalNotificationSettingUtils>(),
        )
}
