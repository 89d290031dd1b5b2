package com.meldatra.ui.chat.groupDetail

import com.meldatra.openim.repository.signIn
import com.meldatra.openim.repository.signOut
import com.meldatra.core.cache.FriendCacheService
import com.meldatra.core.core.VChatCore
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.chat.groupDetail.management.GroupAdminManagementViewModel
import com.meldatra.ui.chat.groupDetail.management.editRole.EditMemberRoleViewModel
import com.meldatra.ui.chat.groupDetail.modifyName.ModifyNameViewModel
import com.meldatra.ui.chat.groupDetail.remark.GroupRemarkUserNameViewModel
import com.meldatra.ui.chat.groupDetail.updateSign.UpdateGroupSignViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import localserver.ImServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** Group jobs through the group screens' view models (the app's repositories from its Koin graph) on the in-process IM server. */
@RunWith(RobolectricTestRunner::class)
class GroupJobsTest {

    private lateinit var koin: Koin
    private lateinit var groups: IGroupListRepository
    private val base = 800_000L + System.nanoTime() % 90_000L * 10
    private val a = "${base + 1}"
    private val b = "${base + 2}"
    private val c = "${base + 3}"
    private var gid = 0L

    @Before
    fun setUp() {
        koin = GlobalContext.get()
        groups = koin.get()
        VChatCore.openIMClientManager.initialize(RuntimeEnvironment.getApplication())
        listOf(a to "Ann", b to "Ben", c to "Cat").forEach { (id, name) -> ImServer.registerUser(id, name, "") }
        gid = runBlocking { signIn(a); groups.createGroup("Trip", memberIds = listOf(b, c)).groupId }
    }

    @After
    fun tearDown() {
        runBlocking { signOut() }
    }

    /** Runs the main looper (where the view models' scopes run) until [value] gives non-null. */
    private fun <T : Any> await(value: () -> T?): T {
        repeat(250) {
            ShadowLooper.idleMainLooper()
            value()?.let { return it }
            Thread.sleep(20)
        }
        error("timed out waiting")
    }

    private fun detail() = runBlocking { groups.getGroupDetail(gid) }
    private fun role(userID: String) = runBlocking { groups.getGroupMembers(gid) }.single { it.openIMUserID == userID }.role

    private fun groupDetailViewModel() = GroupDetailViewModel(
        koin.get(), groups, GroupInfoCache(), koin.get(), koin.get(), koin.get(),
    )

    @Test
    fun renameReachesTheGroup() {
        ModifyNameViewModel(groups, Dispatchers.IO).updateGroupName(gid, "Trip 2")
        await { detail().groupData?.groupName?.takeIf { it == "Trip 2" } }
    }

    @Test
    fun announcementIsLoadedEditedAndSaved() {
        val vm = UpdateGroupSignViewModel(groups, Dispatchers.IO)
        vm.setGroupId(gid)
        vm.loadGroupAnnouncement()
        await { vm.loadState.value as? DataResult.SuccessResult<*> }
        vm.setGroupSignContent("Meet at 9")
        vm.updateGroupSign()
        await { runBlocking { groups.getGroupNotification(gid) }?.takeIf { it == "Meet at 9" } }
    }

    @Test
    fun myNicknameInTheGroupIsSaved() {
        val vm = GroupRemarkUserNameViewModel(groups, Dispatchers.IO)
        vm.setGroupId(gid)
        vm.setGroupRemarkName("Annie")
        vm.updateGroupRemarkName()
        await { vm.updateState.value as? DataResult.SuccessResult<*> }
        assertEquals("Annie", runBlocking { groups.getGroupMemberNickname(gid) })
    }

    @Test
    fun ownerMakesBenAdmin() {
        val vm = GroupAdminManagementViewModel(groups, GroupInfoCache(), koin.get<FriendCacheService>(), Dispatchers.IO, koin.get())
        vm.initGroupInfo(gid)
        await { vm.groupData.value }
        vm.addAdmin(b.toLong())
        await { vm.adminList.value.takeIf { list -> list.any { it.openIMUserID == b } } }
        assertEquals(9, role(b))
    }

    @Test
    fun ownerHandsTheGroupToBen() {
        val vm = EditMemberRoleViewModel(groups, koin.get(), Dispatchers.IO)
        val ben = runBlocking { groups.getGroupMembers(gid) }.single { it.openIMUserID == b }
        vm.setMemberInfo(ben.copy(groupId = gid), 10)
        vm.transferOwnership(b.toLong())
        await { vm.operationSuccess.value.takeIf { it != 0 } }
        assertEquals(10, role(b))
        assertEquals(0, role(a))
    }

    @Test
    fun memberQuitsAndOwnerDismisses() {
        runBlocking { signIn(c) }
        groupDetailViewModel().quitGroup(gid)
        await { runBlocking { groups.refresh() }?.takeIf { list -> list.none { it.groupId == gid } } }

        runBlocking { signIn(a) }
        groupDetailViewModel().dissolveGroup(gid)
        await { runBlocking { groups.refresh() }?.takeIf { list -> list.none { it.groupId == gid } } }
    }
}
