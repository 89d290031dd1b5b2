/*
 * Monotonic millisecond clock, derived from nanoTime, used by default for cooldowns.
 */
package com.meldatra.ui.auth.login

internal object ElapsedMillisClock : () -> Long {
  public override operator fun invoke(): Long = System.nanoTime() / 1_000_000
}
