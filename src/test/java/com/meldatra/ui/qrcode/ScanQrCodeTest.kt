package com.meldatra.ui.qrcode

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.meldatra.core.core.VChatCore
import com.meldatra.core.preferences.PreferencesManager
import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.openim.bridge.ChatPortalBridge
import com.meldatra.openim.bridge.OpenIMDeviceIdProvider
import com.meldatra.openim.repository.ChatServerRepository
import java.lang.reflect.Proxy
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** QR code: one user's personal code, scanned by another, resolves to that user (not yet a friend). */
@RunWith(RobolectricTestRunner::class)
class ScanQrCodeTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferencesManager(app)
    private val bridge = ChatPortalBridge(prefs, Gson())

    private fun register(nickname: String): JsonObject = runBlocking {
        val phone = (System.nanoTime() % 100_000_000L).toString().padStart(8, '2')
        bridge.callBase("POST", "/account/code/send", mapOf("areaCode" to "+65", "phoneNumber" to phone, "usedFor" to 1))
        val code = ShadowLog.getLogs().last { "+65 $phone" in it.msg }.msg.takeLast(6)
        val user = mapOf("areaCode" to "+65", "phoneNumber" to phone, "password" to "pw", "nickname" to nickname)
        bridge.call("POST", "/account/register", mapOf("user" to user, "verifyCode" to code), JsonObject::class.java)
    }

    @Test
    fun scanningAPersonalCodeResolvesItsUser() {
        val ann = register("Ann")
        val me = register("Mia")
        val repository = ChatServerRepository(VChatCore.openIMClientManager, bridge, OpenIMDeviceIdProvider(app))
        prefs.openImChatToken = ann["chatToken"].asString
        val url = runBlocking { repository.qrGenerate("u").first() }.data!!.qrContent

        prefs.openImChatToken = me["chatToken"].asString
        // Only a group code reaches the group repository, which is not in the build yet.
        val groups = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IGroupListRepository::class.java)) { _, m, _ ->
            throw UnsupportedOperationException(m.name)
        } as IGroupListRepository
        val vm = ScanQRCodeViewModel(repository, groups, Dispatchers.IO)
        val user = runBlocking {
            val resolved = async(start = CoroutineStart.UNDISPATCHED) { vm.qrUserResolvedEvent.first() }
            vm.checkMsg(url)
            resolved.await()
        }
        assertEquals(ann["userID"].asString, user.userID)
        assertEquals("Ann", user.nickname)
        assertFalse(user.isFriend)
    }
}
