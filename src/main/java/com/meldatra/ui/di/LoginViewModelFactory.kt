/*
 * Builds a LoginViewModel for Koin from the Android application, the chat server repository, the
 * preferences manager and the OpenIM client manager. Apart from the application, these come from
 * the scope. Work is pinned to the IO dispatcher.
 */
package com.meldatra.ui.di

import android.app.Application
import com.meldatra.core.preferences.PreferencesManager
import com.meldatra.openim.client.OpenIMClientManager
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.auth.login.LoginViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LoginViewModelFactory : (Scope, ParametersHolder) -> LoginViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): LoginViewModel =
        LoginViewModel(
            application = scope.androidContext() as Application,
            chatServerRepository = scope.get<ChatServerRepository>(),
            preferencesManager = scope.get<PreferencesManager>(),
            openIMClientManager = scope.get<OpenIMClientManager>(),
            ioDispatcher = Dispatchers.IO,
        )
}
