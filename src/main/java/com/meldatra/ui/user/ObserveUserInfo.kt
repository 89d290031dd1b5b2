/*
 * Forwards each combined user-info value, including null, to the fragment while the flow is
 * collected.
 */
package com.meldatra.ui.user

import com.meldatra.ui.user.OtherUserInfoViewModel.CombinedUserInfo
import kotlinx.coroutines.flow.Flow

internal suspend fun observeUserInfo(
    flow: Flow<CombinedUserInfo?>,
    fragment: BaseOtherUserInfoFragment
) {
    flow.collect(UserInfoCollector(fragment))
}
