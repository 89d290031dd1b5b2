/*
 * Writes a prepared string under the pending_kick_purge_jobs key into a SharedPreferences editor.
 * Nothing is saved until the caller commits or applies that editor.
 */
package com.meldatra.core.kickpurge

import android.content.SharedPreferences

class SavePendingJobsEdit : (SharedPreferences.Editor) -> Unit {
    private val pendingJobs: String

    override fun invoke(editor: SharedPreferences.Editor) = putPendingJobs(editor)

    fun putPendingJobs(editor: SharedPreferences.Editor) {
        editor.putString("pending_kick_purge_jobs", pendingJobs)
    }

    constructor(pendingJobs: String) {
        this.pendingJobs = pendingJobs
    }
}
