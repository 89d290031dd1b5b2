/*
 * Builds the Koin module that binds core repository contracts to OpenIM-backed implementations and
 * registers the bridges, coordinators and data sources around them. The OpenIMClientManager
 * singleton is the shared hub. Many definitions resolve it once and then pass lambdas that read
 * its currentUserID, sessionEpoch or businessDomain, so those values are read when a consumer
 * calls the lambda and a later session or user change is picked up. Message data is chained to the
 * conversation repository through its messages-cleared flow. The line-sampling coordinator is
 * passed to CoordinatorInvalidator when the Koin container closes. ClientSwitcher is a factory, so
 * each request gets a new instance.
 */
package com.meldatra.openim.di

import com.meldatra.core.connectivity.IConnectivityChecker
import com.meldatra.core.departedcleanup.DepartedCleanupCoordinator
import com.meldatra.core.kickpurge.KickPurgeCoordinator
import com.meldatra.core.remotediagnostic.RemoteDiagnosticCoordinator
import com.meldatra.core.repository.contract.IAuthRepository
import com.meldatra.core.repository.contract.IBlacklistRepository
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.IBusinessBadgeRepository
import com.meldatra.core.repository.contract.ICollectRepository
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IConversationServerStateRepository
import com.meldatra.core.repository.contract.IDepartedCleanupRepository
import com.meldatra.core.repository.contract.IDomainFailoverTestRunner
import com.meldatra.core.repository.contract.IFileServiceRepository
import com.meldatra.core.repository.contract.IFriendApplicationRepository
import com.meldatra.core.repository.contract.IFriendRepository
import com.meldatra.core.repository.contract.IGroupCreationPolicyRepository
import com.meldatra.core.repository.contract.IGroupFeatureCapabilitiesRepository
import com.meldatra.core.repository.contract.IGroupInvitationRepository
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.repository.contract.IGroupMemberFriendPolicyRepository
import com.meldatra.core.repository.contract.IGroupMemberPresenceRepository
import com.meldatra.core.repository.contract.IGroupSlowModePolicyRepository
import com.meldatra.core.repository.contract.IKickPurgeRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.repository.contract.IMessageSearchPolicyRepository
import com.meldatra.core.repository.contract.INewMemberCooldownRepository
import com.meldatra.core.repository.contract.IPartnershipInquiryRepository
import com.meldatra.core.repository.contract.IQuickReplyRepository
import com.meldatra.core.repository.contract.IRemoteDiagnosticRepository
import com.meldatra.core.utils.DomainTelemetryRuntime
import com.meldatra.core.utils.ForegroundMessageNotifier
import com.meldatra.core.utils.GroupInvitationRealtimeNotifier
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
import com.meldatra.openim.repository.FeedbackRepository
import com.meldatra.openim.repository.IMAuthRepository
import com.meldatra.openim.repository.IMCallSignalingRepository
import com.meldatra.openim.repository.IMConversationRepository
import com.meldatra.openim.repository.IMDepartedCleanupRepository
import com.meldatra.openim.repository.IMFileServiceRepository
import com.meldatra.openim.repository.IMKickPurgeRepository
import com.meldatra.openim.repository.IMMessageRepository
import com.meldatra.openim.repository.IMRemoteDiagnosticRepository
import com.meldatra.openim.repository.LineSamplingPolicyCoordinator
import io.openim.android.sdk.OpenIMClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import org.koin.dsl.onClose
import java.io.File

/**
 * Koin 模块：OpenIM 仓库和管理器
 *
 * Provides the OpenIM-backed bridges, repositories and coordinators:
 * - IAuthRepository: Authentication operations
 * - IConversationRepository: Conversation/chat list operations
 * - IMessageRepository: Message data, fed by IConversationRepository.messagesClearedFlow
 * - IFileServiceRepository: File upload operations
 */
val openIMModule =
    module {
        // Every definition is a lazy singleton keyed by its declared type, so declaration order does
        // not matter. Each get() resolves on first request, and a missing binding fails then, not at
        // compile time.
        // Chat Portal Bridge
        single<ChatPortalBridge> {
            // The telemetry domain is supplied as a lambda, so the OpenIMClientManager lookup and
            // the businessDomain read happen on each invocation, not when the bridge is
            // constructed.
            ChatPortalBridge(
                preferencesManager = get(),
                gson = get(),
                telemetry = DomainTelemetryRuntime.createChatPortalTelemetry {
                    // A null businessDomain becomes an empty string, so the telemetry provider
                    // always receives a non-null value.
                    get<OpenIMClientManager>().businessDomain.orEmpty()
                },
            )
        }

        // Core OpenIM Client Manager
        // The core's session handle (VChatCore.openIMClientManager)
        single<OpenIMClientManager>(definition = OpenIMClientManagerFactory)

        // Facade DI
        single<IAuthRepository> { IMAuthRepository() }

        // A named definition object stands in for an inline lambda. The binding type is still the
        // one in angle brackets, and consumers resolve IConversationHistoryRepository by that
        // type.
        single<IConversationHistoryRepository>(definition = ConversationHistoryRepositoryDefinition)
        // The file service implementation takes no dependencies from the container.
        single<IFileServiceRepository> { IMFileServiceRepository() }

        // No interface is given, so this is bound under its concrete class and callers must
        // request FeedbackRepository itself.
        single { FeedbackRepository() }

        // App-Switch 诊断桥
        single { AppSwitchDiagnosticBridge(client = get<OpenIMClientManager>()) }

        // Client Switcher
        factory { ClientSwitcher() }

        // Like the other named definitions here, this exposes only the contract type, keeping the
        // implementation class out of consumers' reach.
        single<IDomainFailoverTestRunner>(definition = DomainFailoverTestRunnerDefinition)
        single<IFriendRepository>(definition = FriendRepositoryDefinition)
        single<IBlacklistRepository>(definition = BlacklistRepositoryDefinition)
        single<IFriendApplicationRepository>(definition = FriendApplicationRepositoryDefinition)
        single<IGroupListRepository>(definition = GroupListRepositoryDefinition)
        single<IGroupMemberPresenceRepository>(definition = GroupMemberPresenceRepositoryDefinition)

        // ========== Data domain wiring ==========
        // connectivity + two-phase delete writer
        single<IConnectivityChecker> { AndroidConnectivityChecker(androidContext()) }
        // The coordinator is bound under its concrete class. Its HideTimestampDataStore is created
        // inline rather than through Koin, so this single coordinator owns that store instance and
        // nothing else can resolve it from the container.
        single {
            ConversationClearCoordinator(
                osClient = get<OpenIMClientManager>(),
                storage = com.meldatra.core.conversation.HideTimestampDataStore(androidContext()),
                connectivity = get(),
            )
        }

        // Kick-Purge
        // 抽象边界：repository 接口在 core，IM SDK 实现在 openim 模块；
        // core 模块不依赖 OpenIM SDK。
        // 被踢状态本地 purge 仓库
        single<IKickPurgeRepository> {
            // The kick-purge repository has no constructor dependencies. The coordinator below
            // reaches it through IKickPurgeRepository.
            IMKickPurgeRepository()
        }
        // 被踢检测编排器
        single {
            // The manager is captured once. The currentUserIdProvider lambda then reads
            // currentUserID on every call, so the coordinator always sees the present user without
            // being rebuilt.
            val manager = get<OpenIMClientManager>()
            // jobStore and listener are resolved purely by parameter type, so matching bindings
            // must be registered in the Koin graph before this coordinator is first requested, or
            // resolution fails at that moment.
            KickPurgeCoordinator(
                repository = get(),
                jobStore = get(),
                listener = get(),
                currentUserIdProvider = { manager.currentUserID },
            )
        }

        // OpenIM Diagnostic helpers
        // OpenIM 诊断桥接。
        single<OpenIMDiagnosticBridge> { OpenIMDiagnosticBridge() }

        // Remote diagnostic
        // 远程诊断仓库。
        single<IRemoteDiagnosticRepository> {
            // Context and client manager are resolved once when the definition is created.
            val context = androidContext()
            val manager = get<OpenIMClientManager>()
            // chatServer is wrapped in a lambda, so ChatServerRepository is resolved on each use
            // rather than forced into existence here. measure, environment and fileUploadDomain
            // are likewise evaluated per call, and a null upload domain becomes an empty string.
            IMRemoteDiagnosticRepository(
                chatServer = { get<ChatServerRepository>() },
                bridge = get(),
                measure = { manager.measureCurrentLatency() },
                fileUploadDomain = { OpenIMClient.getInstance().fileUploadDomain ?: "" },
                deviceIdProvider = get<DeviceIdProvider>(),
                environment = { RemoteDiagnosticEnvironmentReader.read(context) },
                workDir = { File(context.cacheDir, "remote_diagnostic") },
            )
        }
        // 远程诊断编排器。
        single {
            val manager = get<OpenIMClientManager>()
            // repository resolves the IRemoteDiagnosticRepository built just above. The user id is
            // again read lazily from the shared manager.
            RemoteDiagnosticCoordinator(
                repository = get(),
                store = get(),
                currentUserIdProvider = { manager.currentUserID },
            )
        }

        // Depart-Cleanup
        // 已离开成员清理仓库。
        single<IDepartedCleanupRepository> {
            // Like the kick-purge repository, this implementation is created without container
            // dependencies and exposed only through its contract.
            IMDepartedCleanupRepository()
        }
        // 已离开成员清理编排器。
        single {
            val manager = get<OpenIMClientManager>()
            // sessionEpoch is read from the manager's current value at call time and turned into a
            // string; an epoch value of 3 yields "3". This lets the coordinator tag cleanup
            // intents with the session they belong to.
            DepartedCleanupCoordinator(
                repository = get(),
                intentStore = get(),
                sink = get(),
                currentUserId = { manager.currentUserID },
                sessionEpoch = { manager.sessionEpoch.value.toString() },
            )
        }

        // historyRepository resolves to the IConversationHistoryRepository binding, so
        // conversation and message repositories share one history instance.
        single<IConversationRepository> {
            IMConversationRepository(
                historyRepository = get(),
            )
        }
        // Calling getMessagesClearedFlow here forces the conversation repository singleton to be
        // created first, and the message repository keeps the flow object it returned at that
        // moment.
        single<IMessageRepository> {
            IMMessageRepository(
                messagesCleared = get<IConversationRepository>().getMessagesClearedFlow(),
                historyRepository = get(),
            )
        }
        // 收藏仓库
        single<ICollectRepository>(definition = CollectRepositoryFactory)
        // Call signaling is bound under its concrete class, so consumers depend on
        // IMCallSignalingRepository directly.
        single<IMCallSignalingRepository>(definition = CallSignalingRepositoryFactory)
        single<IBusinessAccountRepository>(definition = BusinessAccountRepositoryFactory)
        // Server-side conversation state gets its own contract, separate from
        // IConversationRepository.
        single<IConversationServerStateRepository>(definition = ConversationServerStateRepositoryFactory)
        // 新成员冷静期仓库。
        single<INewMemberCooldownRepository>(definition = NewMemberCooldownRepositoryFactory)
        // 进群邀请仓库。
        single<IGroupInvitationRepository>(definition = GroupInvitationRepositoryFactory)
        // 设备标识来源。
        single<DeviceIdProvider>(definition = DeviceIdProviderFactory)
        // This is the binding the remote diagnostic repository's chatServer lambda looks up on
        // each call.
        single<ChatServerRepository>(definition = ChatServerRepositoryFactory)
        single<IQuickReplyRepository>(definition = QuickReplyRepositoryFactory)
        // Like its neighbours, this binding is a lazily created singleton, built only when first
        // requested.
        single<IBusinessBadgeRepository>(definition = BusinessBadgeRepositoryFactory)
        // 线路采样策略编排器，Koin 关闭时一并关闭。
        single<LineSamplingPolicyCoordinator>(definition = LineSamplingPolicyCoordinatorFactory) onClose CoordinatorInvalidator
        // The following policy and capability repositories are independent contract bindings, with
        // no cross-references among them in this module.
        single<IPartnershipInquiryRepository>(definition = PartnershipInquiryRepositoryDefinition)
        single<IMessageSearchPolicyRepository>(definition = MessageSearchPolicyRepositoryDefinition)
        single<IGroupFeatureCapabilitiesRepository>(definition = GroupFeatureCapabilitiesRepositoryDefinition)
        single<IGroupSlowModePolicyRepository>(definition = GroupSlowModePolicyRepositoryDefinition)
        single<IGroupMemberFriendPolicyRepository>(definition = GroupMemberFriendPolicyRepositoryDefinition)
        // Group creation policy is exposed only through its core contract, so replacing the
        // implementation means changing only the named definition.
        single<IGroupCreationPolicyRepository>(definition = GroupCreationPolicyRepositoryDefinition)
        // 前台消息通知发布器
        single<ForegroundMessageNotifier>(definition = ForegroundMessageNotifierDefinition)
        // As with the foreground notifier, this is bound under its own class type rather than a
        // contract, so consumers request GroupInvitationRealtimeNotifier directly.
        single<GroupInvitationRealtimeNotifier>(definition = GroupInvitationRealtimeNotifierDefinition)

        // Feedback-domain wiring
        single { IMFeedbackDataSource(get<OpenIMClientManager>()) }

        // Support-domain wiring
        single { IMSupportDataSource(get<OpenIMClientManager>()) }
    }
