/*
 * Four-valued anchor state, with UNKNOWN kept as its own case.
 */
package com.meldatra.core.repository.contract

enum class AroundAnchorState {
    UNKNOWN,
    PRESENT,
    REMOVED,
    NOT_LOCAL
}
