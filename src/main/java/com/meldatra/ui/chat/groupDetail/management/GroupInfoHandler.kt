package com.meldatra.ui.chat.groupDetail.management

import com.meldatra.core.entity.kotlin.ResponseGroupInfo

// Apply group info only for the current slow-mode group. If our own submit is in
// flight (submittingSlowMode), defer: mark a refresh for after the submit instead of
// applying it.
internal class GroupInfoHandler(private val model: GroupManagementViewModel) : (ResponseGroupInfo, Long) -> Unit {
  override fun invoke(info: ResponseGroupInfo, groupId: Long) {
    // Results for any other group, such as one already switched away from, are dropped: neither
    // applied nor deferred.
    if (groupId == model.slowGroupId) {
      if (model.submittingSlowMode) {
        model.refreshAfterSubmit = true
      } else {
        model.setGroupInfo(info, groupId)
      }
    }
  }
}
