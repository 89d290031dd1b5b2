/*
 * Drives group screens under Robolectric: the group detail, member editing, admin and owner roles,
 * nickname, QR code, management switches, slow mode, cooldown exemptions, leaving and dismissing,
 * and a deleted group chat. openGroup sets up shared state for most tests. It creates Mia, Ben and
 * Cat, makes the group "Trip" owned by Mia on ImServer, signs in and navigates to its detail, and
 * stores the ids in the lateinit fields that members and role later read. Each action is taken by
 * tapping the screens, and its effect is checked by reading the group back from ImServer, waiting
 * with idle or await until the server agrees. Two tests step outside that pattern: one runs two
 * AuthApp sessions in turn, and one sets up its own group without openGroup.
 */
package com.meldatra.ui.chat.groupDetail

import android.view.View
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.chat.groupDetail.editGroupMember.EditGroupMemberFragment
import com.meldatra.ui.chat.room.BaseChatFragment
import com.meldatra.ui.contacts.ContactsFragment
import com.meldatra.ui.contacts.groups.GroupsFragment
import com.meldatra.ui.news.NewsFragment
import com.meldatra.ui.chat.groupDetail.modifyName.ModifyNameFragment
import com.meldatra.ui.chat.groupDetail.updateSign.UpdateGroupSignFragment
import com.meldatra.ui.chat.groupDetail.management.GroupAdminManagementFragment
import com.meldatra.ui.chat.groupDetail.management.GroupManagementFragment
import com.meldatra.ui.chat.groupDetail.management.addAdmin.AddGroupAdminFragment
import com.meldatra.ui.chat.groupDetail.management.cooldown.GroupCooldownExemptFragment
import com.meldatra.ui.chat.groupDetail.management.editRole.EditMemberRoleBottomSheet
import com.meldatra.ui.chat.groupDetail.qrcode.GroupCodeFragment
import com.meldatra.ui.chat.groupDetail.remark.GroupRemarkUserNameFragment
import com.meldatra.ui.common.memberSelection.MemberSelectionDialogFragment
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.drag
import com.meldatra.ui.jobs.row
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.jobs.tab
import io.openim.android.sdk.models.GroupInfo
import localserver.BusinessAccounts
import localserver.ImServer
import localserver.createGroup
import localserver.groupMembers
import localserver.groupsInfo
import localserver.joinedGroups
import localserver.setMemberInfo
import localserver.ROLE_ADMIN
import localserver.ROLE_MEMBER
import localserver.ROLE_OWNER
import io.openim.android.sdk.models.SetGroupMemberInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Group jobs through the group screens, signed in from the app's start: members, invite, admins and roles, nickname, QR, management; a deleted group chat opened from the group list. */
@RunWith(RobolectricTestRunner::class)
class GroupScreensTest {

    /**
     * Set by openGroup, or directly by the deleted-chat test; reading one before it is set throws.
     */
    private lateinit var me: String
    private lateinit var miaPhone: String
    private lateinit var ben: String
    private lateinit var cat: String
    private lateinit var gid: String
    /**
     * A getter, so the application is fetched on each use.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /** Mia signs in through the sign-in screen, owns "Trip" with Ben and Cat, and opens the group's detail. */
    private fun AuthApp.openGroup(cooldownSeconds: Int = 0, vararg friends: String, asBen: Boolean = false): GroupDetailFragment {
        val mia = Jobs.account("Mia")
        val benAccount = Jobs.account("Ben")
        me = mia.id; miaPhone = mia.phone; ben = benAccount.id; cat = Jobs.account("Cat").id
        // Each extra friend is made Mia's friend and needs no invite verification, so an invite
        // from Mia can go through.
        friends.forEach { name -> Jobs.account(name).id.also { Jobs.friends(me, it); BusinessAccounts.users.getValue(it).needGroupInviteVerification = 0 } }
        val info = GroupInfo().apply { groupName = "Trip"; newMemberCooldownSeconds = cooldownSeconds }
        // Ben and Cat join at creation, so the group has three members: Mia, Ben and Cat.
        gid = ImServer.createGroup(me, listOf(ben, cat), null, info, me).groupID
        signInAs(if (asBen) benAccount.phone else mia.phone)
        // The group id is passed as a Long, so gid must be a numeric string.
        nav.navigate(ResourceIds.groupDetailFragment, GroupDetailFragmentArgs(gid.toLong()).toBundle())
        return screen()
    }

    /**
     * Read through Mia's id, so members() works even when Ben is the one signed in.
     */
    private fun members() = ImServer.groupMembers(me, gid, 0, 0, 100)
    /**
     * single throws unless exactly one member has the id, so the call fails for a user who has
     * left.
     */
    private fun role(userID: String) = members().single { it.userID == userID }.roleLevel
    /**
     * Taps the confirm button on the most recent dialog; callers use it right after an action that
     * asks for confirmation.
     */
    private fun confirm(app: AuthApp) = app.tap(ShadowDialog.getLatestDialog().findViewById<View>(ResourceIds.tvConfirm)!!)
    private fun View.switch(): View = findViewById(ResourceIds.csv_status)!!

    private fun AuthApp.management(detail: GroupDetailFragment): GroupManagementFragment {
        val manage = detail.bindings!!.cfbGroupManage
        // The management cell is tapped only once it is shown.
        idle { manage.isShown }
        tap(manage)
        return screen()
    }

    @Test
    fun detailShowsTheMembersAndTheirPlusCellInvites() = AuthApp().use { app ->
        val b = app.openGroup(0, "Dan").bindings!!
        // Three members plus one more cell give four items; the member count reads 3.
        app.await { b.cfbGroupName.getValue() == "Trip" && b.rvMembers.adapter?.itemCount == 4 }
        assertEquals(context.getString(StringResources.total_members, 3), b.cfbGroupMember.getValue())
        // Child 3 is the fourth item, after the three members: the cell that opens the invite
        // picker.
        app.tap(b.rvMembers.getChildAt(3))
        // The picker is a dialog fragment on the top fragment's parent manager, so the wait and
        // the lookup search that manager.
        val dialog = app.run { idle { top()!!.parentFragmentManager.fragments.any { it is MemberSelectionDialogFragment } }; top()!!.parentFragmentManager.fragments.first { it is MemberSelectionDialogFragment } as MemberSelectionDialogFragment }
        val list = dialog.requireView().findViewById<RecyclerView>(ResourceIds.rv_targets)!!
        app.await { list.row("Dan") != null }
        app.tap(list.row("Dan")!!)
        app.tap(dialog.requireView().findViewById<View>(ResourceIds.tv_confirm)!!)
        confirm(app)
        // Four members once Dan has joined.
        app.idle { members().size == 4 }
    }

    @Test
    fun ownerMutesAndRemovesAMember() = AuthApp().use { app ->
        val detail = app.openGroup()
        Jobs.business(ben)
        app.tap(detail.bindings!!.cfbGroupMember)
        val screen = app.screen<EditGroupMemberFragment>().bindings!!
        val list = screen.rvMembers
        app.await { list.row("Cat") != null && list.row("Mia") != null }
        // Mia's own row, the owner's, shows no remove button.
        assertTrue(list.row("Mia")!!.findViewById<View>(ResourceIds.btn_remove)!!.isShown.not())
        app.tap(list.row("Ben")!!.findViewById<View>(ResourceIds.btn_mute)!!)
        // muteEndTime is compared in seconds, so the clock is divided by 1000.
        app.idle { members().single { it.userID == ben }.muteEndTime > System.currentTimeMillis() / 1000 }
        // searched and muted, the Business member's name stays whole beside its badge
        screen.etSearch.setText("Be")
        app.await { list.row("Cat") == null && list.row("Ben")?.findViewById<TextView>(ResourceIds.tv_name)?.text?.startsWith("Ben") == true }
        // Clearing the search must bring Cat's row back before she is removed.
        screen.etSearch.setText("")
        app.await { list.row("Cat") != null }
        app.tap(list.row("Cat")!!.findViewById<View>(ResourceIds.btn_remove)!!)
        confirm(app)
        app.idle { members().none { it.userID == cat } }
        // After the server drops Cat, the list must drop her row too.
        app.await { list.row("Cat") == null }
    }

    @Test
    fun ownerMakesBenAdminThenTakesItBack() = AuthApp().use { app ->
        val management = app.management(app.openGroup())
        app.tap(management.bindings!!.cfbGroupAdmin)
        val admins = app.screen<GroupAdminManagementFragment>()
        app.tap(admins.requireView().findViewById<View>(ResourceIds.fl_title_right_container)!!)
        val candidates = app.screen<AddGroupAdminFragment>().bindings!!.rvMember
        app.await { candidates.row("Ben") != null }
        app.tap(candidates.row("Ben")!!)
        // The role sheet opens on Ben's row; setting admin is checked on the server.
        app.tap(roleSheetView(app, ResourceIds.tv_set_admin))
        app.idle { role(ben) == ROLE_ADMIN }
        app.controller.get().onBackPressedDispatcher.onBackPressed()
        val list = app.screen<GroupAdminManagementFragment>().bindings!!.rvAdminList
        // Ben's row is found by the admin role label, after the list has stopped animating.
        app.await { !list.isAnimating && list.row(context.getString(StringResources.admin)) != null }
        app.tap(list.row(context.getString(StringResources.admin))!!.findViewById<View>(ResourceIds.tv_role)!!)
        app.tap(roleSheetView(app, ResourceIds.tv_set_member))
        app.idle { role(ben) == ROLE_MEMBER }
    }

    @Test
    fun afterHandingTheGroupToBenTheMembersListOffersNoRemove() = AuthApp().use { app ->
        val detail = app.openGroup()
        // Ben is made admin directly on the server, so he is already listed on the admin screen.
        ImServer.setMemberInfo(me, SetGroupMemberInfo().apply { groupID = gid; userID = ben; roleLevel = ROLE_ADMIN })
        app.tap(app.management(detail).bindings!!.cfbGroupAdmin)
        val admins = app.screen<GroupAdminManagementFragment>().bindings!!.rvAdminList
        app.await { admins.row("Ben") != null }
        app.tap(admins.row("Ben")!!.findViewById<View>(ResourceIds.tv_role)!!)
        app.tap(roleSheetView(app, ResourceIds.tv_set_owner))
        // The owner handover asks for confirmation before it reaches the server.
        confirm(app)
        app.idle { role(ben) == ROLE_OWNER }
        // Returns to the group detail and keeps it on the back stack.
        app.nav.popBackStack(ResourceIds.groupDetailFragment, false)
        app.tap(app.screen<GroupDetailFragment>().bindings!!.cfbGroupMember)
        val list = app.screen<EditGroupMemberFragment>().bindings!!.rvMembers
        app.await { list.row("Cat") != null && list.row("Mia") != null }
        // With Ben as owner, neither Mia's row nor Cat's offers a remove button.
        for (name in listOf("Mia", "Cat")) assertTrue(!list.row(name)!!.findViewById<View>(ResourceIds.btn_remove)!!.isShown)
    }

    @Test
    fun myNicknameIsSavedAndTheQrCodeShows() = AuthApp().use { app ->
        val detail = app.openGroup().bindings!!
        app.tap(detail.cfbGroupNickname)
        val nickname = app.screen<GroupRemarkUserNameFragment>().bindings!!
        nickname.etGroupName.setText("Mimi")
        app.tap(nickname.btnSubmit)
        // The nickname is stored on Mia's member record.
        app.idle { members().single { it.userID == me }.nickname == "Mimi" }
        app.tap(app.screen<GroupDetailFragment>().bindings!!.cfbGroupQrcode)
        val qr = app.screen<GroupCodeFragment>().bindings!!
        // The QR code image must be drawn and the group name shown.
        app.await { qr.ivQrCode.drawable != null && qr.tvGroupName.text.toString() == "Trip" }
    }

    @Test
    fun ownerMutesEveryone() = AuthApp().use { app ->
        val b = app.management(app.openGroup()).bindings!!
        app.tap(b.cfbMuteAll.switch())
        app.idle { ImServer.groupsInfo(me, listOf(gid)).single().status == 3 }
    }

    @Test
    fun aLockedFriendPolicyShowsItsHintOverAGroupThatAllowsAddingFriends() {
        // The flag is read as a system property and cleared in finally, so it cannot reach later
        // tests even when this one fails.
        System.setProperty("localserver.allowGroupMemberAddFriend", "false")
        try {
            AuthApp().use { app ->
                val b = app.management(app.openGroup()).bindings!!
                app.await { b.tvForbidAddFriendLockedHint.isShown }
            }
        } finally {
            System.clearProperty("localserver.allowGroupMemberAddFriend")
        }
    }

    @Test
    fun slowModeLoadsAndSaves() = AuthApp().use { app ->
        val b = app.management(app.openGroup()).bindings!!
        app.await { b.cfbSlowMode.isShown && b.cfbSlowMode.switch().isEnabled }
        app.tap(b.cfbSlowMode.switch())
        // Turning slow mode on saves a 30-second limit; choosing the 60 option then saves 60.
        app.idle { ImServer.groupsInfo(me, listOf(gid)).single().slowModeLimit == 30 }
        // The option's label is built from the same format string, so it matches the radio
        // button's text.
        val sixty = context.getString(StringResources.group_slow_mode_option, 60)
        app.await { b.slowModeOptions.findRadio(sixty)?.isEnabled == true }
        app.tap(b.slowModeOptions.findRadio(sixty)!!)
        app.idle { ImServer.groupsInfo(me, listOf(gid)).single().slowModeLimit == 60 }
    }

    @Test
    fun ownerExemptsANewMemberFromTheCooldown() = AuthApp().use { app ->
        val manage = app.management(app.openGroup(cooldownSeconds = 86_400)).bindings!!
        app.idle { manage.cfbCooldownExempt.isShown }
        app.tap(manage.cfbCooldownExempt)
        val exempt = app.screen<GroupCooldownExemptFragment>()
        app.idle { exempt.viewModel.ui.value.loaded }
        app.tap(exempt.bindings!!.viewTitleBar.findViewById<View>(ResourceIds.fl_title_right_container)!!)
        // The picker is the only child fragment of the exempt screen.
        val dialog = app.run { idle { exempt.childFragmentManager.fragments.isNotEmpty() }; exempt.childFragmentManager.fragments.single() as MemberSelectionDialogFragment }
        val list = dialog.requireView().findViewById<RecyclerView>(ResourceIds.rv_targets)!!
        app.await { list.row("Ben") != null && list.row("Cat") != null }
        app.tap(list.row("Ben")!!)
        app.tap(list.row("Cat")!!)
        app.tap(dialog.requireView().findViewById<View>(ResourceIds.tv_confirm)!!)
        // Every member but Mia must be exempt, and the screen's total must reach 2, for Ben and
        // Cat.
        app.idle { members().filter { it.userID != me }.all { it.newMemberCooldownExempt == true } }
        app.idle { exempt.viewModel.ui.value.total == 2 }
    }

    @Test
    fun ownerRenamesTheGroupAndSetsItsAnnouncement() = AuthApp().use { app ->
        val detail = app.openGroup().bindings!!
        app.await { detail.cfbGroupName.getValue() == "Trip" }
        app.tap(detail.cfbGroupName)
        val rename = app.screen<ModifyNameFragment>().bindings!!
        rename.etGroupName.setText("Trip 2")
        app.tap(rename.btnSubmit)
        app.idle { ImServer.groupsInfo(me, listOf(gid)).single().groupName == "Trip 2" }
        // on success the rename screen closes itself (its view model's NavigateBackEvent)
        app.tap(app.screen<GroupDetailFragment>().bindings!!.cfbGroupAnnounce)
        val sign = app.screen<UpdateGroupSignFragment>().bindings!!
        // The announcement field is typed into only once it is enabled.
        app.await { sign.etGroupSign.isEnabled }
        sign.etGroupSign.setText("Meet at 9")
        app.tap(sign.btSubmit)
        app.idle { ImServer.groupsInfo(me, listOf(gid)).single().notification == "Meet at 9" }
    }

    @Test
    fun aMemberLeavesAndTheOwnerDismisses() {
        // The first app signs in as Ben, who leaves the group; me and gid still hold Mia's and the
        // group's ids from openGroup.
        AuthApp().use { app ->
            val detail = app.openGroup(asBen = true).bindings!!
            app.tap(detail.cfbGroupLeave)
            confirm(app)
            app.idle { members().none { it.userID == ben } }
        }
        // The second app opens the same group as Mia, using miaPhone, since openGroup is not
        // called again.
        AuthApp().use { app ->
            app.signInAs(miaPhone)
            app.nav.navigate(ResourceIds.groupDetailFragment, GroupDetailFragmentArgs(gid.toLong()).toBundle())
            val detail = app.screen<GroupDetailFragment>().bindings!!
            app.idle { detail.cfbGroupClose.isShown }
            app.tap(detail.cfbGroupClose)
            confirm(app)
            // Dismissing must remove the group from Mia's joined groups.
            app.idle { ImServer.joinedGroups(me).none { it.groupID == gid } }
        }
    }

    @Test
    fun aDeletedGroupChatOpensFromTheGroupListWithItsNameAndLeavesNoRow() = AuthApp().use { app ->
        val mia = Jobs.account("Mia")
        val benAccount = Jobs.account("Ben")
        gid = ImServer.createGroup(mia.id, listOf(benAccount.id), null, GroupInfo().apply { groupName = "Trip" }, mia.id).groupID
        Jobs.text(mia.id, "see you there", group = gid)
        app.signInAs(benAccount.phone)
        // Ben deletes the group's chat from its swipe menu
        val list = app.screen<NewsFragment>().mBinding.rvNewsFragmentList
        app.await { list.row("Trip") != null }
        // Dragging the row left toward 50 px from the top reveals its delete button; drag returns
        // the row that holds it.
        app.tap(drag(list, list.row("Trip")!!, list.width - 50f, 50f).findViewById(ResourceIds.btn_delete)!!)
        confirm(app)
        app.await { list.row("Trip") == null }
        // then opens it from Contacts, Groups, Joined
        app.tab(ResourceIds.contactsFragment)
        app.tap(app.screen<ContactsFragment>().bindings!!.cfbGroups)
        val groups = app.screen<GroupsFragment>().bindings!!
        // Tab index 1 of the groups screen.
        app.tap(groups.tabLayout.getTabAt(1)!!.view)
        app.await { groups.recyclerView.row("Trip") != null }
        app.tap(groups.recyclerView.row("Trip")!!)
        val room = app.screen<BaseChatFragment>()
        app.await { room.bindings?.tvRoomName?.text?.toString() == "Trip" }
        // Back to the groups, the contacts, then the chat list: nothing was written, so no row for Trip
        app.tap(room.bindings!!.layoutBack)
        app.screen<GroupsFragment>()
        app.controller.get().onBackPressedDispatcher.onBackPressed()
        app.screen<ContactsFragment>()
        app.tab(ResourceIds.newsFragment)
        val news = app.screen<NewsFragment>().mBinding
        // The empty view must show, with no row for Trip, since opening the chat wrote nothing.
        app.await { news.llEmpty.isShown && news.rvNewsFragmentList.row("Trip") == null }
    }

    /** The action [id] on the member role sheet once it shows. */
    private fun roleSheetView(app: AuthApp, id: Int): View {
        val sheet = app.screen<EditMemberRoleBottomSheet>()
        app.idle { sheet.view?.findViewById<View>(id)?.isShown == true }
        return sheet.requireView().findViewById(id)!!
    }

    /**
     * Returns the first child whose text equals the label; children that are not TextViews are
     * skipped, and null means no match.
     */
    private fun RadioGroup.findRadio(text: String): View? =
        (0 until childCount).map { getChildAt(it) }.firstOrNull { (it as? TextView)?.text?.toString() == text }
}
