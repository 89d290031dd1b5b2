package com.meldatra.ui.contacts.addFriend

import android.os.Looper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.meldatra.core.core.VChatCore
import com.meldatra.core.preferences.PreferencesManager
import com.meldatra.core.utils.CacheUtils
import com.meldatra.openim.bridge.ChatPortalBridge
import com.meldatra.openim.bridge.OpenIMDeviceIdProvider
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.openim.repository.IMFriendRepository
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.user.FriendRequestFlowViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import localserver.ImServer
import localserver.friendRequestsReceived
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** Add friend: search a user by phone number, then send them a friend request with the search's authorization. */
@RunWith(RobolectricTestRunner::class)
class AddFriendTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferencesManager(app)
    private val bridge = ChatPortalBridge(prefs, Gson())

    private fun register(nickname: String, phone: String): JsonObject = runBlocking {
        bridge.callBase("POST", "/account/code/send", mapOf("areaCode" to "+65", "phoneNumber" to phone, "usedFor" to 1))
        val code = ShadowLog.getLogs().last { "+65 $phone" in it.msg }.msg.takeLast(6)
        val user = mapOf("areaCode" to "+65", "phoneNumber" to phone, "password" to "pw", "nickname" to nickname)
        bridge.call("POST", "/account/register", mapOf("user" to user, "verifyCode" to code), JsonObject::class.java)
    }

    private fun <T> await(read: () -> T?): T {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("not reached")
    }

    @Test
    fun searchByPhoneThenSendAFriendRequest() {
        val annPhone = (System.nanoTime() % 100_000_000L).toString().padStart(8, '3')
        val ann = register("Ann", annPhone)
        val me = register("Mia", (System.nanoTime() % 100_000_000L).toString().padStart(8, '4'))
        val myId = me["userID"].asString
        prefs.openImChatToken = me["chatToken"].asString
        CacheUtils.putString("id", myId)
        runBlocking { VChatCore.openIMClientManager.login(myId, me["imToken"].asString) }
        val repository = ChatServerRepository(VChatCore.openIMClientManager, bridge, OpenIMDeviceIdProvider(app))
        val friends = IMFriendRepository()

        val search = AddFriendViewModel(repository, friends, Dispatchers.IO)
        var event: SearchEvent? = null
        val job = CoroutineScope(Dispatchers.Unconfined).launch { event = search.searchResultEvent.first() }
        search.searchUser(annPhone)
        val found = await { event as? SearchEvent.Success }
        job.cancel()
        assertEquals(ann["userID"].asString, found.user.userID)
        assertFalse(found.isFriend)

        val flow = FriendRequestFlowViewModel(repository, friends, { found.session })
        val annId = found.user.userID.toLong()
        val id = flow.startResponse(annId, found.user.friendRequestToken, found.session)
        flow.submit(id, annId, "Hi Ann")
        await { flow.applyState.value as? DataResult.SuccessResult }
        assertEquals(listOf(myId), ImServer.friendRequestsReceived(ann["userID"].asString).map { it.fromUserID })
    }
}
