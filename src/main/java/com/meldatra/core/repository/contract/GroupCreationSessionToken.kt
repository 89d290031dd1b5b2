/*
 * Generation wrapper that only code in the same module can create or read; it is not a data class,
 * so equality is by identity.
 */
package com.meldatra.core.repository.contract

class GroupCreationSessionToken internal constructor(
    internal val generation: Long
)
