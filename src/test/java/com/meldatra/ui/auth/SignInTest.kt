package com.meldatra.ui.auth

import androidx.core.view.isVisible
import com.meldatra.app.AppKoin
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.auth.login.LoginFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Sign-in jobs, from the app's launcher activity against the business and IM stand-ins. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    @Before fun koin() = AppKoin.start()

    @After fun stopKoin() = AppKoin.stop()

    @Test
    fun appOpensOnSignIn() = AuthApp().use { app ->
        val login = app.screen<LoginFragment>()
        assertEquals(ResourceIds.loginFragment, app.nav.currentDestination?.id)
        assertTrue(login.bindings!!.lbvLogin.isVisible && login.bindings!!.pivPwd.isVisible)
    }
}
