/*
 * Drives the sign-in screen of a freshly started AuthApp under Robolectric. The tests open on
 * sign-in, sign in by password and by verification code, show the error messages, and return to
 * sign-in after a logout or after a sign-in on another device. Each test creates its account first
 * through account, whose returned phone then drives the screen. Each test runs inside
 * AuthApp().use, so the app is closed even when an assertion throws. The private helpers keep one
 * order: fill the phone, then the secret, then tap sign-in and wait for the main shell.
 */
package com.meldatra.ui.auth

import androidx.core.view.isVisible
import com.meldatra.core.core.VChatCore
import com.meldatra.core.event.LogoutReason
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.ui.auth.AuthApp.Companion.account
import com.meldatra.ui.auth.AuthApp.Companion.loggedCode
import com.meldatra.ui.auth.AuthApp.Companion.signIn
import com.meldatra.ui.auth.login.LoginFragment
import localserver.ImServer
import localserver.ImSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Sign-in jobs, from the app's launcher activity against the business and IM stand-ins. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    /**
     * The application under the Robolectric runner; used only to resolve the expected message
     * strings.
     */
    private val context = RuntimeEnvironment.getApplication()

    /** Fills the phone on the sign-in screen of a started app (its entry code as the screen offers it). */
    private fun AuthApp.signInScreen(phone: String) = screen<LoginFragment>().bindings!!.also {
        type(it.etPhone, phone)
    }

    /**
     * Used by the tests that need a signed-in app; it returns only after awaitMainShell, so later
     * steps act on the main shell.
     */
    private fun AuthApp.signInWithPassword(phone: String, password: String) {
        val b = signInScreen(phone)
        type(b.pivPwd, password)
        tap(b.lbvLogin)
        awaitMainShell()
    }

    @Test
    fun appOpensOnSignIn() = AuthApp().use { app ->
        val login = app.screen<LoginFragment>()
        // The navigation graph's current destination must be the login fragment, not just a login
        // view found somewhere.
        assertEquals(ResourceIds.loginFragment, app.nav.currentDestination?.id)
        assertTrue(login.bindings!!.lbvLogin.isVisible && login.bindings!!.pivPwd.isVisible)
        // the country list's rows ("<name> +<area code>") tell the stand-in's six countries apart
        val countries = login.bindings!!.spCountry.adapter
        // Each row is cut before " +", so "Name +12" counts as "Name"; the set must hold six
        // distinct names, which also fails if two rows share a name.
        assertEquals(6, (0 until countries.count).map { countries.getItem(it).toString().substringBefore(" +") }.toSet().size)
    }

    @Test
    fun entryCodePhoneAndPasswordReachTheMainShell() {
        // account returns the phone that the sign-in screen takes, with the password it was
        // created with.
        val phone = account("s3cret!")
        AuthApp().use { it.signInWithPassword(phone, "s3cret!") }
    }

    @Test
    fun phoneAndVerificationCodeReachTheMainShell() {
        val phone = account("s3cret!")
        AuthApp().use { app ->
            val b = app.signInScreen(phone)
            // Switches the screen to code entry; the wait below holds until the code field is
            // shown.
            app.tap(b.tvVerifyLogin)
            app.idle { b.vivVerify.isVisible }
            app.getCode(b.vivVerify)
            // The code is read back from the server's log for this phone and usedFor 3, so the
            // test waits until it has been logged before typing it.
            app.idle { loggedCode(phone, usedFor = 3) != null }
            app.type(b.vivVerify, loggedCode(phone, usedFor = 3)!!)
            app.tap(b.lbvLogin)
            app.awaitMainShell()
        }
    }

    @Test
    fun wrongPasswordEmptyFieldAndWrongCodeShowTheirMessages() {
        val phone = account("s3cret!")
        AuthApp().use { app ->
            val b = app.signInScreen(phone)
            // No password typed yet, so tapping sign-in gives the input_pwd toast instead of a
            // request.
            app.tap(b.lbvLogin)
            app.idle()
            assertEquals(context.getString(StringResources.input_pwd), app.toast())

            app.type(b.pivPwd, "wrong")
            app.tap(b.lbvLogin)
            app.idle { app.dialog() != null }
            assertEquals(context.getString(StringResources.error_invalid_credentials), app.dialog())
            // button1 is the dialog's positive button; the dialog is closed before the code step
            // so it cannot be mistaken for the next message.
            app.tap(ShadowDialog.getLatestDialog().findViewById<android.view.View>(android.R.id.button1)!!)

            app.tap(b.tvVerifyLogin)
            app.getCode(b.vivVerify)
            app.idle { loggedCode(phone, usedFor = 3) != null }
            // The typed code always differs from the logged one: if the server logged "000000" the
            // test types "111111", otherwise "000000".
            app.type(b.vivVerify, if (loggedCode(phone, usedFor = 3) == "000000") "111111" else "000000")
            app.tap(b.lbvLogin)
            app.idle { app.dialog() == context.getString(StringResources.error_verify_code_mismatch) }
        }
    }

    @Test
    fun logoutReturnsToSignIn() {
        val phone = account("s3cret!")
        AuthApp().use { app ->
            app.signInWithPassword(phone, "s3cret!")
            // Logs out through the core directly rather than through the UI; the test then expects
            // the sign-in screen back.
            VChatCore.logout(LogoutReason.USER_LOGOUT)
            app.screen<LoginFragment>()
        }
    }

    @Test
    fun signInElsewhereShowsAnotherDeviceThenTheHint() {
        val phone = account("s3cret!")
        AuthApp().use { app ->
            app.signInWithPassword(phone, "s3cret!")
            // The other device signs in only after the app's IM client reports logged in.
            app.idle { VChatCore.openIMClientManager.isLoggedIn }
            // the same account signs in on another device
            val id = signIn(phone, "s3cret!")
            ImServer.login(ImSession(), id, ImServer.issueToken(id))
            app.idle { app.toast() == context.getString(StringResources.logged_in_on_another_device) }
            // The hint screen's retry button must lead back to sign-in.
            app.tap(app.screen<TokenExpiredHintFragment>().bindings!!.btnRetry)
            app.screen<LoginFragment>()
        }
    }
}
