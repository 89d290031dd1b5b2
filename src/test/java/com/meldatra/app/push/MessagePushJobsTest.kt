package com.meldatra.app.push

import android.content.Intent
import android.media.SoundPool
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.meldatra.core.core.VChatCore
import com.meldatra.core.entity.kotlin.LocalNotificationSettingUtils
import com.meldatra.core.entity.kotlin.SwitchState
import com.meldatra.core.event.LogoutReason
import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.utils.NotificationSoundManager
import com.meldatra.ui.auth.AuthApp
import com.meldatra.ui.auth.login.LoginFragment
import com.meldatra.ui.auth.start
import com.meldatra.ui.auth.startNext
import com.meldatra.ui.chat.room.BaseChatFragment
import com.meldatra.ui.jobs.Jobs
import com.meldatra.ui.jobs.await
import com.meldatra.ui.jobs.signInAs
import kotlinx.coroutines.runBlocking
import localserver.singleConversationID
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** Message pushes and alerts: a tapped push opens its chat; a new message with the app in front plays the alert. */
@RunWith(RobolectricTestRunner::class)
class MessagePushJobsTest {

    private val context = RuntimeEnvironment.getApplication()

    /** The status bar's tap on the push of a message in [conversationID]: the intent JPushReceiver starts. */
    private fun tapPush(conversationID: String): Intent {
        val message = NotificationMessage().apply { notificationId = 5; msgId = "p"; notificationExtras = """{"conversationID":"$conversationID","sessionType":1}""" }
        val tap = Intent(context, JPushService::class.java).setAction(JPushMessageReceiver.ACTION_NOTIFICATION_OPENED)
            .putExtra(JPushMessageReceiver.EXTRA_PAYLOAD, message)
        Robolectric.buildService(JPushService::class.java, tap).create().startCommand(0, 1)
        return shadowOf(context).nextStartedActivity
    }

    private fun AuthApp.awaitRoomWith(peer: String) {
        // the nav controller restarts the task with the link: the chat room on top of the chat list
        idle { shadowOf(context).peekNextStartedActivity() != null }
        startNext()
        assertEquals(peer.toLong(), screen<BaseChatFragment>().viewModel.roomSessionId)
    }

    @Test
    fun tappedPushOpensTheChatAndSigningOutThereReturnsToSignIn() {
        val mia = Jobs.account("Mia")
        val bob = Jobs.account("Bob").id
        Jobs.friends(mia.id, bob)
        Jobs.text(bob, "are you there?", to = mia.id)
        val conversation = singleConversationID(mia.id, bob)
        AuthApp().use { app ->
            app.signInAs(mia.phone)
            // the running activity gets the tap as a new intent
            app.controller.newIntent(tapPush(conversation))
            app.awaitRoomWith(bob)

            // cold: the tap starts the activity anew
            app.start(tapPush(conversation))
            app.awaitRoomWith(bob)

            // signing out with the room open: back to sign-in, no crash
            VChatCore.logout(LogoutReason.USER_LOGOUT)
            app.screen<LoginFragment>()
        }
    }

    @Test
    fun newMessageInFrontPlaysTheAlertUnlessTheChatIsMuted() {
        val mia = Jobs.account("Mia")
        val bob = Jobs.account("Bob").id
        val cara = Jobs.account("Cara").id
        Jobs.friends(mia.id, bob); Jobs.friends(mia.id, cara)
        Jobs.text(bob, "hi", to = mia.id); Jobs.text(cara, "hi", to = mia.id)
        // the core keeps the first test's application: this one's activities reach its foreground tracker too
        context.registerActivityLifecycleCallbacks(VChatCore.appStateObserver)
        // the device's alert settings as a new install has them (another test may have left do-not-disturb on)
        GlobalContext.get().get<LocalNotificationSettingUtils>().run {
            save(checkIsHave().apply { messageAllNotDisturb = SwitchState.OFF; deviceOpenSound = SwitchState.ON })
        }
        AuthApp().use { app ->
            app.signInAs(mia.phone)
            val conversations = GlobalContext.get().get<IConversationRepository>()
            app.await { conversations.getMessageSessionsState().value.size == 2 }
            val sounds = GlobalContext.get().get<NotificationSoundManager>()
            // ding.mp3 opens in the alert's sound pool; its decoder (native, absent here) reports it loaded
            sounds.initSoundPool(context)
            val pool = ReflectionHelpers.getField<SoundPool>(sounds, "soundPool")!!
            ReflectionHelpers.getField<SoundPool.OnLoadCompleteListener>(shadowOf(pool), "listener").onLoadComplete(pool, 0, 0)
            fun played() = ReflectionHelpers.getField<List<*>>(shadowOf(pool), "playedSounds").size

            Jobs.text(bob, "one", to = mia.id)
            app.await { played() == 1 }

            // Bob's chat muted: his message stays silent, Cara's that follows it plays
            runBlocking { conversations.updateIsNotDisturbByConvId(singleConversationID(mia.id, bob), 1) }
            app.await { conversations.getMessageSessionsState().value.any { it.conversationID == singleConversationID(mia.id, bob) && it.isNotDisturb() } }
            Jobs.text(bob, "two", to = mia.id)
            Jobs.text(cara, "three", to = mia.id)
            app.await { played() > 1 }
            app.idle()
            assertEquals(2, played())
        }
    }
}
