package com.meldatra.ui.news

import android.os.Looper
import com.meldatra.core.core.VChatCore
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.core.utils.CacheUtils
import com.meldatra.openim.data.AndroidConnectivityChecker
import com.meldatra.openim.repository.IMConversationHistoryRepository
import com.meldatra.openim.repository.IMConversationRepository
import com.meldatra.openim.repository.IMFriendRepository
import io.openim.android.sdk.models.Message
import io.openim.android.sdk.models.TextElem
import java.lang.reflect.Proxy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import localserver.ImServer
import localserver.send
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Conversation list: a message from another user shows as an unread conversation; "mark all read" clears it. */
@RunWith(RobolectricTestRunner::class)
class ConversationListTest {

    // IMGroupListRepository is not in the build yet: the list only reads its join-request counts.
    private val groups = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IGroupListRepository::class.java)) { _, m, _ ->
        if (m.name == "observeGroupApplicationCounts") MutableStateFlow(emptyMap<String, Int>()) else throw UnsupportedOperationException(m.name)
    } as IGroupListRepository

    private fun awaitState(vm: NewsViewModel, until: (NewsViewModel.NewsViewState) -> Boolean): NewsViewModel.NewsViewState {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            vm.viewState.value.takeIf(until)?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("state not reached: ${vm.viewState.value}")
    }

    @Test
    fun incomingMessageShowsUnreadAndMarkAllReadClearsIt() {
        val base = System.nanoTime() % 1_000_000_000L
        val me = "${base}3"; val bob = "${base}4"
        ImServer.registerUser(me, "Mia", ""); ImServer.registerUser(bob, "Bob", "")
        CacheUtils.putString("id", me)
        runBlocking { VChatCore.openIMClientManager.login(me, ImServer.issueToken(me)) }
        ImServer.send(bob, Message().apply {
            clientMsgID = "m$base"; createTime = System.currentTimeMillis(); contentType = 101; sendID = bob
            textElem = TextElem().apply { content = "hello Mia" }
        }, me, null)

        val conversations = IMConversationRepository(IMConversationHistoryRepository(VChatCore.openIMClientManager))
        conversations.initializeFlow() // as the app does once the IM login is done
        val vm = NewsViewModel(conversations, IMFriendRepository(), groups, AndroidConnectivityChecker(RuntimeEnvironment.getApplication()), Dispatchers.IO)
        vm.getAllChatSessionList(refresh = true)
        val item = awaitState(vm) { s -> s.items.any { it.userID == bob } }.items.first { it.userID == bob }
        assertEquals(1, item.unreadCount)
        assertEquals("Bob", item.name)

        vm.markAllSessionsRead()
        awaitState(vm) { s -> s.items.first { it.userID == bob }.unreadCount == 0 }
        // signed in behind the app's back: signed out again, or the next test's app starts as Mia
        runBlocking { VChatCore.openIMClientManager.logout(me) }
    }
}
