/*
 * Reacts to a Boolean room-closed signal for a chat fragment: on a true value that the view model
 * lets it claim, it shows an error toast and pops the current screen off the back stack.
 */
package com.meldatra.ui.chat.room

import androidx.navigation.fragment.findNavController
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources
import kotlinx.coroutines.flow.FlowCollector

class RoomClosedCollector(private val fragment: BaseChatFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Because && short-circuits, tryClaimRoomClose is called only for true values.
        if (value && fragment.viewModel.tryClaimRoomClose()) {
            SnackbarToaster.showToast(
                fragment.requireContext(),
                fragment.getString(StringResources.error_chatroom_invalid),
                SnackType.ERROR
            )
            fragment.findNavController().popBackStack()
        }
    }
}
