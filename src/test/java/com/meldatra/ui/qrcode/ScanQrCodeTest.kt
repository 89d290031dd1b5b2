package com.meldatra.ui.qrcode

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import com.google.gson.JsonObject
import com.meldatra.core.core.VChatCore
import com.meldatra.core.utils.QrCodeGenerator
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.jobs.tab
import com.meldatra.ui.my.MyFragment
import com.meldatra.ui.my.personalInfo.myqrcode.MyQRCodeFragment
import com.meldatra.ui.user.AddFriendResultFragment
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** QR code: a picture of another user's personal code, scanned from My → My QR code → scan, opens their add-friend page. */
@RunWith(RobolectricTestRunner::class)
class ScanQrCodeTest {

    /** Starts signed out: ConversationListTest, run before it, leaves its IM session, which the app would take as signed in. */
    @Before
    fun signedOut() {
        if (VChatCore.isLogin()) AuthApp().close()
    }

    @Test
    fun scanningAPersonalCodeOpensItsUser() {
        val ann = Jobs.account("Ann")
        val content = runBlocking {
            Jobs.bridgeAs(ann).call("POST", "/qr/generate", mapOf("type" to "u"), JsonObject::class.java)
        }["qrContent"].asString
        val mia = Jobs.account("Mia")
        AuthApp().use { app ->
            val picture = File(app.controller.get().cacheDir, "code.png")
            picture.outputStream().use { QrCodeGenerator.generate(content).compress(Bitmap.CompressFormat.PNG, 100, it) }
            app.signInAs(mia.phone)
            app.tab(ResourceIds.myFragment)
            app.tap(app.screen<MyFragment>().bindings!!.ivQrCode)
            val myCode = app.screen<MyQRCodeFragment>().bindings!!
            app.tap(myCode.viewTitleBar.findViewById(ResourceIds.fl_title_right_two_container)!!)
            app.screen<ScanQRCodeFragment>()
            // the scanner reads the code from a picture the user picks
            val activity = shadowOf(app.controller.get())
            activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
            val friend = app.screen<AddFriendResultFragment>()
            app.idle { friend.bindings?.tvName?.text?.toString() == "Ann" }
            assertEquals(ann.id, friend.requireArguments().getLong("userId").toString())
        }
    }
}
