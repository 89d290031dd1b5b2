/*
 * Maps each SendErrorEvent from the view model to feedback for the user while the fragment's view
 * is at least STARTED. Most branches show a fixed warning toast from a string resource.
 * RateLimited has its error text resolved by errCodeMapper, and QuotaExceeded is passed to
 * handleError instead.
 */
package com.meldatra.ui.chat.room

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import com.meldatra.ui.utils.extension.handleError
import kotlinx.coroutines.flow.Flow

suspend inline fun BaseChatFragment.observeSendErrors(flowSendErrors: Flow<BaseChatViewModel.SendErrorEvent>) {
    // Collection pauses on STOP and resumes on START, and the call suspends until the view
    // lifecycle is destroyed.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // Events that arrive while bindings or its root context is null are dropped without
        // feedback.
        flowSendErrors.collect { e ->
            bindings?.root?.context?.let { context ->
                when (e) {
                    is BaseChatViewModel.SendErrorEvent.RateLimited -> {
                        // Unlike the fixed-string branches, this text depends on the error the
                        // event carries.
                        SnackbarToaster.showToast(context, errCodeMapper.resolveError(context, e.error), SnackType.WARNING)
                    }
                    is BaseChatViewModel.SendErrorEvent.QuotaExceeded -> {
                        // No toast is shown here; handleError decides how this error is presented.
                        handleError(e.error)
                    }
                    is BaseChatViewModel.SendErrorEvent.Expired -> {
                        // From here on, each branch shows one fixed string resource looked up
                        // through the view's context.
                        SnackbarToaster.showToast(context, context.getString(StringResources.message_too_long_toast), SnackType.WARNING)
                    }
                    is BaseChatViewModel.SendErrorEvent.Consumed -> {
                        SnackbarToaster.showToast(context, context.getString(StringResources.card_send_to_disabled), SnackType.WARNING)
                    }
                    is BaseChatViewModel.SendErrorEvent.Refunded -> {
                        SnackbarToaster.showToast(context, context.getString(StringResources.error_user_not_exist), SnackType.WARNING)
                    }
                    is BaseChatViewModel.SendErrorEvent.Reserved -> {
                        // This lookup goes through the fragment's own getString instead of the
                        // view's context.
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
