/*
 * Produces a fresh random UUID string on each call, so ids differ between calls.
 */
package com.meldatra.core.kickpurge

import java.util.UUID

class RequestIdGenerator : () -> String {
    override fun invoke(): String = UUID.randomUUID().toString()
}
