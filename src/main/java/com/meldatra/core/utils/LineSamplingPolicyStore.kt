/*
 * Keeps the latest sampling policy under one lock and reports the active rate. arm starts a new
 * generation and returns its number. updatePolicy applies only policies tagged with the current
 * generation, so updates from before the last arm or reset are dropped. currentRate falls back to
 * 1.0 when nothing is stored, when the store is unarmed, when reduction is off, or when the
 * snapshot is 24 hours old or more.
 */
package com.meldatra.core.utils

import android.os.SystemClock

class LineSamplingPolicyStore(
    private val nowMs: () -> Long = SystemClock::elapsedRealtime,
) {
    private data class Snapshot(
        val policy: LineSamplingPolicy,
        val receivedAtMs: Long,
    )

    private val lock = Any()
    private var generation = 0L
    private var armed = false
    private var currentPolicy: LineSamplingPolicy? = null
    private var snapshot: Snapshot? = null

    fun arm(): Long =
        synchronized(lock) {
            resetState()
            armed = true
            generation
        }

    fun updatePolicy(
        generation: Long,
        policy: LineSamplingPolicy?,
    ) {
        synchronized(lock) {
            if (!armed || this.generation != generation) return
            if (policy == null) {
                // A null policy clears the snapshot but keeps currentPolicy, so older revisions
                // are still rejected afterwards.
                snapshot = null
                return
            }

            val previous = currentPolicy
            if (previous != null) {
                when {
                    policy.revision < previous.revision -> return
                    // A different policy with the same revision is rejected, while an identical
                    // repeat passes and refreshes receivedAtMs.
                    policy.revision == previous.revision && policy != previous -> return
                }
            }
            currentPolicy = policy
            snapshot = Snapshot(policy, nowMs())
        }
    }

    fun currentRate(): Double =
        synchronized(lock) {
            val current = snapshot ?: return 1.0
            val age = nowMs() - current.receivedAtMs
            if (!armed || age !in 0 until POLICY_MAX_AGE_MS) return 1.0
            if (!current.policy.reductionEnabled) return 1.0
            current.policy.rate
        }

    fun reset() {
        synchronized(lock) { resetState() }
    }

    private fun resetState() {
        generation += 1
        armed = false
        currentPolicy = null
        snapshot = null
    }

    private companion object {
        // 策略快照的有效期：24 小时
        const val POLICY_MAX_AGE_MS = 86_400_000L
    }
}
