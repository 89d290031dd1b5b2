package com.meldatra.openim.di

import com.meldatra.core.di.cacheModule
import com.meldatra.core.di.coreInfrastructureModule
import com.meldatra.core.di.databaseModule
import com.meldatra.core.di.preferencesModule
import com.meldatra.core.di.repositoryModule
import com.meldatra.core.repository.contract.*
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Every repository contract of core/repository/contract resolves from the app's Koin graph (openIMModule + repositoryModule). */
@RunWith(RobolectricTestRunner::class)
class OpenIMModuleTest {

    @Test
    fun everyRepositoryContractResolves() {
        if (GlobalContext.getOrNull() != null) stopKoin()
        val koin = startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(preferencesModule, databaseModule, coreInfrastructureModule, cacheModule, repositoryModule, openIMModule)
        }.koin
        try {
            listOf(
                IAuthRepository::class, IBlacklistRepository::class, IBusinessAccountRepository::class,
                IBusinessBadgeRepository::class, ICollectRepository::class, IConversationHistoryRepository::class,
                IConversationRepository::class, IConversationServerStateRepository::class, IDepartedCleanupRepository::class,
                IDomainFailoverTestRunner::class, IFileServiceRepository::class, IFriendApplicationRepository::class,
                IFriendRepository::class, IGroupCreationPolicyRepository::class, IGroupFeatureCapabilitiesRepository::class,
                IGroupInvitationRepository::class, IGroupListRepository::class, IGroupMemberFriendPolicyRepository::class,
                IGroupMemberPresenceRepository::class, IGroupSlowModePolicyRepository::class, IKickPurgeRepository::class,
                IMessageRepository::class, IMessageSearchPolicyRepository::class, INewMemberCooldownRepository::class,
                IPartnershipInquiryRepository::class, IQuickReplyRepository::class, IRemoteDiagnosticRepository::class,
            ).forEach { contract ->
                val impl: Any = koin.get(contract)
                assertTrue("${contract.simpleName} -> ${impl.javaClass.name}", contract.isInstance(impl))
            }
        } finally {
            stopKoin()
        }
    }
}
