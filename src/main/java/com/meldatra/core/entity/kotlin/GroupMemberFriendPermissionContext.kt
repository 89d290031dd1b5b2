package com.meldatra.core.entity.kotlin

/** The group-card add-friend permission context is [GroupFriendPermissionContext]. */
typealias GroupMemberFriendPermissionContext = GroupFriendPermissionContext
