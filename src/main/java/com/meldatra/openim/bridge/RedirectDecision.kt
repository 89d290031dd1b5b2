/*
 * The inspector's answer to an HttpUrl in openInspecting.
 */
package com.meldatra.openim.bridge

enum class RedirectDecision {
    CONTINUE,
    STOP
}
