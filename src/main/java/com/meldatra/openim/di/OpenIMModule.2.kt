package com.meldatra.openim.di

import com.meldatra.core.connectivity.IConnectivityChecker
import com.meldatra.core.remotediagnostic.RemoteDiagnosticCoordinator
import com.meldatra.core.repository.contract.IAuthRepository
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IFileServiceRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.repository.contract.IRemoteDiagnosticRepository
import com.meldatra.core.utils.DomainTelemetryRuntime
import com.meldatra.openim.bridge.AppSwitchDiagnosticBridge
import com.meldatra.openim.bridge.ChatPortalBridge
import com.meldatra.openim.bridge.DeviceIdProvider
import com.meldatra.openim.bridge.OpenIMDiagnosticBridge
import com.meldatra.openim.bridge.RemoteDiagnosticEnvironmentReader
import com.meldatra.openim.client.ClientSwitcher
import com.meldatra.openim.client.OpenIMClientManager
import com.meldatra.openim.data.AndroidConnectivityChecker
import com.meldatra.openim.data.ConversationClearCoordinator
import com.meldatra.openim.data.IMFeedbackDataSource
import com.meldatra.openim.data.IMSupportDataSource
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.openim.repository.ConversationHistoryRepository
import com.meldatra.openim.repository.FeedbackRepository
import com.meldatra.openim.repository.IMAuthRepository
import com.meldatra.openim.repository.IMConversationRepository
import com.meldatra.openim.repository.IMDepartedCleanupRepository
import com.meldatra.openim.repository.IMFileServiceRepository
import com.meldatra.openim.repository.IMKickPurgeRepository
import com.meldatra.openim.repository.IMMessageRepository
import com.meldatra.openim.repository.IMRemoteDiagnosticRepository
import io.openim.android.sdk.OpenIMClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import java.io.File

/**
 * OpenIM Module for Koin
 *
 * Provides the OpenIM-backed bridges, repositories and coordinators:
 * - IAuthRepository: Authentication operations
 * - IConversationRepository: Conversation/chat list operations
 * - IMessageRepository: Message data, fed by IConversationRepository.messagesClearedFlow
 * - IFileServiceRepository: File upload operations
 */
val openIMModule =
    module {
        // Chat Portal Bridge
        single<ChatPortalBridge> {
            // Koin builds these singles lazily on first get(), so order in this block does not
            // matter; OpenIMClientManager can be declared last and still be found here.
            ChatPortalBridge(
                preferencesManager = get(),
                gson = get(),
                telemetry = DomainTelemetryRuntime.createChatPortalTelemetry {
                    // The manager is looked up each time telemetry asks for the domain, so a later
                    // businessDomain change is reported rather than the value at construction.
                    get<OpenIMClientManager>().businessDomain
                },
            )
        }

        // Facade DI
        single<IAuthRepository> { IMAuthRepository() }

        single<IConversationHistoryRepository> {
            ConversationHistoryRepository(
                osClient = get<OpenIMClientManager>(),
            )
        }
        single<IFileServiceRepository> { IMFileServiceRepository() }

        single { FeedbackRepository() }

        // App-Switch 诊断桥
        single { AppSwitchDiagnosticBridge(client = get<OpenIMClientManager>()) }

        // Client Switcher
        factory { ClientSwitcher() }

        // ========== Data domain wiring ==========
        // connectivity + two-phase delete writer
        single<IConnectivityChecker> { AndroidConnectivityChecker(androidContext()) }
        single {
            // The hide-timestamp store is built here instead of through Koin, so this coordinator
            // owns the only instance created by this module.
            ConversationClearCoordinator(
                osClient = get<OpenIMClientManager>(),
                storage = com.meldatra.core.conversation.HideTimestampDataStore(androidContext()),
                connectivity = get(),
            )
        }

        // Kick-Purge
        // 抽象边界：repository 接口在 core，IM SDK 实现在 openim 模块；
        // core 模块不依赖 OpenIM SDK。
        single<com.meldatra.core.repository.contract.IKickPurgeRepository> {
            IMKickPurgeRepository()
        }
        single {
            // The manager is resolved once, but currentUserID is read on every call, so the
            // coordinator sees user switches without being rebuilt.
            val manager = get<OpenIMClientManager>()
            com.meldatra.core.kickpurge.KickPurgeCoordinator(
                repository = get(),
                jobStore = get(),
                listener = get(),
                currentUserIdProvider = { manager.currentUserID },
            )
        }

        // OpenIM Diagnostic helpers
        single<OpenIMDiagnosticBridge> { OpenIMDiagnosticBridge() }

        // Remote diagnostic
        single<IRemoteDiagnosticRepository> {
            // Context and client manager are resolved once when the definition is created.
            val context = androidContext()
            val manager = get<OpenIMClientManager>()
            // ChatServerRepository is resolved on each provider call rather than at construction;
            // a null file upload domain is passed on as an empty string.
            IMRemoteDiagnosticRepository(
                chatServerProvider = { get<ChatServerRepository>() },
                bridge = get(),
                latencyProbe = { manager.measureCurrentLatency() },
                fileUploadDomainProvider = { OpenIMClient.getInstance().fileUploadDomain ?: "" },
                deviceIdProvider = get<DeviceIdProvider>(),
                environmentProvider = { RemoteDiagnosticEnvironmentReader.read(context) },
                cacheDirProvider = { File(context.cacheDir, "remote_diagnostic") },
            )
        }
        single {
            val manager = get<OpenIMClientManager>()
            RemoteDiagnosticCoordinator(
                repository = get(),
                store = get(),
                currentUserIdProvider = { manager.currentUserID },
            )
        }

        // Depart-Cleanup
        single<com.meldatra.core.repository.contract.IDepartedCleanupRepository> {
            IMDepartedCleanupRepository()
        }
        single {
            // Both user id and session epoch are read at call time, so the coordinator compares
            // against the live session rather than the one at creation.
            val manager = get<OpenIMClientManager>()
            com.meldatra.core.departedcleanup.DepartedCleanupCoordinator(
                repository = get(),
                intentStore = get(),
                listener = get(),
                currentUserIdProvider = { manager.currentUserID },
                sessionEpochProvider = { manager.sessionEpoch.value },
            )
        }

        // Shares the single ConversationHistoryRepository with IMMessageRepository, so both see
        // the same history state.
        single<IConversationRepository> {
            IMConversationRepository(
                historyRepository = get(),
            )
        }
        // Resolving this also creates the IConversationRepository single, and both share the same
        // messagesClearedFlow instance, so clears emitted there reach this repository.
        single<IMessageRepository> {
            IMMessageRepository(
                messagesClearedFlow = get<IConversationRepository>().messagesClearedFlow,
                historyRepository = get(),
            )
        }

        // Feedback-domain wiring
        single { IMFeedbackDataSource(get<OpenIMClientManager>()) }

        // Support-domain wiring
        single { IMSupportDataSource(get<OpenIMClientManager>()) }

        // Core OpenIM Client Manager
        single { OpenIMClientManager.getInstance() }
    }
