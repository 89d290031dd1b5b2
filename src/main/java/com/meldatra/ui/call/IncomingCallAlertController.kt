/*
 * Watches the repository's call-state stream and turns an incoming call into a notification plus a
 * ringtone, then takes them down when the call is answered or ends. start launches a single
 * collector on a main-thread scope, and each emitted state goes through handleCallState. The
 * ringing flag makes sure the alert is shown once per incoming call, and that cleanup runs only if
 * this controller raised the alert. Answering stops only the ringtone, while an unanswered end
 * also cancels the notification and may show a warning toast chosen by the termination reason.
 * stop cancels the collector and resets both flags, so start can be called again.
 */
package com.meldatra.ui.call

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import com.meldatra.core.call.domain.model.CallConfig
import com.meldatra.core.call.domain.model.CallState
import com.meldatra.core.call.domain.model.CallTerminationReason
import com.meldatra.core.call.domain.repository.CallRepository
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.ui.call.manager.CallNotificationHelper
import com.meldatra.ui.call.service.CallNotificationActionReceiver
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Basic incoming-call alerting.
 * On incoming call: show incoming-call notification + play ringtone.
 * On resolution (answered/refused/canceled/timeout/busy): stop ringtone + cancel notification
 * + optional info toast. Passive only — never auto-opens the call screen.
 */
class IncomingCallAlertController(
    private val context: Context,
    private val callRepository: CallRepository,
    private val notificationManager: CallNotificationHelper
) {
    /**
     * The SupervisorJob stops a failing child from cancelling the scope itself, so a later start
     * can still launch on it, and Main keeps state handling on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private val ringtonePlayer = CallRingtonePlayer(context)

    /**
     * Stops start from launching a second collector; stop resets it.
     */
    @Volatile
    private var started = false

    /**
     * Whether the current incoming-call flow is in the "ringing" state managed by this controller.
     */
    @Volatile
    private var ringing = false

    /**
     * Begin observing call-state transitions. Idempotent: duplicate calls are ignored.
     */
    fun start() {
        if (started) return
        started = true
        scope.launch {
            // Each state is handled on its own, so an exception thrown while handling one state is
            // only logged and the collector keeps receiving later states.
            callRepository.currentState.collect { state ->
                try {
                    handleCallState(state)
                } catch (t: Exception) {
                    // Rethrown so that cancellation from stop still ends the collect loop instead
                    // of being logged and swallowed like an ordinary failure.
                    if (t is CancellationException) throw t
                    Timber.w(t, "IncomingCallAlertController: handle state failed")
                }
            }
        }
    }

    /**
     * Cancel the running collectors and stop ringtone/notification.
     */
    fun stop() {
        // cancelChildren, unlike cancel, leaves the scope's job active, so start can launch a new
        // collector afterwards.
        scope.coroutineContext.cancelChildren()
        ringtonePlayer.stop()
        // Once a call has been answered, ringing is already false, so stop leaves that
        // notification in place as well.
        if (ringing) {
            notificationManager.cancelNotification(NOTIFICATION_ID)
        }
        ringing = false
        started = false
    }

    private fun handleCallState(state: CallState) {
        when (state) {
            is CallState.IncomingCall -> {
                // A repeated IncomingCall emission does not rebuild the notification or restart
                // the ringtone.
                if (!ringing) {
                    ringing = true
                    showIncomingAlert(state.config)
                }
            }
            is CallState.Connecting,
            is CallState.Connected -> {
                // Answered — stop ringtone, leave notification shown.
                if (ringing) {
                    // Clearing the flag here means a later Ended state neither cancels the
                    // notification nor shows a toast for this call.
                    ringing = false
                    ringtonePlayer.stop()
                    Timber.d("IncomingCallAlertController: call answered, stop ringtone (keep notification)")
                }
            }
            is CallState.Ended -> {
                // Call ended without being answered on this device.
                if (ringing) {
                    ringing = false
                    ringtonePlayer.stop()
                    notificationManager.cancelNotification(NOTIFICATION_ID)
                    // The reason may be null; showTerminationToast then shows nothing.
                    showTerminationToast(state.reason)
                    Timber.d("IncomingCallAlertController: incoming ended unanswered, cancel + toast")
                }
            }
            is CallState.Idle, is CallState.Error -> {
                if (ringing) {
                    ringing = false
                    ringtonePlayer.stop()
                    notificationManager.cancelNotification(NOTIFICATION_ID)
                    Timber.d("IncomingCallAlertController: incoming ended (idle/error), cancel + stop ringtone")
                }
            }
            is CallState.Outgoing -> {
                // Our outgoing call — no incoming alert needed; reset ringing flag.
                ringing = false
            }
        }
    }

    /**
     * Builds an activity intent for the answer action, a full-screen intent for the incoming
     * screen, and a broadcast intent for decline, then posts the notification and starts ringing.
     */
    private fun showIncomingAlert(config: CallConfig) {
        val autoAcceptIntent = CallActivity.createAutoAcceptIntent(context, config)
        val fullScreenIntent = CallActivity.createIncomingIntent(context, config)
        val declineIntent = Intent(context, CallNotificationActionReceiver::class.java).apply {
            // Decline is sent as a broadcast carrying this action, rather than by opening an
            // activity.
            action = "com.meldatra.call.ACTION_DECLINE"
        }

        val notification = notificationManager.buildIncomingCallNotificationWithBroadcastDecline(
            config = config,
            answerActivityIntent = autoAcceptIntent,
            fsiActivityIntent = fullScreenIntent,
            declineBroadcastIntent = declineIntent
        )
        notificationManager.showNotification(NOTIFICATION_ID, notification)
        ringtonePlayer.startRinging()

        // Without the full-screen intent permission on Android 14+, only the heads-up
        // notification and the controller-managed ringtone remain.
        if (Build.VERSION.SDK_INT >= 34) {
            val nm = context.getSystemService(NotificationManager::class.java)
            if (nm != null && !nm.canUseFullScreenIntent()) {
                Timber.w("FSI not granted (API34+); degrade to heads-up + controller ringtone")
            }
        }
        Timber.d("IncomingCallAlertController: alert shown for ${config.targetName}")
    }

    /**
     * Maps the reason to a message. For example, REMOTE_BUSY shows call_remote_busy and
     * ROOM_NOT_EXIST shows the generic call_ended, while null or any unlisted reason gives null
     * and no toast.
     */
    private fun showTerminationToast(reason: CallTerminationReason?) {
        val resId = when (reason) {
            CallTerminationReason.TIMEOUT -> StringResources.call_remote_no_answer
            CallTerminationReason.MISSED_INCOMING -> StringResources.call_summary_missed
            CallTerminationReason.REMOTE_CANCELLED -> StringResources.other_canceled
            CallTerminationReason.REMOTE_REFUSED -> StringResources.other_refuse
            CallTerminationReason.ACCEPTED_ON_OTHER_DEVICE -> StringResources.call_accepted_on_other_device
            CallTerminationReason.REMOTE_BUSY -> StringResources.call_remote_busy
            CallTerminationReason.ROOM_NOT_EXIST -> StringResources.call_ended
            CallTerminationReason.CALL_SETUP_FAILED -> StringResources.call_setup_failed
            else -> null
        }
        resId?.let {
            SnackbarToaster.showToast(
                context,
                context.getString(it),
                SnackType.WARNING,
            )
        }
    }

    private companion object {
        /**
         * One fixed id, so showNotification and cancelNotification always act on the same
         * notification, and a new incoming alert replaces the previous one.
         */
        const val NOTIFICATION_ID = 1001
    }
}
