/*
 * Registers a context-backed preferences manager and four stores as Koin singletons, created on
 * first request and then reused; each store's one constructor argument is resolved from the
 * container by get().
 */
package com.meldatra.core.di

import com.meldatra.core.call.data.repository.PendingCallTerminationStore
import com.meldatra.core.departedcleanup.DepartedCleanupIntentStore
import com.meldatra.core.kickpurge.KickPurgeJobStore
import com.meldatra.core.preferences.PreferencesManager
import com.meldatra.core.remotediagnostic.RemoteDiagnosticStore
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val preferencesModule = module {
    single { PreferencesManager(androidContext()) }
    single { PendingCallTerminationStore(get()) }
    single { KickPurgeJobStore(get()) }
    single { RemoteDiagnosticStore(get()) }
    single { DepartedCleanupIntentStore(get()) }
}
