/*
 * Numeric codes for how a member joined, starting at 2.
 */
package com.meldatra.core.entity.kotlin

enum class JoinMethod(val value: Int) {
    ByInvitation(2),
    BySearch(3),
    ByQrCode(4),
}
