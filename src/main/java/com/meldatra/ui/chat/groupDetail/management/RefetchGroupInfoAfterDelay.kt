package com.meldatra.ui.chat.groupDetail.management

import kotlinx.coroutines.delay

// Re-fetch the group info after a short delay.
internal suspend fun GroupManagementViewModel.refetchGroupInfoAfterDelay(groupId: Long) {
  // If the coroutine is cancelled during the wait, no fetch happens.
  delay(300)
  fetchGroupInfo(groupId)
}
