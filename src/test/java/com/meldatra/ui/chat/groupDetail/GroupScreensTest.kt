package com.meldatra.ui.chat.groupDetail

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.app.AppKoin
import com.meldatra.core.core.VChatCore
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.auth.AuthApp.Companion.account
import com.meldatra.ui.auth.login.LoginFragment
import com.meldatra.ui.chat.groupDetail.editGroupMember.EditGroupMemberFragment
import com.meldatra.ui.chat.groupDetail.management.GroupManagementFragment
import com.meldatra.ui.chat.groupDetail.management.cooldown.GroupCooldownExemptFragment
import com.meldatra.ui.common.memberSelection.MemberSelectionDialogFragment
import com.meldatra.ui.common.widget.CustomSwitchView
import com.meldatra.ui.di.CommonMemberSelectionViewModelDefinition
import com.meldatra.ui.di.EditGroupMemberViewModelDefinition
import com.meldatra.ui.di.FriendDetailViewModelFactory
import com.meldatra.ui.di.GroupCooldownExemptViewModelCreator
import com.meldatra.ui.di.GroupDetailViewModelDefinition
import com.meldatra.ui.di.GroupInfoCacheDefinition
import com.meldatra.ui.di.GroupManagementViewModelCreator
import com.meldatra.ui.di.MembershipReadinessFactory
import io.openim.android.sdk.models.GroupInfo
import localserver.ImServer
import localserver.createGroup
import localserver.groupMembers
import localserver.groupsInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.core.context.unloadKoinModules
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Group jobs through the group screens, from the app's start: detail, member removal, mute all, cooldown exemption. */
@RunWith(RobolectricTestRunner::class)
class GroupScreensTest {

    // the held uiModule's definitions of these screens, until the app registers them itself
    private val screens = module {
        single(definition = GroupInfoCacheDefinition)
        factory(definition = MembershipReadinessFactory)
        viewModel(definition = GroupDetailViewModelDefinition)
        viewModel(definition = FriendDetailViewModelFactory)
        viewModel(definition = EditGroupMemberViewModelDefinition)
        viewModel(definition = GroupManagementViewModelCreator)
        viewModel(definition = GroupCooldownExemptViewModelCreator)
        viewModel(definition = CommonMemberSelectionViewModelDefinition)
    }
    private val base = System.nanoTime() % 1_000_000_000L
    private val ben = "${base}2"
    private val cat = "${base}3"
    private lateinit var me: String
    private lateinit var gid: String

    @Before fun koin() { AppKoin.start(); loadKoinModules(screens) }

    @After fun stopKoin() { unloadKoinModules(screens); AppKoin.stop() }

    /** Signs a new account in through the sign-in screen, makes it the owner of "Trip" with Ben and Cat, and opens the group's detail. */
    private fun AuthApp.openGroup(cooldownSeconds: Int = 0): GroupDetailFragment {
        val phone = account("s3cret!")
        screen<LoginFragment>().bindings!!.apply {
            type(inviteCodeField.etInviteCode, "LOCAL"); type(etPhone, phone); type(pivPwd, "s3cret!")
            lbvLogin.performClick()
        }
        awaitMainShell()
        me = VChatCore.openIMClientManager.currentUserID
        listOf(ben to "Ben", cat to "Cat").forEach { (id, name) -> ImServer.registerUser(id, name, "") }
        val info = GroupInfo().apply { groupName = "Trip"; newMemberCooldownSeconds = cooldownSeconds }
        gid = ImServer.createGroup(me, listOf(ben, cat), null, info, me).groupID
        nav.navigate(ResourceIds.groupDetailFragment, GroupDetailFragmentArgs(gid.toLong()).toBundle())
        return screen()
    }

    private fun members() = ImServer.groupMembers(me, gid, 0, 0, 100)

    private fun RecyclerView.rows(): Int { measure(0, 0); layout(0, 0, 1000, 4000); return childCount }

    @Test
    fun detailShowsNameAndMembers() = AuthApp().use { app ->
        val b = app.openGroup().bindings!!
        app.idle { b.cfbGroupName.getValue() == "Trip" && b.rvMembers.adapter?.itemCount == 4 }
        assertEquals(RuntimeEnvironment.getApplication().getString(com.meldatra.sdk.StringResources.total_members, 3), b.cfbGroupMember.getValue())
    }

    @Test
    fun ownerRemovesAMember() = AuthApp().use { app ->
        app.openGroup().bindings!!.cfbGroupMember.performClick()
        val list = app.screen<EditGroupMemberFragment>().bindings!!.rvMembers
        app.idle { list.adapter?.itemCount == 3 && list.rows() == 3 }
        val catRow = (0 until 3).map { list.getChildAt(it) }.single { row -> "Cat" in row.texts() }
        catRow.findViewById<View>(ResourceIds.btn_remove)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(ResourceIds.tvConfirm)!!.performClick()
        app.idle { members().none { it.userID == cat } }
        app.idle { list.adapter?.itemCount == 2 }
    }

    @Test
    fun ownerMutesEveryone() = AuthApp().use { app ->
        app.openGroup().bindings!!.cfbGroupManage.performClick()
        val b = app.screen<GroupManagementFragment>().bindings!!
        app.idle { b.cfbMuteAll.isVisible() }
        b.cfbMuteAll.switch().toggle()
        app.idle { ImServer.groupsInfo(me, listOf(gid)).single().status == 3 }
    }

    @Test
    fun ownerExemptsANewMemberFromTheCooldown() = AuthApp().use { app ->
        app.openGroup(cooldownSeconds = 86_400).bindings!!.cfbGroupManage.performClick()
        val manage = app.screen<GroupManagementFragment>().bindings!!
        app.idle { manage.cfbCooldownExempt.isVisible() }
        manage.cfbCooldownExempt.performClick()
        val exempt = app.screen<GroupCooldownExemptFragment>()
        app.idle { exempt.viewModel.ui.value.loaded }
        exempt.bindings!!.viewTitleBar.findViewById<View>(ResourceIds.fl_title_right_container)!!.performClick()
        val dialog = app.run { idle { exempt.childFragmentManager.fragments.isNotEmpty() }; exempt.childFragmentManager.fragments.single() as MemberSelectionDialogFragment }
        app.idle { (dialog.view?.findViewById<RecyclerView>(ResourceIds.rv_targets)?.adapter?.itemCount ?: 0) == 2 }
        dialog.requireView().findViewById<View>(ResourceIds.ll_select_all)!!.performClick()
        dialog.requireView().findViewById<View>(ResourceIds.tv_confirm)!!.performClick()
        app.idle { members().filter { it.userID != me }.all { it.newMemberCooldownExempt == true } }
        app.idle { exempt.viewModel.ui.value.total == 2 }
    }

    private fun View.isVisible() = isShown
    private fun View.switch(): CustomSwitchView = (this as android.view.ViewGroup).findSwitch()!!
    private fun android.view.ViewGroup.findSwitch(): CustomSwitchView? = (0 until childCount).map { getChildAt(it) }
        .firstNotNullOfOrNull { it as? CustomSwitchView ?: (it as? android.view.ViewGroup)?.findSwitch() }
    private fun View.texts(): List<String> = when (this) {
        is android.widget.TextView -> listOf(text.toString())
        is android.view.ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }
}
