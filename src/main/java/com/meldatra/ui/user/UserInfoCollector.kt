/*
 * Pushes combined user-info updates into the fragment: a null value clears the chat id, and a
 * non-null value is logged and passed to updateUI.
 */
package com.meldatra.ui.user

import com.meldatra.ui.user.OtherUserInfoViewModel.CombinedUserInfo
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class UserInfoCollector(
    private val fragment: BaseOtherUserInfoFragment
) : FlowCollector<CombinedUserInfo?> {
    override suspend fun emit(value: CombinedUserInfo?) {
        if (value == null) {
            fragment.updateChatId(null)
        }
        // Null skips updateUI, and only the chat id is reset.
        value?.let { combined ->
            Timber.d("Fragment received combined info update - isFriend: ${combined.isFriend}, isBlacklisted: ${combined.isBlacklisted}")
            fragment.updateUI(combined)
        }
    }
}
