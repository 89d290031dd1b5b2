package com.meldatra.ui.auth

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import com.meldatra.app.MainActivity
import com.meldatra.app.R
import com.meldatra.ui.main.VChatMainFragment
import org.robolectric.Robolectric
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.ImageView
import android.view.ViewGroup
import android.graphics.Rect
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.meldatra.core.preferences.PreferencesManager
import com.meldatra.openim.bridge.ChatPortalBridge
import com.meldatra.sdk.ResourceIds
import kotlinx.coroutines.runBlocking
import com.meldatra.core.core.VChatCore
import com.meldatra.core.event.LogoutReason
import com.meldatra.core.event.VChatEventListenerAdapter
import com.meldatra.core.event.VChatEventManager
import java.util.concurrent.atomic.AtomicBoolean
import androidx.core.view.isVisible
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

/** The app started from its launcher activity, and what the sign-in tests read off its main shell. */
class AuthApp : AutoCloseable {
    private val app = RuntimeEnvironment.getApplication()

    init {
        // a test asks for a new code for an account just registered with one
        System.setProperty("localserver.codeCooldownMs", "0")
    }

    /** A crash on the main thread (a coroutine's uncaught exception) fails the test at the next [idle]. */
    private var crash: Throwable? = null
    private val handler = Thread.getDefaultUncaughtExceptionHandler()

    init {
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crash = crash ?: e }
    }

    init {
        // a test that signed the IM session in directly may have left it in: the app starts signed out
        runBlocking { com.meldatra.openim.repository.signOut() }
    }
    init { com.meldatra.ui.jobs.network(true) }
    var controller: ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()

    private val host: NavHostFragment
        get() = (controller.get().supportFragmentManager.findFragmentById(R.id.fragment_container) as VChatMainFragment)
            .childFragmentManager.findFragmentById(R.id.vchat_nav_host_fragment) as NavHostFragment

    val nav: NavController get() = host.navController

    /** The screen on top of the nav host, once it is a [T]. */
    inline fun <reified T : Fragment> screen(): T {
        idle { top() is T }
        return top() as T
    }

    fun top(): Fragment? = host.childFragmentManager.fragments.lastOrNull()

    /** The main shell: the main graph's start screen with the bottom tabs. */
    fun awaitMainShell() {
        idle { nav.currentDestination?.id == ResourceIds.newsFragment }
        assertTrue(controller.get().findViewById<View>(R.id.bottom_navigation)!!.isVisible)
    }

    /** Runs the main looper until [done] holds (background work of the stand-ins finishes meanwhile). */
    fun idle(done: () -> Boolean = { true }) {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            crash?.let { throw AssertionError("the app crashed", it) }
            if (done()) return
            Thread.sleep(20)
        }
        error("timed out waiting; on screen: ${top()?.javaClass?.simpleName}, dialog: ${dialog()}, toast: ${toast()}")
    }

    override fun close() {
        // the core's session outlives the activity: the next test starts signed out
        if (VChatCore.isLogin()) {
            // until the whole logout has run (the host hears of it last): its clean-up commits the preferences on a
            // background thread, and a commit still waiting for its disk write when the test ends waits for good (the
            // end drops that queued write) while holding the preferences manager's lock, which stalls a later test
            val loggedOut = AtomicBoolean()
            val listener = object : VChatEventListenerAdapter() { override fun onLogout(reason: LogoutReason) = loggedOut.set(true) }
            VChatEventManager.registerListener(listener)
            VChatCore.logout(LogoutReason.USER_LOGOUT, notifyServer = false)
            idle { !VChatCore.isLogin() && loggedOut.get() }
            VChatEventManager.unregisterListener(listener)
        }
        // nor is its sign-out still running (it clears the IM client's business token, which the next test sets)
        idle { VChatCore.sdkLogoutJob?.isActive != true }
        Thread.setDefaultUncaughtExceptionHandler(handler)
        System.clearProperty("localserver.codeCooldownMs")
        controller.close()
        // what the closed screens left queued on the main looper runs now: a collector of the event hub (one
        // for the whole process) whose wake-up waits there leaves the hub only when it runs, and the queue is
        // dropped when the test ends, which would keep it subscribed for good and fill the hub's buffer
        ShadowLooper.idleMainLooper()
        // the file provider keeps the folders of the first test that shared a file (a static cache), and each test has its own
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    /**
     * Taps [view] as a user would: brought into view (a scroll view scrolls to it), it must be shown inside
     * the window with a size and show an image or a word; only then is it clicked.
     */
    fun tap(view: View) {
        runCatching {
            idle {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
                view.requestRectangleOnScreen(Rect(0, 0, view.width, view.height), true)
                val seen = Rect()
                view.isShown && view.width > 0 && view.height > 0 && view.getGlobalVisibleRect(seen) && !seen.isEmpty
            }
        }.onFailure { throw AssertionError("${name(view)} is not on screen (${view.width}x${view.height})", it) }
        assertTrue("${name(view)} shows no image or word", shows(view))
        assertTrue("${name(view)} is not enabled", view.isEnabled)
        view.performClick()
    }

    private fun shows(v: View): Boolean = when {
        v is TextView && (v.text.isNotBlank() || v.compoundDrawables.any { it != null }) -> true
        v is ImageView && v.drawable != null -> true
        v is ViewGroup -> (0 until v.childCount).any { v.getChildAt(it).isShown && shows(v.getChildAt(it)) }
        else -> v.background != null && v !is TextView
    }

    private fun name(v: View) = runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault(v.javaClass.simpleName)

    /** Types [text] into the input field inside [field] (a password, code or invite-code view). */
    fun type(field: View, text: String) {
        (field as? EditText ?: listOf(ResourceIds.et_pwd, ResourceIds.et_verify).firstNotNullOf { field.findViewById<EditText>(it) })
            .setText(text)
    }

    /** The text of the latest toast (the app's snackbar-style toast). */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(ResourceIds.tv_title)?.text?.toString()

    /** The message of the latest dialog on screen. */
    fun dialog(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /** Taps "get code" on a verification-code view and waits for the server's answer. */
    fun getCode(field: View) {
        val button = field.findViewById<View>(ResourceIds.tv_get_ver_code)!!
        tap(button)
        // the screen holds the server's answer (the code's token) once its countdown has started
        idle { button.isVisible && !button.isEnabled }
    }

    companion object {
        private val bridge by lazy { ChatPortalBridge(PreferencesManager(RuntimeEnvironment.getApplication()), Gson()) }

        /** A phone number no account has yet. */
        fun newPhone(): String = "1" + (System.nanoTime() % 10_000_000_000L).toString().padStart(10, '0')

        /** An account registered on the business stand-in through the app's bridge; returns its phone. */
        fun account(password: String, nickname: String = "Tess"): String = runBlocking {
            val phone = newPhone()
            bridge.callBase("POST", "/account/code/send", mapOf("areaCode" to "+86", "phoneNumber" to phone, "usedFor" to 1))
            val user = mapOf("areaCode" to "+86", "phoneNumber" to phone, "password" to password, "nickname" to nickname)
            bridge.call("POST", "/account/register", mapOf("user" to user, "verifyCode" to loggedCode(phone)!!), JsonObject::class.java)
            phone
        }

        /** Signs in on the business stand-in through the app's bridge; the account's user id. */
        fun signIn(phone: String, password: String): String = runBlocking {
            bridge.call("POST", "account/login", mapOf("areaCode" to "+86", "phoneNumber" to phone, "password" to password), JsonObject::class.java)
        }["userID"].asString

        /** The verification code the business stand-in logged for [phone]. */
        fun loggedCode(phone: String, usedFor: Int = 1): String? =
            ShadowLog.getLogs().lastOrNull { it.msg.startsWith("verification code for +86 $phone (usedFor=$usedFor)") }?.msg?.takeLast(6)
    }
}

/**
 * The launcher activity started anew with [intent], as Android starts it (a tapped push or a share while no
 * activity runs, or the task restart the navigation controller asks for); the activity before it is closed.
 */
fun AuthApp.start(intent: android.content.Intent) {
    controller.close()
    controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

/** Starts the next activity the app asked Android to start (see [start]). */
fun AuthApp.startNext() = start(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity!!)
