/*
 * Builds the call notifications: an incoming-call notification in two wiring variants and an
 * ongoing-call notification with or without an elapsed-time chronometer, and also posts and
 * cancels them by ID. Each builder wraps intents from the caller in PendingIntents with fixed
 * request codes, names the caller from config.targetName, and attaches a CallStyle. Construction
 * deletes and recreates the channel that every builder posts to, so each new instance repeats that
 * work. Callers pick the notification ID, and can reuse it to swap an incoming notification for an
 * ongoing one.
 */
package com.meldatra.ui.call.manager

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import com.meldatra.core.call.domain.model.CallConfig
import com.meldatra.sdk.DrawableResourceIds
import timber.log.Timber

/**
 * Helper to build call-related system notifications
 */
class CallNotificationHelper(
    private val context: Context
) {
    /**
     * Must stay above the init block. Kotlin runs property initializers and init blocks in source
     * order, so if this moved below it, createNotificationChannel() would find the manager
     * uninitialized.
     */
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    
    companion object {
        /**
         * An app cannot change a channel's importance or sound once the channel exists, so new
         * settings need a different ID. createNotificationChannel() removes the earlier ID.
         */
        const val CHANNEL_ID = "vchat_call_channel_v2"
        private const val CHANNEL_NAME = "Call"
        
        /**
         * The builders pass these strings to serviceIntent. CallNotificationActionReceiver matches
         * the same decline string literally.
         */
        private const val ACTION_ACCEPT = "com.meldatra.call.ACTION_ACCEPT"
        private const val ACTION_DECLINE = "com.meldatra.call.ACTION_DECLINE"
        private const val ACTION_END = "com.meldatra.call.ACTION_END"
        
        /**
         * Distinct codes keep the accept, decline, end and content PendingIntents apart. Reusing a
         * code with an intent that filter-equals an existing one returns that existing
         * PendingIntent instead of a new one.
         */
        private const val REQUEST_CODE_CONTENT = 100
        private const val REQUEST_CODE_ACCEPT = 101
        private const val REQUEST_CODE_DECLINE = 102
        private const val REQUEST_CODE_END = 103
        
        /**
         * FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent, so a rebuilt
         * notification carries the newest intent data. A mutability flag is required from API 31
         * on.
         */
        private const val PENDING_INTENT_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    }
    
    init {
        createNotificationChannel()
    }
    
    /**
     * Build incoming call notification whose accept/decline actions go to the service
     */
    fun buildIncomingCallNotification(
        config: CallConfig,
        serviceIntent: (String) -> Intent,
        activityIntent: Intent
    ): Notification {
        // Caller shown by the call style
        val caller = Person.Builder().setName(config.targetName).setImportant(true).build()
        
        // serviceIntent is called once per action. The caller picks the target service and extras;
        // only the action string comes from this class.
        val acceptPendingIntent = PendingIntent.getService(
            context,
            REQUEST_CODE_ACCEPT,
            serviceIntent(ACTION_ACCEPT),
            PENDING_INTENT_FLAGS
        )
        val declinePendingIntent = PendingIntent.getService(
            context,
            REQUEST_CODE_DECLINE,
            serviceIntent(ACTION_DECLINE),
            PENDING_INTENT_FLAGS
        )
        // Used both as the tap target and as the full-screen intent, which can launch the activity
        // directly over the lock screen for an incoming call.
        val contentIntent = PendingIntent.getActivity(
            context,
            REQUEST_CODE_CONTENT,
            activityIntent,
            PENDING_INTENT_FLAGS
        )
        
        // Content intent doubles as the full-screen intent; incoming call style with decline/accept
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(DrawableResourceIds.ic_notification)
            .setContentIntent(contentIntent)
            .setAutoCancel(false)
            .setOngoing(true)
            .setPriority(2)
            .setCategory("call")
            .setFullScreenIntent(contentIntent, true)
            .setVibrate(longArrayOf(0, 500, 200, 500))
            .setStyle(NotificationCompat.CallStyle.forIncomingCall(caller, declinePendingIntent, acceptPendingIntent))
            .build()
    }
    
    /**
     * Build incoming call notification that answers through an activity
     * and declines through a broadcast
     */
    fun buildIncomingCallNotificationWithBroadcastDecline(
        config: CallConfig,
        answerActivityIntent: Intent,
        fsiActivityIntent: Intent,
        declineBroadcastIntent: Intent
    ): Notification {
        // Differs from the method above only in wiring: answering opens an activity, declining
        // sends a broadcast, and the tap and full-screen intents share fsiActivityIntent.
        val caller = Person.Builder().setName(config.targetName).setImportant(true).build()
        
        val answerPendingIntent = PendingIntent.getActivity(
            context,
            REQUEST_CODE_ACCEPT,
            answerActivityIntent,
            PENDING_INTENT_FLAGS
        )
        // CallNotificationActionReceiver ignores any action other than the decline string, so an
        // intent aimed at it must carry that action.
        val declinePendingIntent = PendingIntent.getBroadcast(
            context,
            REQUEST_CODE_DECLINE,
            declineBroadcastIntent,
            PENDING_INTENT_FLAGS
        )
        // Request code 100 is also used for the content intents of the other builders. With
        // FLAG_UPDATE_CURRENT, a matching activity intent updates that one PendingIntent instead
        // of creating a second.
        val fullScreenPendingIntent = PendingIntent.getActivity(
            context,
            REQUEST_CODE_CONTENT,
            fsiActivityIntent,
            PENDING_INTENT_FLAGS
        )
        
        // Priority 2 is PRIORITY_MAX and "call" equals Notification.CATEGORY_CALL. Below API 26
        // these decide heads-up display; from API 26 the channel's IMPORTANCE_HIGH decides it.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(DrawableResourceIds.ic_notification)
            .setContentIntent(fullScreenPendingIntent)
            .setAutoCancel(false)
            .setOngoing(true)
            .setPriority(2)
            .setCategory("call")
            .setFullScreenIntent(fullScreenPendingIntent, true)
            .setStyle(NotificationCompat.CallStyle.forIncomingCall(caller, declinePendingIntent, answerPendingIntent))
            .build()
    }
    
    /**
     * Create notification channel for Android 8.0+
     * Deletes the old channel so that the current channel settings are applied
     */
    private fun createNotificationChannel() {
        // Channels exist only from API 26. On older versions, the priority and vibration set on
        // each builder apply instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Deleting the earlier ID runs on every construction, whether or not that channel
            // still exists.
            notificationManager.deleteNotificationChannel("vchat_call_channel")
            
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "\u986f\u793a\u8a9e\u97f3\u901a\u8a71\u72c0\u614b\u548c\u63a7\u5236"
                setShowBadge(false)
                // Shows the full call notification on the lock screen instead of a redacted
                // version.
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                // Together with the next line, this makes the channel silent. From API 26,
                // notifications on it neither ring nor vibrate, even where a builder sets a
                // vibration pattern.
                setSound(null, null)
                enableVibration(false)
                enableLights(true)
                setBypassDnd(true)
            }
            
            // If a channel with this ID already exists, settings the user changed are kept; only
            // the name and description can be updated.
            notificationManager.createNotificationChannel(channel)
            Timber.d("Notification channel created: $CHANNEL_ID")
        }
    }
    
    /**
     * Build ongoing call notification with chronometer
     * Shows elapsed time since callStartTime
     */
    fun buildOngoingCallNotificationWithTimer(
        config: CallConfig,
        callStartTime: Long,
        serviceIntent: (String) -> Intent,
        activityIntent: Intent
    ): Notification {
        // The builder below calls setWhen(callStartTime) with a chronometer, so callStartTime must
        // be wall-clock epoch milliseconds. For example, a start 90 s earlier shows 01:30 and
        // counts up from there.
        val caller = Person.Builder().setName(config.targetName).setImportant(true).build()
        
        // Intent to end call (from service)
        val endCallPendingIntent = PendingIntent.getService(
            context,
            REQUEST_CODE_END,
            serviceIntent(ACTION_END),
            PENDING_INTENT_FLAGS
        )
        
        // Intent to open app (return to call screen)
        val contentIntent = PendingIntent.getActivity(
            context,
            REQUEST_CODE_CONTENT,
            activityIntent,
            PENDING_INTENT_FLAGS
        )
        
        // Low priority, timestamp set to callStartTime, ongoing call style with hang-up action
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(DrawableResourceIds.ic_notification)
            .setContentIntent(contentIntent)
            .setAutoCancel(false)
            .setOngoing(true)
            .setPriority(-1)
            .setCategory("call")
            .setSilent(true)
            .setWhen(callStartTime)
            .setShowWhen(true)
            .setUsesChronometer(true)
            .setStyle(NotificationCompat.CallStyle.forOngoingCall(caller, endCallPendingIntent))
            .build()
    }
    
    /**
     * Build ongoing call notification (simple version without chronometer)
     */
    fun buildOngoingCallNotification(
        config: CallConfig,
        serviceIntent: (String) -> Intent,
        activityIntent: Intent
    ): Notification {
        // Unlike the timer variant, no start time or chronometer is set.
        val caller = Person.Builder().setName(config.targetName).setImportant(true).build()
        
        // Intent to end call (from service)
        val endCallPendingIntent = PendingIntent.getService(
            context,
            REQUEST_CODE_END,
            serviceIntent(ACTION_END),
            PENDING_INTENT_FLAGS
        )
        
        // Intent to open app (return to call screen)
        val contentIntent = PendingIntent.getActivity(
            context,
            REQUEST_CODE_CONTENT,
            activityIntent,
            PENDING_INTENT_FLAGS
        )
        
        // Priority -1 is PRIORITY_LOW, and setSilent suppresses sound and vibration, so reposting
        // under the same ID to refresh the notification does not alert the user.
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(DrawableResourceIds.ic_notification)
            .setContentIntent(contentIntent)
            .setAutoCancel(false)
            .setOngoing(true)
            .setPriority(-1)
            .setCategory("call")
            .setSilent(true)
            .setStyle(NotificationCompat.CallStyle.forOngoingCall(caller, endCallPendingIntent))
            .build()
    }
    
    /**
     * Cancel a notification by ID
     */
    fun cancelNotification(notificationId: Int) {
        // Cancelling an ID that is not showing has no effect.
        notificationManager.cancel(notificationId)
        Timber.d("Notification cancelled: $notificationId")
    }
    
    /**
     * Post a notification under the given ID
     */
    fun showNotification(notificationId: Int, notification: Notification) {
        // Posting under an ID that is already showing replaces that notification. For example,
        // posting an ongoing notification with the incoming call's ID swaps one for the other.
        notificationManager.notify(notificationId, notification)
    }
}
