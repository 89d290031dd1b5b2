/*
 * Decision for a group-creation attempt: proceed, or block while pending or denied.
 */
package com.meldatra.ui.createGroup

enum class GroupCreationAttempt { PROCEED, BLOCK_PENDING, BLOCK_DENIED }
