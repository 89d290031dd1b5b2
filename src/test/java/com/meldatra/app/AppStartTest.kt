package com.meldatra.app

import com.meldatra.core.core.VChatCore
import com.meldatra.sdk.VChatSDK
import com.meldatra.ui.main.VChatMainFragment
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Before fun koin() = AppKoin.start()

    @After fun stopKoin() = AppKoin.stop()

    @Test
    fun launcherActivityShowsTheMainFragment() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is VChatApplication)
        assertTrue(VChatSDK.isInitialized && VChatCore.isInitialized())

        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().use { controller ->
            val fragment = controller.get().supportFragmentManager.findFragmentById(R.id.fragment_container)
            assertTrue(fragment is VChatMainFragment)
        }
    }
}
