/*
 * Wall-clock epoch milliseconds, used by default for verification expiry.
 */
package com.meldatra.ui.auth.login

internal object EpochMillisClock : () -> Long {
  public override operator fun invoke(): Long = System.currentTimeMillis()
}
