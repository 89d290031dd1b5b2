/*
 * Auth screens that own drafts, operations and navigation events.
 */
package com.meldatra.ui.auth.login

public enum class AuthEntry {
  LOGIN,
  REGISTER,
  FORGOT,
  PROFILE,
}
