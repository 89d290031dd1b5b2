package com.meldatra.ui.chat.room

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Chat media send queue: sends run one at a time under a shared mutex.
 */
internal class ChatMediaSendQueue(
    private val scope: CoroutineScope,
) {
    private val mutex = Mutex()
    // Running jobs, each with its local flag; only local jobs are cancelled by cancelAll().
    private val jobs = mutableMapOf<Job, Boolean>()

    fun cancelAll() {
        // Keys are copied first because each completion handler removes its job from this map.
        val localJobs = jobs.filter { it.value }.keys.toList()
        localJobs.forEach { it.cancel() }
    }

    fun submit(
        isLocal: Boolean,
        onCompletion: () -> Unit = {},
        send: suspend () -> Unit,
    ): Job {
        // Started lazily so the job is registered and its completion handler attached before it
        // can run or finish.
        val job = scope.launch(start = CoroutineStart.LAZY) {
            // The shared mutex makes a later send wait until earlier sends end.
            mutex.withLock { send() }
        }
        jobs[job] = isLocal
        job.invokeOnCompletion {
            jobs.remove(job)
            onCompletion()
        }
        job.start()
        return job
    }
}
