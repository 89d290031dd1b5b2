/*
 * Reports an invalid chat room with an error toast, then pops the navigation back stack to leave
 * it.
 */
package com.meldatra.ui.chat.room

import androidx.navigation.fragment.findNavController
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.sdk.StringResources

class InvalidChatMessageHandler(private val fragment: BaseChatFragment) {
    suspend fun handle(reason: Any?) {
        // A null reason, or a false result from tryClaimRoomClose, skips both the toast and the
        // navigation.
        val msg = reason as String?
        if (msg != null && fragment.viewModel.tryClaimRoomClose()) {
            SnackbarToaster.showToast(
                fragment.requireContext(),
                fragment.getString(StringResources.error_chatroom_invalid),
                SnackType.ERROR
            )
            fragment.findNavController().popBackStack()
        }
    }
}
