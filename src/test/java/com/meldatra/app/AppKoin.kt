package com.meldatra.app

import com.meldatra.core.di.cacheModule
import com.meldatra.core.di.coreInfrastructureModule
import com.meldatra.core.di.databaseModule
import com.meldatra.core.di.preferencesModule
import com.meldatra.core.di.repositoryModule
import com.meldatra.core.di.workerModule
import com.meldatra.openim.di.openIMModule
import com.meldatra.ui.di.BusinessBadgeSettingViewModelFactory
import com.meldatra.ui.di.CollectDetailViewModelFactory
import com.meldatra.ui.di.ContactsViewModelCreator
import com.meldatra.ui.di.MyCollectViewModelFactory
import com.meldatra.ui.di.PermissionHelperFactory
import com.meldatra.ui.di.FriendRequestFlowViewModelCreator
import com.meldatra.ui.di.GroupCreationGateViewModelDefinition
import com.meldatra.ui.di.LoginViewModelFactory
import com.meldatra.ui.di.MyViewModelFactory
import com.meldatra.ui.di.NewsViewModelDefinition
import com.meldatra.ui.di.VersionViewModelDefinition
import com.meldatra.ui.error.errorModule
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment

/**
 * Until the app starts Koin itself (VChatCore through VChatKoinModules, still held), a test starts it
 * with the app's modules that build and, of the held uiModule, the definitions of the sign-in screens
 * and the main shell's tabs; once the app starts it, [start] leaves the app's container alone.
 */
object AppKoin {
    private var started = false

    fun start() {
        if (GlobalContext.getOrNull() != null) return
        started = true
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(
                preferencesModule, databaseModule, coreInfrastructureModule, cacheModule, repositoryModule,
                openIMModule, workerModule, errorModule,
                module {
                    viewModel(definition = LoginViewModelFactory)
                    viewModel(definition = VersionViewModelDefinition)
                    viewModel(definition = NewsViewModelDefinition)
                    viewModel(definition = GroupCreationGateViewModelDefinition)
                    viewModel(definition = ContactsViewModelCreator)
                    viewModel(definition = MyViewModelFactory)
                    viewModel(definition = FriendRequestFlowViewModelCreator)
                    viewModel(definition = BusinessBadgeSettingViewModelFactory)
                    viewModel(definition = MyCollectViewModelFactory)
                    viewModel(definition = CollectDetailViewModelFactory)
                    factory(definition = PermissionHelperFactory)
                },
            )
        }
    }

    fun stop() {
        if (started) stopKoin()
        started = false
    }
}
