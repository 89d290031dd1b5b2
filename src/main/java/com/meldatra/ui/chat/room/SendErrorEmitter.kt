/*
 * Wraps a BaseChatFragment as a FlowCollector so that a SendErrorEvent flow can be collected
 * straight into it. Each event is mapped to the same feedback that observeSendErrors gives.
 * Nothing here ties it to the lifecycle, so whoever collects into it decides when it runs.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.ui.utils.extension.handleError
import kotlinx.coroutines.flow.FlowCollector

/**
 * As an inline class it holds only the fragment reference, and emit reaches that fragment's
 * members through run.
 */
inline class SendErrorEmitter(
    private val chatFragment: BaseChatFragment
) : FlowCollector<BaseChatViewModel.SendErrorEvent> {
    override suspend fun emit(value: BaseChatViewModel.SendErrorEvent) {
        chatFragment.run {
            // Events are dropped when bindings or its root context is null.
            bindings?.root?.context?.let { context ->
                when (value) {
                    is BaseChatViewModel.SendErrorEvent.RateLimited -> {
                        // RateLimited is the only case whose text errCodeMapper resolves from the
                        // event's error.
                        SnackbarToaster.showToast(context, chatFragment.errCodeMapper.resolveError(context, value.error), SnackType.WARNING)
                    }
                    is BaseChatViewModel.SendErrorEvent.QuotaExceeded -> {
                        // QuotaExceeded skips the toast and hands its error to handleError.
                        handleError(value.error)
                    }
                    is BaseChatViewModel.SendErrorEvent.Expired -> {
                        // Each remaining branch shows one fixed string resource as a warning
                        // toast.
                        SnackbarToaster.showToast(context, context.getString(StringResources.message_too_long_toast), SnackType.WARNING)
                    }
                    is BaseChatViewModel.SendErrorEvent.Consumed -> {
                        SnackbarToaster.showToast(context, context.getString(StringResources.card_send_to_disabled), SnackType.WARNING)
                    }
                    is BaseChatViewModel.SendErrorEvent.Refunded -> {
                        SnackbarToaster.showToast(context, context.getString(StringResources.error_user_not_exist), SnackType.WARNING)
                    }
                    is BaseChatViewModel.SendErrorEvent.Reserved -> {
                        // This string is resolved with the fragment's getString, not
                        // context.getString.
                        SnackbarToaster.showToast(context, getString(StringResources.card_send_unavailable), SnackType.WARNING)
                    }
                    is BaseChatViewModel.SendErrorEvent.Available -> {
                        SnackbarToaster.showToast(context, context.getString(StringResources.be_add_to_black_list), SnackType.WARNING)
                    }
                    is BaseChatViewModel.SendErrorEvent.Unknown -> {
                        SnackbarToaster.showToast(context, context.getString(StringResources.error_not_friend), SnackType.WARNING)
                    }
                    is BaseChatViewModel.SendErrorEvent.Unlimited -> {
                        SnackbarToaster.showToast(context, context.getString(StringResources.error_removed_by_friend), SnackType.WARNING)
                    }
                }
            }
        }
    }
}
