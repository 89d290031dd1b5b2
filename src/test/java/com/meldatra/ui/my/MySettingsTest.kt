/*
 * Covers settings reached from My. Each test signs in a fresh account named Tess through onMyTab
 * and changes a setting by taps. The result is checked on BusinessAccounts' record for me, through
 * a toast, or in the UI after a server-side event. The batch-message test advances the main
 * looper's clock by hand to check its interval timing.
 */
package com.meldatra.ui.my

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.view.isVisible
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentMyBinding
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.contacts.ContactsFragment
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.row
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.jobs.tab
import com.meldatra.ui.my.common.SettingCommonFragment
import com.meldatra.ui.my.common.aboutme.SettingVersionFragment
import com.meldatra.ui.my.common.debuginfo.DebugInfoFragment
import com.meldatra.ui.my.common.debuginfo.batchmessage.BatchMessageFragment
import com.meldatra.ui.my.common.feedback.SettingFeedbackFragment
import com.meldatra.ui.my.notificationsetting.SettingNotificationFragment
import com.meldatra.ui.my.privacy.SettingMyPrivacyFragment
import com.yalantis.ucrop.UCropActivity
import java.io.File
import java.util.concurrent.TimeUnit
import localserver.BusinessAccounts
import localserver.ImServer
import localserver.addFriend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Settings reached from "My", changed by taps and saved on the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MySettingsTest {

    /**
     * Assigned in onMyTab; user() and the Jobs calls need it set first.
     */
    private lateinit var me: Jobs.Account

    /**
     * Reads the server record fresh on each call, so idle conditions see the saved change.
     */
    private fun user() = BusinessAccounts.users.getValue(me.id)

    private fun AuthApp.onMyTab(): FragmentMyBinding {
        me = Jobs.account("Tess")
        signInAs(me.phone)
        tab(ResourceIds.myFragment)
        return screen<MyFragment>().bindings!!
    }

    @Test
    fun friendVerificationIsSwitchedInPrivacy() = AuthApp().use { app ->
        app.tap(app.onMyTab().tvPrivacy)
        val b = app.screen<SettingMyPrivacyFragment>().bindings!!
        app.tap(b.includeVerFriend.materialSwitch)
        // The test expects the server to hold 0 for needFriendVerification after the tap.
        app.idle { user().needFriendVerification == 0 }
        // a request needs no approval now: Ann is a friend at once
        ImServer.addFriend(Jobs.account("Ann").id, me.id, "hi", null)
        app.controller.get().onBackPressedDispatcher.onBackPressed()
        // Back to My, then to Contacts, where Ann must appear with no approval step.
        app.tab(ResourceIds.contactsFragment)
        val contacts = app.screen<ContactsFragment>().bindings!!.recyclerView
        app.await { contacts.row("Ann") != null }
    }

    @Test
    fun doNotDisturbHidesTheOtherNotificationSwitches() = AuthApp().use { app ->
        app.tap(app.onMyTab().tvNotificationSettings)
        val b = app.screen<SettingNotificationFragment>().bindings!!
        // The new-message row is first seen visible, so its hiding below can only come from the
        // switch.
        app.idle { b.includeNewMessage.root.isVisible }
        app.tap(b.includeDisturbTheMessage.materialSwitch)
        // The server value is checked before the UI change.
        app.idle { user().globalRecvMsgOpt == 2 }
        app.idle { !b.includeNewMessage.root.isVisible }
    }

    @Test
    fun aboutUsChecksForUpdates() = AuthApp().use { app ->
        app.tap(app.onMyTab().tvGeneral)
        app.tap(app.screen<SettingCommonFragment>().bindings!!.tvAboutUs)
        val b = app.screen<SettingVersionFragment>().bindings!!
        // The logo must be laid out with a width, not merely marked visible.
        assertTrue(b.ivLogo.isShown && b.ivLogo.width > 0)
        app.tap(b.btCheck)
        app.idle { app.toast() == app.controller.get().getString(StringResources.version_new_tip) }
    }

    @Test
    fun feedbackIsSent() = AuthApp().use { app ->
        app.tap(app.onMyTab().tvGeneral)
        app.tap(app.screen<SettingCommonFragment>().bindings!!.tvFeedback)
        val b = app.screen<SettingFeedbackFragment>().bindings!!
        b.etFeedback.setText("The chat list could load faster")
        // a picture picked in the add-image box is cropped and shown there
        app.tap(b.layoutAddImage)
        val activity = shadowOf(app.controller.get())
        val picked = File(app.controller.get().cacheDir, "shot.png")
        picked.outputStream().use { Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        val cropIntent = activity.nextStartedActivityForResult.intent
        val crop = shadowOf(Robolectric.buildActivity(UCropActivity::class.java, cropIntent).setup().get())
        activity.receiveResult(cropIntent, crop.resultCode, crop.resultIntent)
        // The chosen picture must be shown in the box before sending.
        app.idle { b.ivChooseImage.isShown && b.ivChooseImage.drawable != null }
        app.tap(b.btSend)
        app.idle { app.toast() == app.controller.get().getString(StringResources.submit_success) }
    }

    @Test
    fun debugInfoIsSavedAsAPicture() = AuthApp().use { app ->
        app.tap(app.onMyTab().tvGeneral)
        app.tap(app.screen<SettingCommonFragment>().bindings!!.tvDebugInfo)
        app.tap(app.screen<DebugInfoFragment>().bindings!!.btnSave)
        // Only the start of the toast is compared, so any text after the saved message is
        // accepted.
        app.idle { app.toast()?.startsWith(app.controller.get().getString(StringResources.screenshot_full_page_saved)) == true }
    }

    @Test
    fun aBatchRunWaitsTheIntervalInSecondsBeforeItsRound() = AuthApp().use { app ->
        val ann = Jobs.account("Ann").id
        app.tap(app.onMyTab().tvGeneral)
        // Ann is made a friend and sends a message before the batch screen opens, so she is listed
        // among its targets.
        Jobs.friends(me.id, ann)
        Jobs.text(ann, "hello", to = me.id)
        app.screen<SettingCommonFragment>()
        // the entry is hidden in the general settings: the screen is reached by its route
        app.nav.navigate(ResourceIds.action_settingCommonFragment_to_batchMessageFragment)
        val b = app.screen<BatchMessageFragment>().bindings!!
        app.await { b.rvTargets.row("Ann") != null }
        app.tap(b.rvTargets.row("Ann")!!)
        b.etContent.setText("ping")
        // Interval 2 seconds, 1 iteration, 1 message per iteration.
        b.etInterval.setText("2")
        b.etIteration.setText("1")
        b.etMessagePerIteration.setText("1")
        app.tap(b.btnSend)
        val activity = app.controller.get()
        // one second into the two-second interval the round has not begun
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        app.idle()
        // After 1 of the 2 seconds the progress text must still be the one formatted with 0, 1, 0,
        // 0.
        assertEquals(activity.getString(StringResources.dev_batch_message_progress, 0, 1, 0, 0), b.tvProgress.text.toString())
        // Another 1.5 seconds brings the clock to 2.5 seconds, past the 2-second interval, so the
        // round runs and the done text formatted with 1, 0 is awaited.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS)
        app.idle { b.tvProgress.text.toString() == activity.getString(StringResources.dev_batch_message_done, 1, 0) }
    }
}
