/*
 * Numeric error codes for account deletion calls, held as compile-time constants.
 */
package com.meldatra.openim.api.model

object AccountDeletionErrCode {
    const val REQUEST_NOT_FOUND = 20301
    const val ALREADY_PENDING = 20300
    const val IP_RATE_LIMIT = 20304
    const val AUTH_FAILED = 20305
}
