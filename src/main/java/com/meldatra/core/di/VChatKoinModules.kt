/*
 * Groups the Koin modules into three lists for startup: the full set, a core-only set and a
 * core-plus-calls set. Each smaller list repeats the leading modules of the full list in the same
 * order.
 */
package com.meldatra.core.di

import com.meldatra.openim.di.openIMModule
import com.meldatra.ui.di.uiModule
import com.meldatra.ui.error.errorModule
import org.koin.core.module.Module

object VChatKoinModules {

    val allModules: List<Module> = listOf(
        preferencesModule,
        databaseModule,
        coreInfrastructureModule,
        cacheModule,
        repositoryModule,
        callModule,
        openIMModule,
        workerModule,
        uiModule,
        errorModule
    )

    /**
     * Leaves out the call, OpenIM, worker, UI and error modules, so resolving their definitions
     * fails when only this list is loaded.
     */
    val coreModulesOnly: List<Module> = listOf(
        preferencesModule,
        databaseModule,
        coreInfrastructureModule,
        cacheModule,
        repositoryModule
    )

    /**
     * Same as the core list with callModule added, still without OpenIM, worker, UI or error.
     */
    val callModulesOnly: List<Module> = listOf(
        preferencesModule,
        databaseModule,
        coreInfrastructureModule,
        cacheModule,
        repositoryModule,
        callModule
    )

}
