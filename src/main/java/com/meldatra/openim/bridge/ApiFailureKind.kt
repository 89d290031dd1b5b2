/*
 * Sorts failed API calls by cause; wire holds each kind's lowercase string label.
 */
package com.meldatra.openim.bridge

enum class ApiFailureKind(val wire: String) {
    SDK_THROWN("sdk_thrown"),
    ENVELOPE_REJECTED("envelope_rejected"),
    DECODE_FAILURE("decode_failure"),
}
