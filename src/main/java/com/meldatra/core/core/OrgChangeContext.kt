package com.meldatra.core.core

/** Payload for an org/account change. */
data class OrgChangeContext(
    val previousClientId: String,
    val wasLoggedIn: Boolean
)
