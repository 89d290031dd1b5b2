/*
 * Result of a badge call: either a typed success value or a failure with an error code.
 */
package com.meldatra.core.repository.contract

sealed interface BusinessBadgeResult<out T> {
    data class Success<T>(val value: T) : BusinessBadgeResult<T>
    /**
     * Nothing together with out T lets one Failure stand for any result type.
     */
    data class Failure(
        val errCode: Int,
        val errMsg: String = "",
    ) : BusinessBadgeResult<Nothing>
}
