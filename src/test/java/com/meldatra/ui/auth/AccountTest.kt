package com.meldatra.ui.auth

import android.webkit.WebView
import androidx.core.view.isVisible
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.auth.AuthApp.Companion.account
import com.meldatra.ui.auth.AuthApp.Companion.loggedCode
import com.meldatra.ui.auth.AuthApp.Companion.newPhone
import com.meldatra.ui.auth.AuthApp.Companion.signIn
import com.meldatra.ui.auth.forgot.ForgotPasswordFragment
import com.meldatra.ui.auth.login.LoginFragment
import com.meldatra.ui.auth.privacy.WebViewFragment
import com.meldatra.ui.auth.register.RegisterFragment
import com.meldatra.ui.auth.register.RegisterUploadNicknameAndAvatarFragment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Register, reset a forgotten password and the legal pages, from the app's sign-in screen. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @Test
    fun registerWithCodeThenNicknameAndPassword() = AuthApp().use { app ->
        app.screen<LoginFragment>().bindings!!.tvRegister.performClick()
        val b = app.screen<RegisterFragment>().bindings!!
        val phone = newPhone()
        app.type(b.inviteCodeField.etInviteCode, "LOCAL")
        app.type(b.etPhone, phone)
        app.getCode(b.vivVerify)
        app.idle { loggedCode(phone) != null }
        app.type(b.vivVerify, loggedCode(phone)!!)
        b.lbvComplete.performClick()
        val profile = app.screen<RegisterUploadNicknameAndAvatarFragment>().bindings!!
        profile.etNickName.setText("Tess")
        app.type(profile.pivPwdStep2, "s3cret99")
        profile.lbvComplete.performClick()
        app.awaitMainShell()
        signIn(phone, "s3cret99")
        Unit
    }

    @Test
    fun resetAForgottenPassword() {
        val phone = account("old-pass1")
        AuthApp().use { app ->
            app.screen<LoginFragment>().bindings!!.tvForgetPwd.performClick()
            val b = app.screen<ForgotPasswordFragment>().bindings!!
            app.type(b.inviteCodeField.etInviteCode, "LOCAL")
            app.type(b.etPhone, phone)
            app.getCode(b.vivVerify)
            app.idle { loggedCode(phone, usedFor = 2) != null }
            app.type(b.vivVerify, loggedCode(phone, usedFor = 2)!!)
            b.lbvNext.performClick()
            app.idle { b.pivPwd.isVisible }
            app.type(b.pivPwd, "new-pass2")
            app.type(b.pivPwdAgain, "new-pass2")
            b.lbvComplete.performClick()
            app.screen<LoginFragment>()
        }
        signIn(phone, "new-pass2")
    }

    @Test
    fun legalPagesOpen() = AuthApp().use { app ->
        app.screen<LoginFragment>().bindings!!.tvRegister.performClick()
        app.screen<RegisterFragment>().bindings!!.tvPrivacy.performClick()
        val privacy = app.screen<WebViewFragment>()
        app.idle { shadowOf(privacy.requireView().findViewById<WebView>(ResourceIds.web_view)).lastLoadedUrl != null }
        assertTrue(shadowOf(privacy.requireView().findViewById<WebView>(ResourceIds.web_view)).lastLoadedUrl.endsWith("/legal/privacy-policy"))
        app.nav.popBackStack()
        app.screen<RegisterFragment>().bindings!!.tvUserAgree.performClick()
        val agreement = app.screen<WebViewFragment>()
        app.idle { shadowOf(agreement.requireView().findViewById<WebView>(ResourceIds.web_view)).lastLoadedUrl?.endsWith("/legal/user-agreement") == true }
    }
}
