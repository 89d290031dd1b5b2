/*
 * Bundles name and text check results with attachment presence and save permission.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import chat.support.InputCheckResult

data class DraftValidation(
    val name: InputCheckResult,
    val text: InputCheckResult,
    val hasAttachment: Boolean,
    val canSave: Boolean,
)
