/*
 * Holds a login form's phone, area code and invite code entries.
 */
package com.meldatra.ui.auth.login

data class AuthDraft(
    val phone: String = "",
    val areaCode: String = "+86",
    val inviteCode: String = "",
)
