package com.meldatra.app

import com.meldatra.core.di.coreInfrastructureModule
import com.meldatra.core.di.preferencesModule
import com.meldatra.openim.bridge.ChatPortalBridge
import com.meldatra.openim.bridge.DeviceIdProvider
import com.meldatra.openim.client.OpenIMClientManager
import com.meldatra.openim.di.ChatServerRepositoryFactory
import com.meldatra.openim.di.DeviceIdProviderFactory
import com.meldatra.openim.di.OpenIMClientManagerFactory
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.di.LoginViewModelFactory
import com.meldatra.ui.di.VersionViewModelDefinition
import com.meldatra.ui.error.errorModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment

/**
 * Until the app starts Koin itself (VChatCore through VChatKoinModules, still held), a test starts it
 * with the app's own definitions that the sign-in screens and the main shell resolve; once the app
 * starts it, [start] leaves the app's container alone.
 */
object AppKoin {
    private var started = false

    fun start() {
        if (GlobalContext.getOrNull() != null) return
        started = true
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(preferencesModule, coreInfrastructureModule, errorModule, module {
                single { ChatPortalBridge(get(), get()) }
                single<OpenIMClientManager>(definition = OpenIMClientManagerFactory)
                single<DeviceIdProvider>(definition = DeviceIdProviderFactory)
                single<ChatServerRepository>(definition = ChatServerRepositoryFactory)
                viewModel(definition = LoginViewModelFactory)
                viewModel(definition = VersionViewModelDefinition)
            })
        }
    }

    fun stop() {
        if (started) stopKoin()
        started = false
    }
}
