// Mirrors Koin's inline module DSL, which reaches Koin members that are not public API
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.meldatra.ui.di

import com.meldatra.core.departedcleanup.DepartedCleanupListener
import com.meldatra.core.kickpurge.KickPurgeListener
import com.meldatra.ui.auth.login.LoginViewModel
import com.meldatra.ui.call.CallViewModel
import com.meldatra.ui.call.IncomingCallAlertController
import com.meldatra.ui.call.manager.CallNotificationHelper
import com.meldatra.ui.chat.friendDetail.FriendDetailViewModel
import com.meldatra.ui.chat.groupDetail.GroupDetailViewModel
import com.meldatra.ui.chat.groupDetail.GroupInfoCache
import com.meldatra.ui.chat.groupDetail.application.GroupApplicationListViewModel
import com.meldatra.ui.chat.groupDetail.editGroupMember.EditGroupMemberViewModel
import com.meldatra.ui.chat.groupDetail.management.GroupAdminManagementViewModel
import com.meldatra.ui.chat.groupDetail.management.GroupManagementViewModel
import com.meldatra.ui.chat.groupDetail.management.addAdmin.AddGroupAdminViewModel
import com.meldatra.ui.chat.groupDetail.management.cooldown.GroupCooldownDurationViewModel
import com.meldatra.ui.chat.groupDetail.management.cooldown.GroupCooldownExemptViewModel
import com.meldatra.ui.chat.groupDetail.management.editRole.EditMemberRoleViewModel
import com.meldatra.ui.chat.groupDetail.modifyName.ModifyNameViewModel
import com.meldatra.ui.chat.groupDetail.qrcode.GroupCodeViewModel
import com.meldatra.ui.chat.groupDetail.remark.GroupRemarkUserNameViewModel
import com.meldatra.ui.chat.groupDetail.updateSign.UpdateGroupSignViewModel
import com.meldatra.ui.chat.idCard.CreateIDCardViewModel
import com.meldatra.ui.chat.messageDetail.MessageDetailViewModel
import com.meldatra.ui.chat.report.GroupSpotterViewModel
import com.meldatra.ui.chat.room.AudioRecordViewModel
import com.meldatra.ui.chat.room.BaseChatViewModel
import com.meldatra.ui.chat.room.multimedia.MultimediaFileViewModel
import com.meldatra.ui.chat.room.quickreply.QuickReplyPickerViewModel
import com.meldatra.ui.common.memberSearch.MembershipReadiness
import com.meldatra.ui.common.memberSelection.MemberSelectionViewModel
import com.meldatra.ui.contacts.ContactsViewModel
import com.meldatra.ui.contacts.FriendViewModel
import com.meldatra.ui.contacts.addFriend.AddFriendViewModel
import com.meldatra.ui.contacts.groupInvitation.GroupInvitationListViewModel
import com.meldatra.ui.contacts.groups.GroupsViewModel
import com.meldatra.ui.contacts.tag.TagViewModel
import com.meldatra.ui.createGroup.CreateGroupViewModel
import com.meldatra.ui.createGroup.GroupCreationGateViewModel
import com.meldatra.ui.my.MyViewModel
import com.meldatra.ui.my.chatsetting.SettingChatViewModel
import com.meldatra.ui.my.chatsetting.broadcast.BroadcastAssistantViewModel
import com.meldatra.ui.my.chatsetting.broadcast.BroadcastMessageViewModel
import com.meldatra.ui.my.chatsetting.broadcast.BroadcastSharedViewModel
import com.meldatra.ui.my.chatsetting.sticker.StickerViewModel
import com.meldatra.ui.my.collect.CollectDetailViewModel
import com.meldatra.ui.my.collect.MyCollectViewModel
import com.meldatra.ui.my.common.aboutme.VersionViewModel
import com.meldatra.ui.my.common.debuginfo.DebugInfoViewModel
import com.meldatra.ui.my.common.debuginfo.batchmessage.BatchMessageViewModel
import com.meldatra.ui.my.common.feedback.FeedbackViewModel
import com.meldatra.ui.my.notificationsetting.SettingNotificationViewModel
import com.meldatra.ui.my.personalInfo.BusinessBadgeSettingViewModel
import com.meldatra.ui.my.privacy.SettingMyPrivacyViewModel
import com.meldatra.ui.my.privacy.black.MyBlackListViewModel
import com.meldatra.ui.my.safe.SettingSafeViewModel
import com.meldatra.ui.news.NewsViewModel
import com.meldatra.ui.qrcode.ScanQRCodeViewModel
import com.meldatra.ui.search.all.SearchAllViewModel
import com.meldatra.ui.search.all.SearchChatMessageManager
import com.meldatra.ui.search.all.SearchChatMessagesResultViewModel
import com.meldatra.ui.search.all.SearchHistoryManager
import com.meldatra.ui.search.chat.SearchChatHistoryViewModel
import com.meldatra.ui.share.UnifiedShareViewModel
import com.meldatra.ui.user.FriendRequestFlowViewModel
import com.meldatra.ui.user.OtherUserInfoViewModel
import com.meldatra.ui.user.friendCommonGroups.FriendCommonGroupListViewModel
import com.meldatra.ui.user.remark.FriendRemarkViewModel
import com.meldatra.ui.utils.PermissionHelper

import kotlin.reflect.KClass

import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.KoinDefinition
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.module.Module
import org.koin.core.registry.ScopeRegistry

/**
 * Fills a Koin Module with every UI-layer definition when invoked with that module. It is a plain
 * Function1, so it can be applied to any Module. Applying it twice to the same module indexes
 * every key a second time.
 */
internal object UiModuleKtUiModule1 : Function1<Module, Unit> {
  /**
   * Registers 69 definitions, each paired by its numeric suffix with a UiModuleKtUiModule1_N
   * builder. None uses a qualifier or a custom scope, so each is looked up by its Kotlin class
   * alone.
   */
  override fun invoke(module: Module) {
    // Each registration sits in its own run block so that definition_1 and factory_1 can be reused
    // as local names without clashing. The block's result is discarded.
    run {
      // Kind.Singleton in the root scope: one KickPurgeListener lives as long as the Koin
      // application and is shared by every caller. A null qualifier means a second
      // KickPurgeListener definition anywhere in the loaded modules would land on the same key.
      val definition_1 = BeanDefinition<KickPurgeListener>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=KickPurgeListener::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_1,
        kind=Kind.Singleton,
        secondaryTypes=emptyList<KClass<*>>()
      )

      // SingleInstanceFactory builds the instance on first resolution and returns that same object
      // from then on. The kind above and this factory class must agree, or the definition would
      // claim one lifetime and get another.
      val factory_1 = SingleInstanceFactory<KickPurgeListener>(definition_1)
      // Maps the key (primary type, null qualifier, root scope) to this factory. A duplicate key
      // from another module either replaces this entry or fails at load, depending on Koin's
      // override setting.
      module.indexPrimaryType(factory_1)
      // Eager creation is opt-in per module. When it is set, the singleton is built while Koin
      // starts instead of on first lookup, so any failure in its builder surfaces at startup.
      if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory_1)
          }
        // The KoinDefinition is created only to match the DSL's return shape. Nothing such as bind
        // is chained onto it, so secondaryTypes stays empty and the instance cannot be found under
        // a supertype or interface.
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      // Also a root-scope singleton, so one DepartedCleanupListener is shared for the whole
      // application. It follows the same eager-start rule as the entry above.
      val definition_1 = BeanDefinition<DepartedCleanupListener>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=DepartedCleanupListener::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_2,
        kind=Kind.Singleton,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = SingleInstanceFactory<DepartedCleanupListener>(definition_1)
      module.indexPrimaryType(factory_1)
      if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory_1)
          }
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      // Kind.Factory: every resolution runs the builder again and returns a fresh
      // FriendRequestFlowViewModel. Holding one instance per screen is the job of whatever owner
      // requests it, not of this registration.
      val definition_1 = BeanDefinition<FriendRequestFlowViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=FriendRequestFlowViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_3,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      // FactoryInstanceFactory keeps no instance. That is why this block, like every factory entry
      // below, has no createdAtStart branch: there is nothing to build ahead of time.
      val factory_1 = FactoryInstanceFactory<FriendRequestFlowViewModel>(definition_1)
      // Factory keys collide the same way singleton keys do, so two definitions of this type with
      // no qualifier would also clash.
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      // MembershipReadiness is a factory, so each consumer gets its own object and no state
      // carries over between them. Turning it into a singleton would make that state shared.
      val definition_1 = BeanDefinition<MembershipReadiness>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=MembershipReadiness::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_4,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<MembershipReadiness>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      // A new LoginViewModel per resolution. Nothing from one login attempt survives into an
      // instance resolved later.
      val definition_1 = BeanDefinition<LoginViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=LoginViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_5,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<LoginViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<NewsViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=NewsViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_6,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<NewsViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      // Registered under BaseChatViewModel itself. A subclass resolved by its own type is not
      // found through this key, because no secondary types are declared.
      val definition_1 = BeanDefinition<BaseChatViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=BaseChatViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_7,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<BaseChatViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      // Like every factory entry below, this follows the shape explained above: no cached instance
      // and no eager creation.
      val definition_1 = BeanDefinition<QuickReplyPickerViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=QuickReplyPickerViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_8,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<QuickReplyPickerViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<AudioRecordViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=AudioRecordViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_9,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<AudioRecordViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<StickerViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=StickerViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_10,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<StickerViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<MultimediaFileViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=MultimediaFileViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_11,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<MultimediaFileViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<BroadcastAssistantViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=BroadcastAssistantViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_12,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<BroadcastAssistantViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<BroadcastMessageViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=BroadcastMessageViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_13,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<BroadcastMessageViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<BroadcastSharedViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=BroadcastSharedViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_14,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<BroadcastSharedViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<SettingChatViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=SettingChatViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_15,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<SettingChatViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<MessageDetailViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=MessageDetailViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_16,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<MessageDetailViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<GroupSpotterViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=GroupSpotterViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_17,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<GroupSpotterViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      // The only cache-like type in this group is a root-scope singleton. Every resolver within
      // this Koin application sees the same GroupInfoCache. Making it a factory would give each
      // caller an empty, separate copy.
      val definition_1 = BeanDefinition<GroupInfoCache>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=GroupInfoCache::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_18,
        kind=Kind.Singleton,
        secondaryTypes=emptyList<KClass<*>>()
      )

      // The first resolution creates the cache, and it is then kept until the Koin application
      // stops.
      val factory_1 = SingleInstanceFactory<GroupInfoCache>(definition_1)
      module.indexPrimaryType(factory_1)
      // With eager creation on, the cache exists before any group screen asks for it.
      if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory_1)
          }
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      // GroupDetailViewModel is a factory while GroupInfoCache is a singleton. Any data meant to
      // outlive one detail screen therefore has to live in the cache, not in the view model.
      val definition_1 = BeanDefinition<GroupDetailViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=GroupDetailViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_19,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<GroupDetailViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<UpdateGroupSignViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=UpdateGroupSignViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_20,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<UpdateGroupSignViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<ModifyNameViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=ModifyNameViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_21,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<ModifyNameViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<EditGroupMemberViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=EditGroupMemberViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_22,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<EditGroupMemberViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      // The management-related view models registered from here on are all factories. None of them
      // shares state with another through this module.
      val definition_1 = BeanDefinition<GroupManagementViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=GroupManagementViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_23,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<GroupManagementViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<GroupCooldownDurationViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=GroupCooldownDurationViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_24,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<GroupCooldownDurationViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<GroupCooldownExemptViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=GroupCooldownExemptViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_25,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<GroupCooldownExemptViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<GroupAdminManagementViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=GroupAdminManagementViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_26,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<GroupAdminManagementViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<AddGroupAdminViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=AddGroupAdminViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_27,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<AddGroupAdminViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<EditMemberRoleViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=EditMemberRoleViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_28,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<EditMemberRoleViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<GroupApplicationListViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=GroupApplicationListViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_29,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<GroupApplicationListViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<GroupCodeViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=GroupCodeViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_30,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<GroupCodeViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<GroupRemarkUserNameViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=GroupRemarkUserNameViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_31,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<GroupRemarkUserNameViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      // ContactsViewModel and FriendViewModel below are separate factories. Resolving one never
      // yields the other.
      val definition_1 = BeanDefinition<ContactsViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=ContactsViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_32,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<ContactsViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<GroupInvitationListViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=GroupInvitationListViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_33,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<GroupInvitationListViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<CreateIDCardViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=CreateIDCardViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_34,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<CreateIDCardViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<FriendViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=FriendViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_35,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<FriendViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<FriendDetailViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=FriendDetailViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_36,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<FriendDetailViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<AddFriendViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=AddFriendViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_37,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<AddFriendViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<MyViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=MyViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_38,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<MyViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<ScanQRCodeViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=ScanQRCodeViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_39,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<ScanQRCodeViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<MyCollectViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=MyCollectViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_40,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<MyCollectViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<CollectDetailViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=CollectDetailViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_41,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<CollectDetailViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<SettingNotificationViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=SettingNotificationViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_42,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<SettingNotificationViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<SettingMyPrivacyViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=SettingMyPrivacyViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_43,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<SettingMyPrivacyViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<BusinessBadgeSettingViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=BusinessBadgeSettingViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_44,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<BusinessBadgeSettingViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<MyBlackListViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=MyBlackListViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_45,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<MyBlackListViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<SettingSafeViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=SettingSafeViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_46,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<SettingSafeViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<FeedbackViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=FeedbackViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_47,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<FeedbackViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<FriendRemarkViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=FriendRemarkViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_48,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<FriendRemarkViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<TagViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=TagViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_49,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<TagViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      // PermissionHelper is a factory, so each caller gets its own helper. Anything it records
      // applies only to the instance that recorded it.
      val definition_1 = BeanDefinition<PermissionHelper>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=PermissionHelper::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_50,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<PermissionHelper>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      // CallViewModel is a factory. The call-related objects that must be shared,
      // CallNotificationHelper and IncomingCallAlertController, are registered as singletons
      // below.
      val definition_1 = BeanDefinition<CallViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=CallViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_51,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<CallViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      // One CallNotificationHelper for the whole application. Every caller that resolves it works
      // through the same object.
      val definition_1 = BeanDefinition<CallNotificationHelper>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=CallNotificationHelper::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_52,
        kind=Kind.Singleton,
        secondaryTypes=emptyList<KClass<*>>()
      )

      // The builder runs once, on first lookup, or at startup if the module is eager. After that,
      // the same helper is returned to every resolver.
      val factory_1 = SingleInstanceFactory<CallNotificationHelper>(definition_1)
      module.indexPrimaryType(factory_1)
      if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory_1)
          }
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      // IncomingCallAlertController is a root-scope singleton. Every part of the UI that resolves
      // it receives the one shared controller rather than a private copy.
      val definition_1 = BeanDefinition<IncomingCallAlertController>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=IncomingCallAlertController::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_53,
        kind=Kind.Singleton,
        secondaryTypes=emptyList<KClass<*>>()
      )

      // Cached after the first build, like the other singletons in this module.
      val factory_1 = SingleInstanceFactory<IncomingCallAlertController>(definition_1)
      module.indexPrimaryType(factory_1)
      // With eager creation, the controller is built at startup, before any incoming call reaches
      // the UI.
      if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory_1)
          }
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      // This is the MemberSelectionViewModel from com.meldatra.ui.common.memberSelection, taken from
      // the import list. It shares its simple name with the next entry, but the two keys differ
      // because Koin keys on the full KClass.
      val definition_1 = BeanDefinition<MemberSelectionViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=MemberSelectionViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_54,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<MemberSelectionViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      // Written fully qualified because the simple name MemberSelectionViewModel already refers to
      // the imported common.memberSelection class. Importing this one too would make the name
      // ambiguous.
      val definition_1 = BeanDefinition<com.meldatra.ui.memberSelection.MemberSelectionViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=com.meldatra.ui.memberSelection.MemberSelectionViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_55,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      // The type argument here must also stay fully qualified. Otherwise it would resolve to the
      // other MemberSelectionViewModel and register under the wrong key.
      val factory_1 = FactoryInstanceFactory<com.meldatra.ui.memberSelection.MemberSelectionViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<UnifiedShareViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=UnifiedShareViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_56,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<UnifiedShareViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      // GroupCreationGateViewModel and CreateGroupViewModel are separate factories. Anything the
      // gate decides has to be passed on explicitly, because this module wires no shared state
      // between them.
      val definition_1 = BeanDefinition<GroupCreationGateViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=GroupCreationGateViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_57,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<GroupCreationGateViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<CreateGroupViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=CreateGroupViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_58,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<CreateGroupViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<GroupsViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=GroupsViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_59,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<GroupsViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      // SearchHistoryManager is a root-scope singleton. Every search screen resolves the same
      // manager, so history recorded through one caller is held by the object the others receive.
      val definition_1 = BeanDefinition<SearchHistoryManager>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=SearchHistoryManager::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_60,
        kind=Kind.Singleton,
        secondaryTypes=emptyList<KClass<*>>()
      )

      // Created once and then cached for the life of the Koin application.
      val factory_1 = SingleInstanceFactory<SearchHistoryManager>(definition_1)
      module.indexPrimaryType(factory_1)
      // Built at startup when the module is eager. Otherwise it is built on the first
      // search-related lookup.
      if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory_1)
          }
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      // SearchChatMessageManager is also a singleton. Search view models resolved separately still
      // reach one shared manager.
      val definition_1 = BeanDefinition<SearchChatMessageManager>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=SearchChatMessageManager::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_61,
        kind=Kind.Singleton,
        secondaryTypes=emptyList<KClass<*>>()
      )

      // The same single-instance caching as SearchHistoryManager.
      val factory_1 = SingleInstanceFactory<SearchChatMessageManager>(definition_1)
      module.indexPrimaryType(factory_1)
      if (module._createdAtStart) {
            module.prepareForCreationAtStart(factory_1)
          }
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      // SearchAllViewModel is a factory that sits alongside the two singleton managers above.
      // Per-screen search state lives in the view model, and shared state lives in the managers.
      val definition_1 = BeanDefinition<SearchAllViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=SearchAllViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_62,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<SearchAllViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      // SearchChatMessagesResultViewModel is a fresh instance per resolution. Results shown in one
      // instance are not carried into a later one through this registration.
      val definition_1 = BeanDefinition<SearchChatMessagesResultViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=SearchChatMessagesResultViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_63,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<SearchChatMessagesResultViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<SearchChatHistoryViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=SearchChatHistoryViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_64,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<SearchChatHistoryViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<OtherUserInfoViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=OtherUserInfoViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_65,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<OtherUserInfoViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<FriendCommonGroupListViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=FriendCommonGroupListViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_66,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<FriendCommonGroupListViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      val definition_1 = BeanDefinition<VersionViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=VersionViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_67,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<VersionViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      // DebugInfoViewModel is registered unconditionally. This module does not limit which builds
      // can resolve it.
      val definition_1 = BeanDefinition<DebugInfoViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=DebugInfoViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_68,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<DebugInfoViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

    run {
      // BatchMessageViewModel is the last entry. Adding a definition means appending another run
      // block with a new builder suffix and checking that its type, with no qualifier, is not
      // already registered.
      val definition_1 = BeanDefinition<BatchMessageViewModel>(
        scopeQualifier=ScopeRegistry.rootScopeQualifier,
        primaryType=BatchMessageViewModel::class,
        qualifier=null,
        definition=UiModuleKtUiModule1_69,
        kind=Kind.Factory,
        secondaryTypes=emptyList<KClass<*>>()
      )

      val factory_1 = FactoryInstanceFactory<BatchMessageViewModel>(definition_1)
      module.indexPrimaryType(factory_1)
        KoinDefinition(
          module=module,
          factory=factory_1
        )
    }

  }

}
