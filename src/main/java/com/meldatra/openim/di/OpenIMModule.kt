package com.meldatra.openim.di

import com.meldatra.core.departedcleanup.DepartedCleanupCoordinator
import com.meldatra.core.kickpurge.KickPurgeCoordinator
import com.meldatra.core.remotediagnostic.RemoteDiagnosticCoordinator
import com.meldatra.core.repository.contract.IBlacklistRepository
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.IBusinessBadgeRepository
import com.meldatra.core.repository.contract.ICollectRepository
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IConversationServerStateRepository
import com.meldatra.core.repository.contract.IDepartedCleanupRepository
import com.meldatra.core.repository.contract.IDomainFailoverTestRunner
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
import com.meldatra.core.utils.ForegroundMessageNotifier
import com.meldatra.core.utils.GroupInvitationRealtimeNotifier
import com.meldatra.openim.bridge.ChatPortalBridge
import com.meldatra.openim.bridge.DeviceIdProvider
import com.meldatra.openim.bridge.OpenIMDiagnosticBridge
import com.meldatra.openim.client.OpenIMClientManager
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.openim.repository.IMCallSignalingRepository
import com.meldatra.openim.repository.LineSamplingPolicyCoordinator
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import org.koin.dsl.onClose

/**
 * Koin 模块：OpenIM 仓库和管理器
 */
internal val openIMModule = module {
    // Every definition is a lazy singleton keyed by its declared type, so declaration order does
    // not matter. Each get() resolves on first request, and a missing binding fails then, not at
    // compile time.
    single<ChatPortalBridge> {
        // androidContext() throws unless the application context was supplied when Koin started.
        ChatPortalBridge(
            context = androidContext(),
            tokenManager = get(),
            userRepository = get()
        )
    }
    
    // OpenIMClientManager 注入 bridge
    single<OpenIMClientManager> {
        // Named arguments only pin each get() to its parameter; the value is still looked up by
        // the parameter's type.
        OpenIMClientManager(
            bridge = get(),
            chatServerRepository = get(),
            appDatabase = get()
        )
    }
    // A single<IX> binding is reachable only through IX; requesting the concrete class finds no
    // definition.
    single<IConversationHistoryRepository> { ConversationHistoryRepository(get(), get()) }
    single<IDomainFailoverTestRunner> { DomainFailoverTestRunner(androidContext()) }
    single<IFriendRepository> { FriendRepository(get(), get()) }
    single<IBlacklistRepository> { BlacklistRepository(get(), get()) }
    single<IFriendApplicationRepository> { FriendApplicationRepository(get(), get()) }
    single<IGroupListRepository> { GroupListRepository(get(), get()) }
    single<IGroupMemberPresenceRepository> { GroupMemberPresenceRepository(get()) }
    // 被踢状态本地 purge 仓库
    single<IKickPurgeRepository> { KickPurgeRepository(androidContext(), get()) }
    // 被踢检测编排器
    single { KickPurgeCoordinator(get(), get(), get(), get(), get(), get()) }
    // OpenIM 诊断桥接。
    single { OpenIMDiagnosticBridge(get(), get()) }
    // 远程诊断仓库。
    single<IRemoteDiagnosticRepository> { RemoteDiagnosticRepository(androidContext()) }
    // 远程诊断编排器。
    single { RemoteDiagnosticCoordinator(get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    // 已离开成员清理仓库。
    single<IDepartedCleanupRepository> { DepartedCleanupRepository(androidContext(), get()) }
    // 已离开成员清理编排器。
    single { DepartedCleanupCoordinator(get(), get(), get(), get(), get(), get(), get(), get()) }
    single<IConversationRepository> { ConversationRepository(get()) }
    single<IMessageRepository> { MessageRepository(get()) }
    // 收藏仓库
    single<ICollectRepository> {
        CollectRepository(
            dao = get(),
            socketService = get(),
            serverStateRepository = get(),
            appScope = get(),
            handoffStore = get(),
            handoffPurgeOwner = get()
        )
    }
    // Bound to the class itself, so consumers inject IMCallSignalingRepository directly rather
    // than an interface.
    single<IMCallSignalingRepository> { IMCallSignalingRepository(get()) }
    single<IBusinessAccountRepository> {
        BusinessAccountRepository(
            context = androidContext(),
            chatServerRepository = get(),
            tokenManager = get()
        )
    }
    single<IConversationServerStateRepository> {
        ConversationServerStateRepository(
            chatServerRepository = get()
        )
    }
    // 新成员冷静期仓库。
    single<INewMemberCooldownRepository> { NewMemberCooldownRepository(androidContext(), get()) }
    // 进群邀请仓库。
    single<IGroupInvitationRepository> { GroupInvitationRepository(androidContext(), get()) }
    // 设备标识来源。
    single { DeviceIdProvider(androidContext()) }
    // Bound by concrete type; every consumer of ChatServerRepository shares this one instance.
    single { ChatServerRepository(androidContext(), get(), get(), get()) }
    single<IQuickReplyRepository> { QuickReplyRepository(get()) }
    single<IBusinessBadgeRepository> { BusinessBadgeRepository(get()) }
    // 线路采样策略编排器，Koin 关闭时一并关闭。
    single { LineSamplingPolicyCoordinator(get()) } onClose { it?.close() }
    // The close hook on the line above gets null when that singleton was never created, hence the
    // safe call.
    single<IPartnershipInquiryRepository> { PartnershipInquiryRepository(get()) }
    single<IMessageSearchPolicyRepository> { MessageSearchPolicyRepository(get()) }
    single<IGroupFeatureCapabilitiesRepository> { GroupFeatureCapabilitiesRepository(get()) }
    single<IGroupSlowModePolicyRepository> { GroupSlowModePolicyRepository(get()) }
    single<IGroupMemberFriendPolicyRepository> { GroupMemberFriendPolicyRepository(get()) }
    single<IGroupCreationPolicyRepository> { GroupCreationPolicyRepository(get()) }
    // 前台消息通知发布器
    single { ForegroundMessageNotifier() }
    // As with the coordinators above, positional get() calls match constructor parameter types.
    // Reordering parameters needs no change here, but a new parameter of an unregistered type
    // fails at resolution.
    single { GroupInvitationRealtimeNotifier(get(), get(), get()) }
}
