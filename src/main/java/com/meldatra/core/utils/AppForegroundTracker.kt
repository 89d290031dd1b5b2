/*
 * Counts started activities and reports foreground or background changes through the optional
 * callback. A start that lifts the count from zero cancels any pending background report and
 * reports foreground at once. A stop that drops it to zero schedules a delayed background report
 * instead.
 */
package com.meldatra.core.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.atomic.AtomicInteger

class AppForegroundTracker(
    private val onForegroundChanged: ((Boolean) -> Unit)? = null,
    private val graceWindowMs: Long = DEFAULT_GRACE_WINDOW_MS,
    private val scheduler: CancelableFactory = HandlerDelayScheduler()
) : Application.ActivityLifecycleCallbacks {

    private val startedActivities = AtomicInteger(0)
    private var pendingBackgroundCancel: Cancelable? = null

    val isInForeground: Boolean
        get() = startedActivities.get() > 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {
        if (startedActivities.incrementAndGet() == 1) {
            pendingBackgroundCancel?.cancel()
            pendingBackgroundCancel = null
            onForegroundChanged?.invoke(true)
        }
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {
        // getAndUpdate returns the previous count, so only a 1-to-0 stop schedules a report, and
        // the clamp keeps an unmatched stop from driving the count below zero.
        if (startedActivities.getAndUpdate { count -> if (count > 0) count - 1 else 0 } == 1) {
            pendingBackgroundCancel?.cancel()
            // Report background only after the grace window, so quick activity switches don't toggle the state
            pendingBackgroundCancel = scheduler.createCancelable(graceWindowMs) {
                // Re-checks the count so an activity started within the window, for example a
                // switch under 600 ms, suppresses the background report.
                if (startedActivities.get() == 0) {
                    onForegroundChanged?.invoke(false)
                }
                pendingBackgroundCancel = null
            }
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        const val DEFAULT_GRACE_WINDOW_MS = 600L
    }
}
