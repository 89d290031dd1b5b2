/*
 * An IllegalStateException subtype that carries only a message, so callers can catch it apart from
 * others.
 */
package com.meldatra.openim.api.model

class GroupInvitationDispatchContractException(message: String) : IllegalStateException(message)
