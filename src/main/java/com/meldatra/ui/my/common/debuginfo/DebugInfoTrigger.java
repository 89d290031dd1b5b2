/*
 * One-shot process-wide latch: tryTrigger succeeds at most once, and only when the rate limiter
 * grants the given elapsed-realtime timestamp. After that every call returns false, since no
 * method here resets the static flag.
 */
package com.meldatra.ui.my.common.debuginfo;

import android.os.SystemClock;

public final class DebugInfoTrigger {
    public static volatile boolean triggered;
    public static final DebugInfoTrigger INSTANCE = new DebugInfoTrigger();
    public static final RateLimiter rateLimiter = new RateLimiter();

    // Default-argument bridge: when bit 0 of mask is set, the current elapsed realtime is used.
    public static boolean tryTrigger$default(DebugInfoTrigger trigger, long now, int mask, Object marker) {
        return trigger.tryTrigger((mask & 1) != 0 ? SystemClock.elapsedRealtime() : now);
    }

    public static boolean isTriggered() {
        return triggered;
    }

    public static boolean tryTrigger() {
        return tryTrigger(SystemClock.elapsedRealtime());
    }

    public static boolean tryTrigger(long now) {
        // Because of short-circuit order, the rate limiter is no longer consulted once the latch
        // is set.
        if (triggered || !rateLimiter.tryAcquire(now)) return false;
        triggered = true;
        return true;
    }
}
