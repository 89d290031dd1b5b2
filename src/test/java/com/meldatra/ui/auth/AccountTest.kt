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
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountTest {

    @Test
    fun registerWithCodeAvatarNicknameAndPassword() = AuthApp().use { app ->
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
        // avatar: pick a picture from the gallery, the crop screen squares it, the app uploads it
        profile.ivAvatar.performClick()
        val sheet = app.screen<ChooseCameraPhotosBottomSheet>()
        sheet.requireView().findViewById<View>(ResourceIds.btn_choose_item_one)!!.performClick()
        val activity = shadowOf(app.controller.get())
        val picked = File(app.controller.get().cacheDir, "face.png")
        picked.outputStream().use { Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val cropIntent = activity.nextStartedActivityForResult.intent
        val crop = shadowOf(Robolectric.buildActivity(UCropActivity::class.java, cropIntent).setup().get())
        activity.receiveResult(cropIntent, crop.resultCode, crop.resultIntent)
        app.idle { CacheUtils.getString("headImage")?.startsWith("http") == true }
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
