package com.meldatra.openim.bridge

/**
 * Per-request outcome slot filled in while a request resolves.
 * [failureKind] stays null while no failure has been observed.
 */
internal class ChatPortalRequestObservation {
    /**
     * Both setters overwrite any earlier kind and code, so the last envelope or SDK failure wins;
     * only decodeFailure defers to a kind already set.
     */
    var failureKind: ApiFailureKind? = null
        private set
    var errorCode: Int? = null
        private set

    /** Gateway envelope was rejected with [code]; negative codes are not kept. */
    fun envelopeRejected(code: Int) {
        failureKind = ApiFailureKind.ENVELOPE_REJECTED
        errorCode = code.takeIf { it >= 0 }
    }

    /** Transport/SDK exception with [code]; negative codes are not kept. */
    fun sdkThrown(code: Int) {
        failureKind = ApiFailureKind.SDK_THROWN
        errorCode = code.takeIf { it >= 0 }
    }

    /**
     * Response could not be decoded. An already observed failure kind is
     * kept instead of being overwritten.
     */
    fun decodeFailure() {
        if (failureKind == null) {
            failureKind = ApiFailureKind.DECODE_FAILURE
        }
    }
}
