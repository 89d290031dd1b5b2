/*
 * Gathers the UI layer's Koin definitions into one module and gives each a lifetime: single for
 * shared listeners, caches and helpers, factory for per-lookup objects, and viewModel for screen
 * models. Each definition is a lambda in its own file that runs only when its type is requested,
 * pulling repositories and other dependencies through get() from the other loaded modules. A
 * dependency that no module provides is reported only when the instance needing it is first built,
 * so declaration order here does not affect resolution.
 */
package com.meldatra.ui.di

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

/**
 * UI 模块的 Koin 依赖注入定义。
 *
 * 这个模块包含 UI 层依赖的通用依赖项。
 *
 * With createdAtStart false, each singleton (the listeners, GroupInfoCache, the call helpers and the
 * search managers) is built on first lookup, then shared app-wide; view models and the other
 * entries are built anew on every resolution. No entry uses a qualifier, so each is looked up by
 * its class alone (the two MemberSelectionViewModel classes live in different packages).
 */
val uiModule = module(createdAtStart = false) {
    // Registered under the KickPurgeListener interface, so any lookup of that interface gets the
    // one KickPurgeToastSink, built from androidContext() and the error-code mapper.
    single(definition = KickPurgeListenerDefinition)
    // Same pattern for DepartedCleanupListener; because the sink calls androidContext(), resolving
    // it fails if the Koin application was started without an Android context.
    single(definition = DepartedCleanupListenerDefinition)
    viewModel(definition = FriendRequestFlowViewModelCreator)
    // Uses factory rather than single, so each view model that resolves this type gets its own
    // instance instead of a shared one.
    factory(definition = MembershipReadinessFactory)
    viewModel(definition = LoginViewModelFactory)
    viewModel(definition = NewsViewModelDefinition)
    viewModel(definition = BaseChatViewModelDefinition)
    viewModel(definition = QuickReplyPickerViewModelDefinition)
    viewModel(definition = AudioRecordViewModelDefinition)
    // viewModel entries are held by the requesting ViewModelStoreOwner, so a screen keeps the same
    // instance across configuration changes.
    viewModel(definition = StickerViewModelDefinition)
    viewModel(definition = MultimediaFileViewModelDefinition)
    viewModel(definition = BroadcastAssistantViewModelDefinition)
    viewModel(definition = BroadcastMessageViewModelDefinition)
    viewModel(definition = BroadcastSharedViewModelDefinition)
    viewModel(definition = SettingChatViewModelDefinition)
    // This view model takes its SavedStateHandle from get(), so it must be obtained through a Koin
    // view-model lookup that supplies the handle.
    viewModel(definition = MessageDetailViewModelDefinition)
    viewModel(definition = GroupSpotterViewModelDefinition)
    // Singleton cache: every resolution of GroupInfoCache returns the same instance while the Koin
    // application runs.
    single(definition = GroupInfoCacheDefinition)
    viewModel(definition = GroupDetailViewModelDefinition)
    // This entry, along with ModifyName, EditGroupMember and GroupSpotter, passes Dispatchers.IO
    // directly, so swapping the dispatcher means constructing the view model outside this module.
    viewModel(definition = UpdateGroupSignViewModelDefinition)
    viewModel(definition = ModifyNameViewModelDefinition)
    viewModel(definition = EditGroupMemberViewModelDefinition)
    viewModel(definition = GroupManagementViewModelCreator)
    viewModel(definition = GroupCooldownDurationViewModelCreator)
    viewModel(definition = GroupCooldownExemptViewModelCreator)
    viewModel(definition = GroupAdminManagementViewModelCreator)
    viewModel(definition = AddGroupAdminViewModelCreator)
    viewModel(definition = EditMemberRoleViewModelCreator)
    viewModel(definition = GroupApplicationListViewModelCreator)
    viewModel(definition = GroupCodeViewModelCreator)
    viewModel(definition = GroupRemarkUserNameViewModelCreator)
    viewModel(definition = ContactsViewModelCreator)
    viewModel(definition = GroupInvitationListViewModelCreator)
    viewModel(definition = CreateIDCardViewModelCreator)
    viewModel(definition = FriendViewModelCreator)
    viewModel(definition = FriendDetailViewModelFactory)
    viewModel(definition = AddFriendViewModelFactory)
    viewModel(definition = MyViewModelFactory)
    viewModel(definition = ScanQRCodeViewModelFactory)
    viewModel(definition = MyCollectViewModelFactory)
    viewModel(definition = CollectDetailViewModelFactory)
    viewModel(definition = SettingNotificationViewModelFactory)
    viewModel(definition = SettingMyPrivacyViewModelFactory)
    viewModel(definition = BusinessBadgeSettingViewModelFactory)
    viewModel(definition = MyBlackListViewModelFactory)
    viewModel(definition = SettingSafeViewModelFactory)
    viewModel(definition = FeedbackViewModelFactory)
    viewModel(definition = FriendRemarkViewModelFactory)
    viewModel(definition = TagViewModelFactory)
    factory(definition = PermissionHelperFactory)
    viewModel(definition = CallViewModelDefinition)
    // Registered as single, so each call-related lookup shares one notification helper and one
    // alert controller.
    single(definition = CallNotificationHelperDefinition)
    single(definition = IncomingCallAlertControllerDefinition)
    viewModel(definition = CommonMemberSelectionViewModelDefinition)
    viewModel(definition = MemberSelectionViewModelDefinition)
    viewModel(definition = UnifiedShareViewModelDefinition)
    viewModel(definition = GroupCreationGateViewModelDefinition)
    viewModel(definition = CreateGroupViewModelDefinition)
    viewModel(definition = GroupsViewModelDefinition)
    single(definition = SearchHistoryManagerDefinition)
    single(definition = SearchChatMessageManagerDefinition)
    viewModel(definition = SearchAllViewModelDefinition)
    viewModel(definition = SearchChatMessagesResultViewModelDefinition)
    viewModel(definition = SearchChatHistoryViewModelDefinition)
    viewModel(definition = OtherUserInfoViewModelDefinition)
    viewModel(definition = FriendCommonGroupListViewModelDefinition)
    viewModel(definition = VersionViewModelDefinition)
    viewModel(definition = DebugInfoViewModelDefinition)
    viewModel(definition = BatchMessageViewModelDefinition)
}
