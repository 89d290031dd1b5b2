/*
 * Defines two header kinds, PENDING and RECENT.
 */
package com.meldatra.core.entity.kotlin

/**
 * Ordinals follow declaration order: PENDING 0, RECENT 1.
 */
enum class FriendApplicationHeaderType {
    PENDING,
    RECENT
}
