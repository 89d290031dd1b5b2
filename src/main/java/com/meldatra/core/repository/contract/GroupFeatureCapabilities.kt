/*
 * Both flags are nullable, so each one holds true, false, or null as a third state.
 */
package com.meldatra.core.repository.contract

data class GroupFeatureCapabilities(
    val invitationLimitsEnabled: Boolean?,
    val slowModeEnabled: Boolean?
)
