/*
 * Describes a network, and the coordinator acts only on networks marked validated.
 */
package com.meldatra.openim.recovery

data class RecoveryNetwork(
    val identity: Long,
    val validated: Boolean,
    val transports: Int,
)
