package com.meldatra.core.kickpurge

import com.meldatra.core.preferences.PreferencesManager
import timber.log.Timber

/**
 * Persists the kick-and-purge jobs of every signed-in user as one JSON list under
 * "pending_kick_purge_jobs", so a purge still running on the server can be queried after a restart.
 * One job is kept per owner, group and target.
 */
class KickPurgeJobStore(private val prefs: PreferencesManager) {

    @Synchronized
    fun find(ownerUserId: String, groupId: String, targetUserId: String): KickPurgeJob? =
        load().firstOrNull { it.ownerUserId == ownerUserId && it.groupId == groupId && it.targetUserId == targetUserId }

    @Synchronized
    fun findByRequestId(ownerUserId: String, requestId: String): KickPurgeJob? =
        load().firstOrNull { it.ownerUserId == ownerUserId && it.requestId == requestId }

    /** Stores [job] in place of any job for the same owner, group and target; false when the write failed. */
    @Synchronized
    fun put(job: KickPurgeJob): Boolean {
        val others = load().filterNot {
            it.ownerUserId == job.ownerUserId && it.groupId == job.groupId && it.targetUserId == job.targetUserId
        }
        return persist(others + job)
    }

    /** Applies [transform] to the owner's job with [requestId]; returns the stored result, or null when there is none. */
    @Synchronized
    fun update(ownerUserId: String, requestId: String, transform: (KickPurgeJob) -> KickPurgeJob): KickPurgeJob? {
        val jobs = load()
        val current = jobs.firstOrNull { it.ownerUserId == ownerUserId && it.requestId == requestId } ?: return null
        val updated = transform(current)
        if (!persist(jobs.map { if (it === current) updated else it })) {
            Timber.w("KickPurgeJobStore: update not persisted, requestId=%s", requestId)
        }
        return updated
    }

    private fun load(): List<KickPurgeJob> {
        val json = prefs.getString(KEY_PENDING_JOBS) ?: return emptyList()
        val jobs: List<KickPurgeJob?>? = try {
            prefs.gson.fromJson<List<KickPurgeJob?>>(json, KickPurgeJobListToken().type)
        } catch (e: Exception) {
            Timber.e(e, "KickPurgeJobStore: unreadable jobs, starting empty")
            emptyList()
        }
        // Gson may leave non-null fields null; such entries are dropped.
        return jobs.orEmpty().filterNotNull().filter {
            listOf<String?>(it.ownerUserId, it.groupId, it.targetUserId, it.requestId, it.state).none { v -> v.isNullOrBlank() }
        }
    }

    private fun persist(jobs: List<KickPurgeJob>): Boolean =
        prefs.atomicUpdate(SavePendingJobsEdit(prefs.gson.toJson(jobs)))

    private companion object {
        const val KEY_PENDING_JOBS = "pending_kick_purge_jobs"
    }
}
