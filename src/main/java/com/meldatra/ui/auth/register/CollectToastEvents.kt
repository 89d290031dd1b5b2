package com.meldatra.ui.auth.register

import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.ui.base.ErrSource
import com.meldatra.ui.base.UiEvent
import kotlinx.coroutines.flow.Flow

internal suspend fun collectToastEvents(
    flow: Flow<UiEvent>,
    fragment: RegisterFragment
) {
    // Only toast events are handled; every other UiEvent is ignored.
    flow.collect { action ->
        when (action) {
            is UiEvent.ToastEvent -> {
                // An error code of -1 means there is nothing to map; the message is shown as is
                val message = if (action.errCode != -1) {
                    fragment.errCodeMapper.resolve(fragment.requireContext(), action.errCode, action.message, ErrSource.CHAT_PORTAL)
                } else {
                    action.message
                }
                // requireContext throws if the fragment is detached when an event arrives.
                SnackbarToaster.showToast(fragment.requireContext(), message, SnackType.ERROR)
            }
            else -> {}
        }
    }
}
