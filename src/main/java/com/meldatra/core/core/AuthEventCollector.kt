/*
 * Turns OpenIM connection events into a VChat logout. A kicked-offline event maps its reason code
 * to a message, shows that message as an error toast on the main thread, then logs out with
 * KICKED_OUT. A token-expired event logs out with TOKEN_EXPIRED and shows no toast. Both logouts
 * pass broadcast = false, and every other connection event is ignored.
 */
package com.meldatra.core.core

import com.meldatra.core.event.LogoutReason
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.openim.event.OpenIMEvent
import com.meldatra.sdk.StringResources
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Collects [OpenIMEvent.Connection] events and logs the user out on kicked-offline or token-expired.
 */
internal object AuthEventCollector : FlowCollector<OpenIMEvent.Connection> {
    override suspend fun emit(value: OpenIMEvent.Connection) {
        Timber.tag("AuthFlow").d("observeOpenIMConnectionEvents: received $value")
        when (value) {
            is OpenIMEvent.Connection.KickedOffline -> {
                val code = VChatCore.instance.kickReasonCode(value.kickReasonInfo)
                val messageRes =
                    when (code) {
                        1 -> StringResources.logged_in_on_another_device
                        2 -> StringResources.kick_reason_admin
                        3 -> StringResources.kick_reason_account_destroyed
                        4 -> StringResources.account_freeze_tip
                        else -> StringResources.kick_reason_generic
                    }
                Timber.tag("AuthFlow").w("OpenIM: kicked offline reason=$code, triggering VChat logout")
                // withContext suspends until the toast call returns, so the toast is issued before
                // logout starts.
                withContext(Dispatchers.Main) {
                    SnackbarToaster.showToast(
                        VChatCore.instance.appContext(),
                        VChatCore.instance.appContext().getString(messageRes),
                        SnackType.ERROR,
                    )
                }
                VChatCore.instance.logout(LogoutReason.KICKED_OUT, broadcast = false)
            }
            is OpenIMEvent.Connection.UserTokenExpired -> {
                Timber.tag("AuthFlow").w("OpenIM: token expired, triggering VChat logout")
                VChatCore.instance.logout(LogoutReason.TOKEN_EXPIRED, broadcast = false)
            }
            else -> Unit
        }
    }
}
