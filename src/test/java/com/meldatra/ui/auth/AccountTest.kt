/*
 * Walks the auth screens of the launched app through AuthApp, tapping and typing on real views,
 * while idle pumps the main looper until the awaited screen or state appears. Verification codes
 * are read from the log the business server writes. Each test that sets a password ends by signing
 * in through the bridge with it, which shows the server holds the new value.
 */
package com.meldatra.ui.auth

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebView
import com.meldatra.core.utils.CacheUtils
import com.meldatra.ui.common.ChooseCameraPhotosBottomSheet
import com.yalantis.ucrop.UCropActivity
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.net.URL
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
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.jobs.tab
import com.meldatra.ui.my.MyFragment
import com.meldatra.ui.my.safe.SettingSafeFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Register, reset a forgotten password, the legal pages and changing the password, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountTest {

    @Test
    fun registerWithCodeAvatarNicknameAndPassword() = AuthApp().use { app ->
        app.tap(app.screen<LoginFragment>().bindings!!.tvRegister)
        val b = app.screen<RegisterFragment>().bindings!!
        assertFalse(b.tvPhoneError.isShown)
        val phone = newPhone()
        app.type(b.etPhone, phone)
        app.getCode(b.vivVerify)
        // The code is logged only once the send request has been handled, so the test waits for it
        // before typing.
        app.idle { loggedCode(phone) != null }
        app.type(b.vivVerify, loggedCode(phone)!!)
        app.tap(b.lbvComplete)
        val profile = app.screen<RegisterUploadNicknameAndAvatarFragment>().bindings!!
        // avatar: pick a picture from the gallery, the crop screen squares it, the app uploads it
        app.tap(profile.ivAvatar)
        val sheet = app.screen<ChooseCameraPhotosBottomSheet>()
        app.tap(sheet.requireView().findViewById<View>(ResourceIds.btn_choose_item_one)!!)
        val activity = shadowOf(app.controller.get())
        val picked = File(app.controller.get().cacheDir, "face.png")
        picked.outputStream().use { Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Answers the gallery request the sheet started with a file URI that points to a small PNG
        // written to the cache.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // The app then starts the crop screen, and the next request for a result carries its
        // intent.
        val cropIntent = activity.nextStartedActivityForResult.intent
        // UCropActivity runs on that intent, and its result is fed back as the app's activity
        // result.
        val crop = shadowOf(Robolectric.buildActivity(UCropActivity::class.java, cropIntent).setup().get())
        activity.receiveResult(cropIntent, crop.resultCode, crop.resultIntent)
        // A cached headImage starting with http shows that the avatar upload has finished.
        app.idle { CacheUtils.getString("headImage")?.startsWith("http") == true }
        profile.etNickName.setText("Tess")
        app.type(profile.pivPwdStep2, "s3cret99")
        app.tap(profile.lbvComplete)
        app.awaitMainShell()
        signIn(phone, "s3cret99")
        // The use block must end in Unit so that the expression-bodied test function returns Unit,
        // as JUnit expects of a test method.
        Unit
    }

    @Test
    fun resetAForgottenPassword() {
        // The account is registered beforehand through the bridge, so only the reset runs in the
        // UI.
        val phone = account("old-pass1")
        AuthApp().use { app ->
            app.tap(app.screen<LoginFragment>().bindings!!.tvForgetPwd)
            val b = app.screen<ForgotPasswordFragment>().bindings!!
            // the entry code the sign-in screen showed
            app.type(b.inviteCodeField.etInviteCode, "666666")
            app.type(b.etPhone, phone)
            app.getCode(b.vivVerify)
            // usedFor = 2 selects the reset code rather than the registration code, which account
            // logged with usedFor = 1.
            app.idle { loggedCode(phone, usedFor = 2) != null }
            app.type(b.vivVerify, loggedCode(phone, usedFor = 2)!!)
            app.tap(b.lbvNext)
            // The password fields appear only once the code step has been accepted.
            app.idle { b.pivPwd.isVisible }
            app.type(b.pivPwd, "new-pass2")
            app.type(b.pivPwdAgain, "new-pass2")
            app.tap(b.lbvComplete)
            // Completing the reset returns to the sign-in screen.
            app.screen<LoginFragment>()
        }
        signIn(phone, "new-pass2")
    }

    @Test
    fun legalPagesOpen() = AuthApp().use { app ->
        app.tap(app.screen<LoginFragment>().bindings!!.tvRegister)
        app.tap(app.screen<RegisterFragment>().bindings!!.tvPrivacy)
        val privacy = app.screen<WebViewFragment>().requireView()
        val page = privacy.findViewById<WebView>(ResourceIds.web_view)!!
        app.idle { shadowOf(page).lastLoadedUrl != null }
        assertTrue(shadowOf(page).lastLoadedUrl.endsWith("/legal/privacy-policy"))
        // Robolectric's WebView renders nothing: what the stand-in answers the page's address is the page
        assertTrue(URL(shadowOf(page).lastLoadedUrl).readText().contains("<h1>Privacy Policy</h1>"))
        // the page fills the screen under the title bar (Robolectric's WebView takes no frame, so its measure tells)
        assertTrue(page.measuredHeight > privacy.height / 2)
        // Goes back from the privacy page to the register screen, then opens the agreement.
        app.tap(privacy.findViewById<View>(ResourceIds.cl_back)!!)
        app.tap(app.screen<RegisterFragment>().bindings!!.tvUserAgree)
        val agreement = app.screen<WebViewFragment>()
        val agreementPage = shadowOf(agreement.requireView().findViewById<WebView>(ResourceIds.web_view))
        // Waits for this page's own address rather than any loaded URL before reading it.
        app.idle { agreementPage.lastLoadedUrl?.endsWith("/legal/user-agreement") == true }
        assertTrue(URL(agreementPage.lastLoadedUrl).readText().contains("<h1>User Agreement</h1>"))
    }

    @Test
    fun changeThePasswordInSecuritySettings() {
        val phone = account(Jobs.PASSWORD)
        AuthApp().use { app ->
            app.signInAs(phone)
            app.tab(ResourceIds.myFragment)
            val my = app.screen<MyFragment>().bindings!!
            // The name arrives after sign-in, so waiting for it means the profile has loaded
            // before moving on.
            app.idle { my.tvName.text.isNotEmpty() }
            app.tap(my.tvSafe)
            val b = app.screen<SettingSafeFragment>().bindings!!
            app.idle { b.tvPhone.isShown }
            // Accounts are registered with area code +86, which the screen shows before the
            // number.
            assertEquals("+86 $phone", b.tvPhone.text.toString())
            app.type(b.pivOldPwd, Jobs.PASSWORD)
            app.type(b.pivNewPwd, "n3w-pass9")
            app.type(b.pivConfirmPwd, "n3w-pass9")
            app.tap(b.btSubmit)
            // A successful submit goes back to the My screen.
            app.screen<MyFragment>()
        }
        // Signing in with the new password through the bridge shows that the change reached the
        // server.
        signIn(phone, "n3w-pass9")
    }
}
