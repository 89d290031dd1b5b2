/*
 * Counts calls within a time window and returns true once the count reaches maxCount, then resets.
 * With the defaults, the seventh call within ten seconds returns true.
 */
package com.meldatra.ui.my.common.debuginfo

public class RateLimiter @JvmOverloads constructor(
  public val maxCount: Int = 7,
  public val windowMillis: Long = 10_000L,
) {
  private var lastWindowStart: Long = 0L

  private var count: Int = 0

  @Synchronized
  public fun tryAcquire(now: Long): Boolean {
    if (lastWindowStart == 0L || now - lastWindowStart > windowMillis) {
      lastWindowStart = now

      count = 1
    } else {
      count++
    }
    return if (count < maxCount) {
      false
    } else {
      reset()
      true
    }
  }

  @Synchronized
  public fun reset(): Unit {
    lastWindowStart = 0L

    count = 0
  }
}
