package com.meldatra.core.entity.kotlin

data class GroupFriendPermissionContext(
    val groupId: Long,
    val targetUserId: Long,
    val groupAvailable: Boolean = false,
    val addFriend: Int? = null,
    val selfRole: Int? = null,
    val targetRole: Int? = null
) {
    val canAddFriend: Boolean
        get() {
            // Denied whenever the group is unavailable or the caller's own role is unknown.
            if (!groupAvailable || selfRole == null) {
                return false
            }
            // An addFriend value other than ALLOWED or NOT_ALLOWED, including null, always denies.
            if (addFriend == GroupMemberFriendPermission.ALLOWED.sdkValue) {
                return true
            }
            // When adding friends is not allowed, a role of 9 or above on either side still permits it
            return addFriend == GroupMemberFriendPermission.NOT_ALLOWED.sdkValue &&
                targetRole != null &&
                (selfRole >= 9 || targetRole >= 9)
        }
}
