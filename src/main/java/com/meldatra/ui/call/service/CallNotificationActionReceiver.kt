/*
 * Handles the decline broadcast from an incoming-call notification and ignores every other action.
 * For a decline, it fetches CallRepository from the global Koin container and calls declineCall()
 * on a background coroutine, logging failures instead of rethrowing them.
 */
package com.meldatra.ui.call.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.meldatra.core.call.domain.repository.CallRepository
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext
import timber.log.Timber

class CallNotificationActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != "com.meldatra.call.ACTION_DECLINE") {
            return
        }
        // goAsync keeps the broadcast alive after onReceive returns. The finish() call in the
        // finally block must run on every path; otherwise the system treats the receiver as still
        // running.
        val pendingResult = goAsync()
        val appScope = CoroutineScope(Dispatchers.Default)
        appScope.launch {
            try {
                val callRepository = GlobalContext.get().get<CallRepository>()
                callRepository.declineCall()
                Timber.d("Decline from notification: declineCall() dispatched")
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Timber.e(e, "Decline from notification failed")
            } finally {
                pendingResult.finish()
            }
        }
    }
}
