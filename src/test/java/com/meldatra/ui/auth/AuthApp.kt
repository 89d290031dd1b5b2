package com.meldatra.ui.auth

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.meldatra.app.MainActivity
import com.meldatra.app.R
import com.meldatra.ui.main.VChatMainFragment
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/** The app started from its launcher activity, and what the sign-in tests read off its main shell. */
class AuthApp : AutoCloseable {
    private val app = RuntimeEnvironment.getApplication()
    val controller: ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()

    private val host: NavHostFragment
        get() = (controller.get().supportFragmentManager.findFragmentById(R.id.fragment_container) as VChatMainFragment)
            .childFragmentManager.findFragmentById(R.id.vchat_nav_host_fragment) as NavHostFragment

    val nav: NavController get() = host.navController

    /** The screen on top of the nav host, after the main looper has run what is due. */
    inline fun <reified T : Fragment> screen(): T {
        idle()
        return nav.let { `host fragments`().last() } as T
    }

    fun `host fragments`(): List<Fragment> = host.childFragmentManager.fragments

    /** Runs the main looper until [done] holds (background work of the stand-ins finishes meanwhile). */
    fun idle(done: () -> Boolean = { true }) {
        repeat(200) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
        error("timed out waiting")
    }

    override fun close() = controller.close()

    companion object {
        /** The verification code the business stand-in logged for [phone]. */
        fun loggedCode(phone: String): String =
            ShadowLog.getLogs().last { "verification code for" in it.msg && " $phone " in it.msg }.msg.takeLast(6)
    }
}
