package com.meldatra.ui.my

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meldatra.app.AppKoin
import com.meldatra.app.R
import com.meldatra.core.preferences.PreferencesManager
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.auth.login.LoginFragment
import com.meldatra.ui.my.common.SettingCommonFragment
import com.meldatra.ui.my.personalInfo.PersonalInfoFragment
import com.meldatra.ui.my.personalInfo.nickname.NickNameFragment
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Jobs of the "My" tab, from the app's start: signed in through the sign-in screen, then through the tab's screens. */
@RunWith(RobolectricTestRunner::class)
class MyScreensTest {

    private val context = RuntimeEnvironment.getApplication()

    @Before fun koin() = AppKoin.start()

    @After fun stopKoin() = AppKoin.stop()

    private fun AuthApp.onMyTab(): MyFragment {
        val phone = AuthApp.account("s3cret!")
        val b = screen<LoginFragment>().bindings!!
        type(b.inviteCodeField.etInviteCode, "LOCAL")
        type(b.etPhone, phone)
        type(b.pivPwd, "s3cret!")
        b.lbvLogin.performClick()
        awaitMainShell()
        controller.get().findViewById<BottomNavigationView>(R.id.bottom_navigation)!!.selectedItemId = ResourceIds.myFragment
        return screen()
    }

    @Test
    fun changedNicknameIsSavedOnTheServer() = AuthApp().use { app ->
        app.onMyTab().bindings!!.ivEdit.performClick()
        app.screen<PersonalInfoFragment>().bindings!!.tvNickName.performClick()
        val b = app.screen<NickNameFragment>().bindings!!
        b.etNickName.setText("Nova")
        b.btSubmit.performClick()
        val server = GlobalContext.get().get<ChatServerRepository>()
        val me = PreferencesManager(context).openImUserId
        app.idle { runBlocking { server.findUserFullSuspend(me).data?.users?.firstOrNull()?.nickname } == "Nova" }
    }

    @Test
    fun clearCacheEmptiesTheCacheDirs() = AuthApp().use { app ->
        app.onMyTab().bindings!!.tvGeneral.performClick()
        val setting = app.screen<SettingCommonFragment>()
        val junk = File(context.cacheDir, "junk.bin").apply { writeBytes(ByteArray(4096)) }
        setting.bindings!!.cfbClearCache.performClick()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(ResourceIds.tvConfirm)!!.performClick()
        app.idle { app.toast() == context.getString(StringResources.clear_success) }
        assertEquals(false, junk.exists())
    }
}
