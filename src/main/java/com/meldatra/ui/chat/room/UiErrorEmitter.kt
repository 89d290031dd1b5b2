/*
 * Wraps a fragment as a FlowCollector of UiError and shows each value as a warning toast, with the
 * text resolved by errCodeMapper.
 */
package com.meldatra.ui.chat.room

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.ui.base.UiError
import kotlinx.coroutines.flow.FlowCollector

inline class UiErrorEmitter(
    private val chatFragment: BaseChatFragment
) : FlowCollector<UiError> {
    override suspend fun emit(value: UiError) {
        chatFragment.run {
            // Values that arrive while bindings is null are dropped without a toast.
            bindings?.root?.context?.let { context ->
                SnackbarToaster.showToast(context, chatFragment.errCodeMapper.resolveError(context, value), SnackType.WARNING)
            }
        }
    }
}
