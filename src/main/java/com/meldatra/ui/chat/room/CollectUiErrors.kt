/*
 * Turns each UiError from the flow into a warning toast, with the text resolved by errCodeMapper.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.ui.base.UiError
import kotlinx.coroutines.flow.Flow

suspend inline fun BaseChatFragment.collectUiErrors(flowUiErrors: Flow<UiError>) {
    // Nothing here ties this to the lifecycle, so it runs until the caller's coroutine ends.
    // Errors that arrive while bindings is null are dropped.
    flowUiErrors.collect { uiError ->
        bindings?.root?.context?.let { context ->
            SnackbarToaster.showToast(context, errCodeMapper.resolveError(context, uiError), SnackType.WARNING)
        }
    }
}
