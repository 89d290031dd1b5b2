package com.meldatra.ui.chat.groupDetail

import com.meldatra.core.entity.kotlin.GroupUser

/** GroupMembersAdapter 的默认 no-op 回调 */
private val AcceptMemberAction: (GroupUser) -> Unit = { _ -> }
