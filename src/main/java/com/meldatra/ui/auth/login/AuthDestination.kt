/*
 * Screens the auth flow can target in a navigation event.
 */
package com.meldatra.ui.auth.login

public enum class AuthDestination {
  REGISTER,
  CHAT,
  PROFILE,
  RESET_PASSWORD,
  RESET_COMPLETE,
}
