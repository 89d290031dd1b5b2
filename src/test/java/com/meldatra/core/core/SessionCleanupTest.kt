/*
 * Drives the core's session lifecycle against the app's real Koin container and the shared
 * VChatCore state. A logout must delete the OpenIM database file and the saved token. A login
 * whose stamp was taken while logged out must not claim the session. A changed client id must
 * purge the old organisation's files and token at startup, and the lifecycle tracker must follow
 * activity state. The tests share VChatCore fields and preferences, so each test sets the fields
 * it relies on before acting.
 */
package com.meldatra.core.core

import android.app.Activity
import com.meldatra.core.event.LogoutReason
import com.meldatra.core.preferences.PreferencesManager
import com.meldatra.openim.repository.signOut
import com.meldatra.ui.jobs.Jobs
import java.io.File
import kotlinx.coroutines.runBlocking
import localserver.ImServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The core's session jobs over the app's Koin container: logout teardown, org-change clean-up, foreground tracking. */
@RunWith(RobolectricTestRunner::class)
class SessionCleanupTest {

    /**
     * Resolved from the global Koin context on every call, so each use gets the preferences the
     * app registered.
     */
    private fun prefs(): PreferencesManager = GlobalContext.get().get()

    /**
     * Creates a small file under OpenIM's data directory, making any missing parent directories,
     * so the clean-up has something to delete.
     */
    private fun openImFile(name: String) = File(VChatCore.openImDataDir, name).apply { parentFile!!.mkdirs(); writeText("x") }

    @Test
    fun logoutTearsDownTheSession() {
        val db = openImFile("OpenIM_v3_1001.db")
        prefs().setString("openim_im_token", "tok")
        // Session fields are set under the same lock the core uses, so the logout sees user 1001
        // as logged in.
        synchronized(VChatCore.sessionLock) {
            VChatCore.currentUserID = "1001"
            VChatCore.isLoggedOut = false
        }
        VChatCore.logout(LogoutReason.USER_LOGOUT, notifyServer = false)
        // Logout finishes in the background, so the test polls every 50 ms for up to 10 seconds
        // until the database and the token are both gone, then asserts either way.
        val deadline = System.currentTimeMillis() + 10_000
        // the teardown clears the saved token a few steps after the database goes
        while ((db.exists() || prefs().getString("openim_im_token") != null) && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(VChatCore.isLoggedOut)
        assertFalse(db.exists())
        assertNull(prefs().getString("openim_im_token"))
        // After teardown, the configured client id is recorded as the last effective one.
        assertEquals(VChatCore.getConfig().clientId, prefs().getString("last_effective_client_id"))
    }

    @Test
    fun aLoginOvertakenByALogoutDoesNotTakeTheSessionOver() = runBlocking {
        val id = Jobs.account("Lena").id
        // The stamp is read in the same locked block that marks the session logged out, so
        // initializeUserServices receives a stamp from a logged-out session.
        val stamp = synchronized(VChatCore.sessionLock) {
            VChatCore.currentUserID = id
            VChatCore.isLoggedOut = true
            VChatCore.currentLoginStamp
        }
        VChatCore.loggedInUserId = 0L
        initializeUserServices(id, ImServer.issueToken(id), stamp)
        // loggedInUserId was reset to 0 beforehand, so staying 0 shows the late login did not take
        // the session.
        assertEquals(0L, VChatCore.loggedInUserId)
        signOut()
    }

    @Test
    fun orgChangeCleansTheOldOrganisation() = runBlocking {
        val db = openImFile("OpenIM_v3_2002.db-wal")
        val media = openImFile("0123456789abcdef0123456789abcdef.jpg")
        val kept = openImFile("notes.txt")
        prefs().setString("openim_chat_token", "tok")
        // "old-brand" differs from the configured client id, which is what makes cleanUpAtStartup
        // treat this as an organisation change.
        prefs().lastEffectiveClientId = "old-brand"
        VChatCore.cleanUpAtStartup()
        assertEquals(VChatCore.getConfig().clientId, prefs().lastEffectiveClientId)
        assertFalse(db.exists())
        assertFalse(media.exists())
        // The database and 32-hex-digit media files are expected to go, while notes.txt must
        // survive.
        assertTrue(kept.exists())
        assertNull(prefs().getString("openim_chat_token"))
    }

    @Test
    fun foregroundTrackingFollowsTheActivities() {
        // The core keeps the first test's application; this test's application gets the same tracker.
        val tracker = VChatCore.appStateObserver
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(tracker)
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        assertTrue(tracker.isInForeground)
        activity.pause().stop()
        // Idles the main looper for up to a second so any posted background transition runs before
        // the check.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS)
        assertFalse(tracker.isInForeground)
    }
}
