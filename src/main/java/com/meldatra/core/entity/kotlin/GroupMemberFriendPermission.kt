/*
 * Pairs each member friend-adding setting with the integer code that canAddFriend compares
 * against.
 */
package com.meldatra.core.entity.kotlin

enum class GroupMemberFriendPermission(val sdkValue: Int) {
    ALLOWED(0),
    NOT_ALLOWED(1)
}
