package com.meldatra.app.push

import android.content.Intent
import android.net.Uri
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver
import com.meldatra.app.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push routing: a tapped notification comes back through the app's JPushService to JPushReceiver, which opens the chat. */
@RunWith(RobolectricTestRunner::class)
class JPushRoutingTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun tap(extras: String): Intent {
        val message = NotificationMessage().apply { notificationId = 3; msgId = "m"; notificationExtras = extras }
        val intent = Intent(app, JPushService::class.java)
            .setAction(JPushMessageReceiver.ACTION_NOTIFICATION_OPENED)
            .putExtra(JPushMessageReceiver.EXTRA_PAYLOAD, message)
        Robolectric.buildService(JPushService::class.java, intent).create().startCommand(0, 1)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)
        return started
    }

    @Test
    fun groupChatPushOpensTheChatDeepLink() {
        val started = tap("""{"conversationID":"sg_12","sessionType":3,"groupID":"12"}""")
        assertEquals(Uri.parse("vchat://chat?group_id=12"), started.data)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP, started.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
    }

    @Test
    fun unresolvableOrForeignPayloadOpensHome() {
        assertEquals(Uri.parse("vchat://chat?group_id=77"), tap("""{"conversationID":"g_77","sessionType":2}""").data)
        assertNull(tap("""{"conversationID":"x_1","sessionType":2}""").data)
        assertNull(tap("not json").data)
        assertNull(tap("""{"Type":"TextMessage","Body":"{}"}""").data)
    }
}
