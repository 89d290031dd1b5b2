/*
 * Signs up and signs in against the business server through ChatPortalBridge. A verification code
 * is requested for a fresh phone number and read back from the log, then the account is
 * registered. Logins with the right password, a wrong one and an unknown number are checked by
 * user id or error code.
 */
package com.meldatra.openim.bridge

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.meldatra.core.preferences.PreferencesManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** Business server sign-in through the app's ChatPortalBridge: envelope data on success, error codes as ChatPortalException. */
@RunWith(RobolectricTestRunner::class)
class ChatPortalSignInTest {

    private val bridge = ChatPortalBridge(PreferencesManager(RuntimeEnvironment.getApplication()), Gson())

    private fun login(phone: String, password: String) = runBlocking {
        // Every login uses area code +65 and maps the response data to a JsonObject.
        bridge.call("POST", "account/login", mapOf("areaCode" to "+65", "phoneNumber" to phone, "password" to password), JsonObject::class.java)
    }

    private fun errCodeOf(block: () -> Unit): ChatPortalException {
        try { block() } catch (e: ChatPortalException) { return e }
        // fail never returns, but Kotlin cannot tell, so the throw satisfies the return type.
        fail("no ChatPortalException"); throw AssertionError()
    }

    @Test
    fun registeredUserSignsInWrongPasswordAndUnknownAccountFail() {
        // The number comes from the clock's low digits, padded with 1s when shorter than eight
        // characters, so each run registers a new phone.
        val phone = (System.nanoTime() % 100_000_000L).toString().padStart(8, '1')
        runBlocking {
            bridge.callBase("POST", "/account/code/send", mapOf("areaCode" to "+65", "phoneNumber" to phone, "usedFor" to 1))
        }
        // The verification code is the last six characters of the newest log line that mentions
        // this number.
        val code = ShadowLog.getLogs().last { "+65 $phone" in it.msg }.msg.takeLast(6)
        val user = mapOf("areaCode" to "+65", "phoneNumber" to phone, "password" to "s3cret!", "nickname" to "Tess")
        val registered = runBlocking {
            bridge.call("POST", "/account/register", mapOf("user" to user, "verifyCode" to code), JsonObject::class.java)
        }
        assertEquals(registered["userID"].asString, login(phone, "s3cret!")["userID"].asString)

        val wrong = errCodeOf { login(phone, "nope") }
        assertEquals(20001, wrong.errCode)
        // account routes never pass the server's text on
        assertEquals("", wrong.errMsg)
        // Prefixing 9 gives a nine-digit number that was never registered.
        assertEquals(20002, errCodeOf { login("9" + phone, "s3cret!") }.errCode)
    }
}
