/*
 * Orders members by role code, highest first (owner 10, then admin 9), and then by earliest join
 * time.
 */
@file:JvmName("GroupUserKt")

package com.meldatra.core.entity.kotlin

fun List<GroupUser>.sortedForGroupMemberList(): List<GroupUser> {
    return sortedWith(
        compareByDescending<GroupUser> { it.role }
            .thenBy { it.joinTimeMillis }
    )
}
