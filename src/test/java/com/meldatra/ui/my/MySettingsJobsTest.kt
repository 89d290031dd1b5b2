package com.meldatra.ui.my

import com.google.gson.Gson
import com.meldatra.core.preferences.PreferencesManager
import com.meldatra.openim.bridge.ChatPortalBridge
import com.meldatra.openim.bridge.OpenIMDeviceIdProvider
import com.meldatra.openim.client.OpenIMClientManager
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.contacts.tag.TagViewModel
import com.meldatra.ui.my.safe.PasswordMode
import com.meldatra.ui.my.safe.SettingSafeViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/** "My" settings jobs through their view models (wired as the app's definitions wire them) against the stand-in servers. */
@RunWith(RobolectricTestRunner::class)
class MySettingsJobsTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferencesManager(app)
    private val im = OpenIMClientManager()
    private val server = ChatServerRepository(im, ChatPortalBridge(prefs, Gson()), OpenIMDeviceIdProvider(app))
    private lateinit var phone: String
    private lateinit var userID: String

    /** Registers a fresh account and signs it in the way the login screen does (tokens in preferences, IM login). */
    @Before
    fun signIn() = runBlocking {
        phone = (System.nanoTime() % 100_000_000L).toString().padStart(8, '2')
        server.sendCode("+65", phone, 1).first()
        val code = ShadowLog.getLogs().last { "+65 $phone" in it.msg }.msg.takeLast(6)
        val cert = server.register("+65", phone, code, "s3cret!", "Tess").first().data!!
        prefs.apply { openImUserId = cert.userID; openImImToken = cert.imToken; openImChatToken = cert.chatToken }
        im.login(cert.userID, cert.imToken)
        userID = cert.userID
    }

    private fun until(what: String, ok: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!ok()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            ShadowLooper.idleMainLooper(); Thread.sleep(20)
        }
    }

    @Test
    fun changePassword() {
        val vm = SettingSafeViewModel(server, Dispatchers.IO)
        assertEquals(PasswordMode.MODIFY, vm.passwordMode.value)
        vm.updatePassword("n3w!pass", "n3w!pass", "s3cret!")
        until("new password accepted") {
            runBlocking { server.login("+65", phone, password = "n3w!pass").first().isSuccess }
        }
        assertTrue(!runBlocking { server.login("+65", phone, password = "s3cret!").first().isSuccess })
    }

    @Test
    fun createAndListTags() {
        val vm = TagViewModel(server, Dispatchers.IO)
        vm.createTag(tagName = "Work")
        until("tag listed") {
            vm.loadTags()
            Thread.sleep(100)
            (vm.tagsState.value as? DataResult.SuccessResult)?.data.orEmpty().any { it.tagName == "Work" }
        }
    }
}
