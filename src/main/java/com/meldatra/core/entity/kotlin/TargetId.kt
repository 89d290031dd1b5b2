package com.meldatra.core.entity.kotlin

/**
 * Key of a share target: a user and a group with the same numeric id stay separate entries.
 */
data class TargetId(
    val id: Long,
    val isGroup: Boolean,
)
