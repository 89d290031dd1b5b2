package com.meldatra.ui.my

import androidx.core.view.isVisible
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentMyBinding
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.signInAs
import com.meldatra.ui.jobs.tab
import com.meldatra.ui.my.common.SettingCommonFragment
import com.meldatra.ui.my.common.aboutme.SettingVersionFragment
import com.meldatra.ui.my.common.debuginfo.DebugInfoFragment
import com.meldatra.ui.my.common.feedback.SettingFeedbackFragment
import com.meldatra.ui.my.notificationsetting.SettingNotificationFragment
import com.meldatra.ui.my.privacy.SettingMyPrivacyFragment
import localserver.BusinessAccounts
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Settings reached from "My", changed by taps and saved on the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class MySettingsTest {

    private lateinit var me: Jobs.Account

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
        app.idle { user().needFriendVerification == 0 }
    }

    @Test
    fun doNotDisturbHidesTheOtherNotificationSwitches() = AuthApp().use { app ->
        app.tap(app.onMyTab().tvNotificationSettings)
        val b = app.screen<SettingNotificationFragment>().bindings!!
        app.idle { b.includeNewMessage.root.isVisible }
        app.tap(b.includeDisturbTheMessage.materialSwitch)
        app.idle { user().globalRecvMsgOpt == 2 }
        app.idle { !b.includeNewMessage.root.isVisible }
    }

    @Test
    fun aboutUsChecksForUpdates() = AuthApp().use { app ->
        app.tap(app.onMyTab().tvGeneral)
        app.tap(app.screen<SettingCommonFragment>().bindings!!.tvAboutUs)
        val b = app.screen<SettingVersionFragment>().bindings!!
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
        app.tap(b.btSend)
        app.idle { app.toast() == app.controller.get().getString(StringResources.submit_success) }
        assertFalse(b.layoutAddImage.width == 0)
    }

    @Test
    fun debugInfoIsSavedAsAPicture() = AuthApp().use { app ->
        app.tap(app.onMyTab().tvGeneral)
        app.tap(app.screen<SettingCommonFragment>().bindings!!.tvDebugInfo)
        app.tap(app.screen<DebugInfoFragment>().bindings!!.btnSave)
        app.idle { app.toast()?.startsWith(app.controller.get().getString(StringResources.screenshot_full_page_saved)) == true }
    }
}
