/*
 * Groups an area code and phone number with an organization.
 */
package com.meldatra.ui.auth.login

data class AuthIdentity(
    val areaCode: String,
    val phone: String,
    val organization: String,
)
