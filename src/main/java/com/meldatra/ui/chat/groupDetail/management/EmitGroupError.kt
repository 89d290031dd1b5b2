package com.meldatra.ui.chat.groupDetail.management

import com.meldatra.ui.base.UiError

// Emit an API error on the shared channel; the id is left blank.
internal suspend fun GroupManagementViewModel.emitGroupError(error: UiError) {
  // Only the code and source of the UiError are forwarded.
  _apiMessage.emit(GroupManagementViewModel.ApiMessage.Error("", error.errCode, error.source))
}
