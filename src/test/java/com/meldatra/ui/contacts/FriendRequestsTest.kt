package com.meldatra.ui.contacts

import android.os.Looper
import com.meldatra.core.core.VChatCore
import com.meldatra.core.entity.kotlin.RequestFriendApplication
import com.meldatra.core.utils.CacheUtils
import com.meldatra.openim.repository.IMConversationHistoryRepository
import com.meldatra.openim.repository.IMConversationRepository
import com.meldatra.openim.repository.IMFriendApplicationRepository
import com.meldatra.openim.repository.IMFriendRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import localserver.ImServer
import localserver.addFriend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** New-friend requests: a request another user sends shows in the list, and accepting it makes them a friend. */
@RunWith(RobolectricTestRunner::class)
class FriendRequestsTest {

    @After
    fun signOut() = runBlocking { VChatCore.openIMClientManager.logout(VChatCore.openIMClientManager.currentUserID) }

    @Test
    fun incomingRequestIsListedAndAcceptingMakesAFriend() {
        val base = System.nanoTime() % 1_000_000_000L
        val me = "${base}1"; val ann = "${base}2"
        ImServer.registerUser(me, "Mia", ""); ImServer.registerUser(ann, "Ann", "")
        CacheUtils.putString("id", me)
        runBlocking { VChatCore.openIMClientManager.login(me, ImServer.issueToken(me)) }
        ImServer.addFriend(ann, me, "hi", null)

        val friends = IMFriendRepository()
        val conversations = IMConversationRepository(IMConversationHistoryRepository(VChatCore.openIMClientManager))
        val vm = FriendViewModel(friends, IMFriendApplicationRepository(), conversations, Dispatchers.IO)
        var state: FriendViewModel.UiState? = null
        val job = CoroutineScope(Dispatchers.Unconfined).launch { vm.friendApplicationUiState.collect { state = it } }
        var request: com.meldatra.core.entity.kotlin.FriendApplication? = null
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idle()
            request = (state as? FriendViewModel.UiState.SuccessState)?.sections
                ?.filterIsInstance<FriendViewModel.ListItem.AppItem>()?.firstOrNull()?.app
            if (request != null) break
            Thread.sleep(20)
        }
        assertEquals(ann.toLong(), request!!.userID)
        assertEquals(0, request.status)

        runBlocking { vm.accept(RequestFriendApplication(request.serverId)) }
        val list = runBlocking { friends.getFriendList(me.toLong(), true).first { it.isNotEmpty() } }
        assertTrue(list.any { it.userID == ann })
        job.cancel()
    }
}
