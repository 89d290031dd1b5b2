/*
 * Resolves every listed repository contract from the Koin graph running for the app, and checks
 * that each result implements the contract it was asked for. A wrong binding fails with the
 * contract and the implementing class named in the message.
 */
package com.meldatra.openim.di

import com.meldatra.core.repository.contract.*
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner

/** Every repository contract of core/repository/contract resolves from the app's Koin graph (openIMModule + repositoryModule). */
@RunWith(RobolectricTestRunner::class)
class OpenIMModuleTest {

    @Test
    fun everyRepositoryContractResolves() {
        // No module is loaded here, because the test relies on the container already started for
        // the app.
        val koin = GlobalContext.get()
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
            // koin.get throws when no definition exists, so a missing binding fails before this
            // instance check.
            assertTrue("${contract.simpleName} -> ${impl.javaClass.name}", contract.isInstance(impl))
        }
    }
}
