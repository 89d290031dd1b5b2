/*
 * Builds a SettingMyPrivacyViewModel for Koin from the chat server repository and the cached
 * profile repository, both resolved from the scope. Its background work is pinned to the IO
 * dispatcher, and any call-time parameters are ignored.
 */
package com.meldatra.ui.di

import com.meldatra.core.repository.MyProfileCacheRepository
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.my.privacy.SettingMyPrivacyViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SettingMyPrivacyViewModelFactory : (Scope, ParametersHolder) -> SettingMyPrivacyViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SettingMyPrivacyViewModel =
        SettingMyPrivacyViewModel(
            chatServerRepository = scope.get<ChatServerRepository>(),
            myProfileCacheRepository = scope.get<MyProfileCacheRepository>(),
            ioDispatcher = Dispatchers.IO,
        )
}
