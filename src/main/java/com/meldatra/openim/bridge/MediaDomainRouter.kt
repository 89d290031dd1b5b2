/*
 * Chooses a next domain from the failed and already-attempted ones, records per-base outcomes and
 * exposes a snapshot.
 */
package com.meldatra.openim.bridge

interface MediaDomainRouter {
  fun next(operationID: String, type: String, failed: String, attempted: List<String>): String
  fun report(operationID: String, type: String, base: String, success: Boolean)
  fun snapshot(): MediaDomainSnapshot
}
