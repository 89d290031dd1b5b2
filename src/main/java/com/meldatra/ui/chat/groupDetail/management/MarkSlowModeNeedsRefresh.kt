package com.meldatra.ui.chat.groupDetail.management

// If our own submit is in flight, leave the state alone; otherwise flag the slow-mode
// state as needing a refresh.
internal fun GroupManagementViewModel.markSlowModeNeedsRefresh() {
  if (!submittingSlowMode) {
    // copy keeps every other field of the current state as it was.
    _slowMode.value = _slowMode.value.copy(needsRefresh = true)
  }
}
