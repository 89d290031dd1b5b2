/*
 * Navigates from the other-user screen to the chat screen for each emitted pair, taking the first
 * value as the conversation id and the second as the user id.
 */
package com.meldatra.ui.user

import androidx.navigation.fragment.findNavController
import com.meldatra.ui.utils.extension.navigateSafely
import kotlinx.coroutines.flow.FlowCollector

class NavigateToChatCollector(private val fragment: BaseOtherUserInfoFragment) : FlowCollector<Pair<Long, Long>> {
    override suspend fun emit(value: Pair<Long, Long>) {
        val convId = value.first
        val userId = value.second
        // Navigation goes through navigateSafely, and the third argument of the action is always
        // 0L here.
        fragment.findNavController().navigateSafely(
            BaseOtherUserInfoFragmentDirections.actionBaseOtherUserInfoFragmentToBaseChatFragment(
                convId,
                userId,
                0L
            )
        )
    }
}
