/*
 * Wires the call stack into Koin: a shared CallStateManager and AgoraAudioManager feed two
 * CallRepository singletons. The unqualified CallRepositoryActorImpl is what a plain
 * get<CallRepository>() resolves. CallRepositoryImpl is returned only when a caller asks for the
 * "legacy" qualifier.
 */
package com.meldatra.core.di

import com.meldatra.core.call.data.manager.AgoraAudioManager
import com.meldatra.core.call.data.manager.CallStateManager
import com.meldatra.core.call.data.repository.CallRepositoryActorImpl
import com.meldatra.core.call.data.repository.CallRepositoryImpl
import com.meldatra.core.call.data.repository.PendingCallTerminationStore
import com.meldatra.core.call.domain.repository.CallRepository
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.openim.repository.IMCallSignalingRepository
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.module

val callModule = module {

    // Both repositories get this same singleton, so they share one state manager instance.
    single { CallStateManager() }
    // The app id is resolved as a String bound under the "agoraAppId" name, so Koin cannot build
    // this manager unless some loaded module defines that binding.
    single { AgoraAudioManager(androidContext(), get<String>(named("agoraAppId"))) }

    // Older call repository, still reachable under the "legacy" qualifier
    single<CallRepository>(named("legacy")) {
        CallRepositoryImpl(
            context = androidContext(),
            groupListRepository = get<IGroupListRepository>(),
            agoraManager = get<AgoraAudioManager>(),
            callStateManager = get<CallStateManager>(),
            signalingRepository = get<IMCallSignalingRepository>(),
            friendRepository = get<IFriendRepository>()
        )
    }

    single<CallRepository> {
        // Needs two dependencies the legacy one lacks: business accounts and a pending call
        // termination store.
        CallRepositoryActorImpl(
            context = androidContext(),
            groupListRepository = get<IGroupListRepository>(),
            agoraManager = get<AgoraAudioManager>(),
            stateManager = get<CallStateManager>(),
            signalingRepository = get<IMCallSignalingRepository>(),
            friendRepository = get<IFriendRepository>(),
            businessAccountRepository = get<IBusinessAccountRepository>(),
            pendingCallTerminationStore = get<PendingCallTerminationStore>()
        )
    }
}
