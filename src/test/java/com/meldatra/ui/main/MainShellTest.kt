/*
 * Drives the app's shell under Robolectric. Each test opens an AuthApp and signs in through the
 * sign-in screen with onMyTab. It then taps through screens reached from My and checks where back
 * lands or how a settings row is laid out. The @Before hook ends any IM session left signed in, so
 * each test starts on the sign-in screen that onMyTab reads first.
 */
package com.meldatra.ui.main

import android.graphics.Rect
import android.view.View
import com.meldatra.core.core.VChatCore
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.auth.login.LoginFragment
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.tab
import com.meldatra.ui.my.MyFragment
import com.meldatra.ui.my.common.SettingCommonFragment
import com.meldatra.ui.my.notificationsetting.SettingNotificationFragment
import com.meldatra.ui.news.NewsFragment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's shell and shared widgets on the phone-sized screen: back (title bar and system), rows. */
@RunWith(RobolectricTestRunner::class)
class MainShellTest {

    /** Starts signed out: ConversationListTest leaves its IM session, which the app would take as signed in. */
    @Before
    fun signedOut() {
        // Closing a fresh AuthApp ends the session left by an earlier test; otherwise
        // screen<LoginFragment>() in onMyTab would not find the sign-in screen.
        if (VChatCore.isLogin()) AuthApp().close()
    }

    /** Signed in through the sign-in screen (its loading button tapped), on the My tab. */
    private fun AuthApp.onMyTab(): MyFragment {
        val b = screen<LoginFragment>().bindings!!
        // The phone field gets the account that AuthApp.account derives from Jobs.PASSWORD, so the
        // password typed next belongs to it.
        type(b.etPhone, AuthApp.account(Jobs.PASSWORD))
        type(b.pivPwd, Jobs.PASSWORD)
        tap(b.lbvLogin)
        awaitMainShell()
        // The tab switch waits until awaitMainShell has returned after sign-in.
        tab(ResourceIds.myFragment)
        return screen()
    }

    @Test
    fun titleBarBackReturnsToTheTab() {
        AuthApp().use { app ->
            app.tap(app.onMyTab().bindings!!.tvNotificationSettings)
            // cl_back is looked up inside the notification settings screen's own view; the test
            // passes only if MyFragment is on screen again afterwards.
            app.tap(app.screen<SettingNotificationFragment>().requireView().findViewById(ResourceIds.cl_back)!!)
            app.screen<MyFragment>()
        }
    }

    @Test
    fun systemBackGoesBackOneScreenAndLeavesTheAppOnlyFromTheStartTab() {
        AuthApp().use { app ->
            app.tap(app.onMyTab().bindings!!.tvNotificationSettings)
            app.screen<SettingNotificationFragment>()
            val activity = app.controller.get()
            // System back goes straight to the activity's dispatcher; from a pushed settings
            // screen it must pop one screen and keep the activity running.
            activity.onBackPressedDispatcher.onBackPressed()
            app.screen<MyFragment>()
            assertFalse(activity.isFinishing)
            // Switching to the news tab, the start tab, leaves nothing to pop, so the next back
            // must finish the activity.
            app.tab(ResourceIds.newsFragment)
            app.screen<NewsFragment>()
            activity.onBackPressedDispatcher.onBackPressed()
            // isFinishing is polled through idle rather than asserted at once.
            app.idle { activity.isFinishing }
        }
    }

    @Test
    fun settingsRowsShowLabelAndValueSideBySide() {
        AuthApp().use { app ->
            val my = app.onMyTab().bindings!!
            app.tap(my.tvGeneral)
            val cache = app.screen<SettingCommonFragment>().requireView().findViewById<View>(ResourceIds.cfb_clear_cache)!!
            // tv_value is measured only once it is shown; an unshown view gives no usable visible
            // rect.
            app.idle { cache.findViewById<View>(ResourceIds.tv_value)!!.isShown }
            sideBySide(cache.findViewById(ResourceIds.tv_title)!!, cache.findViewById(ResourceIds.tv_value)!!)
            app.controller.get().onBackPressedDispatcher.onBackPressed()
            app.tap(app.screen<MyFragment>().bindings!!.tvNotificationSettings)
            val row = app.screen<SettingNotificationFragment>().bindings!!.includeNewMessage
            sideBySide(row.textView, row.materialSwitch)
        }
    }

    /** [label] is shown to the left of [value], on the same line. */
    private fun sideBySide(label: View, value: View) {
        val a = Rect()
        val b = Rect()
        assertTrue(label.getGlobalVisibleRect(a) && value.getGlobalVisibleRect(b))
        // a.right <= b.left puts the label wholly left of the value, and the two top/bottom checks
        // require the rows to overlap vertically. For example, label 0..100 by 10..40 and value
        // 120..200 by 20..50 pass; a value whose top is 40 fails because 40 < 40 is false. Both
        // rects go into the failure message.
        assertTrue("$a / $b", a.right <= b.left && a.top < b.bottom && b.top < a.bottom)
    }
}
