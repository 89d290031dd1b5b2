package com.meldatra.ui.contacts

import android.os.Looper
import com.meldatra.core.core.VChatCore
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.openim.repository.IMConversationHistoryRepository
import com.meldatra.openim.repository.IMConversationRepository
import com.meldatra.openim.repository.IMFriendRepository
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import localserver.ImServer
import localserver.addFriend
import localserver.handleFriendRequest
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.contact.item.FriendItem

/** Contacts: the signed-in user's friends are listed, by name. */
@RunWith(RobolectricTestRunner::class)
class ContactsListTest {

    @Test
    fun friendsAreListed() {
        val base = System.nanoTime() % 1_000_000_000L
        val me = "${base}5"; val ann = "${base}6"; val bob = "${base}7"
        listOf(me to "Mia", ann to "Ann", bob to "Bob").forEach { (id, name) -> ImServer.registerUser(id, name, "") }
        for (friend in listOf(ann, bob)) {
            ImServer.addFriend(friend, me, "hi", null)
            ImServer.handleFriendRequest(me, friend, true, null)
        }
        CacheUtils.putString("id", me)
        runBlocking { VChatCore.openIMClientManager.login(me, ImServer.issueToken(me)) }
        // IMGroupListRepository is not in the build yet: this user is in no group.
        val groups = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IGroupListRepository::class.java)) { _, m, _ ->
            if (m.name == "observeMyGroupList" || m.name == "getMyGroupList") flowOf(emptyList<Any>()) else throw UnsupportedOperationException(m.name)
        } as IGroupListRepository

        val conversations = IMConversationRepository(IMConversationHistoryRepository(VChatCore.openIMClientManager))
        val vm = ContactsViewModel(IMFriendRepository(), conversations, groups)
        vm.setSortOption(FriendSortOption.NAME)
        var names: List<String> = emptyList()
        val job = CoroutineScope(Dispatchers.Unconfined).launch {
            vm.contactItems.collect { items -> names = items.filterIsInstance<FriendItem>().map { it.friend.nickname } }
        }
        vm.reloadData(forceRefresh = true)
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            if (names.size == 2) return@repeat
            Thread.sleep(20)
        }
        job.cancel()
        assertEquals(listOf("Ann", "Bob"), names)
    }
}
