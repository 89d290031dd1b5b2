package com.meldatra.core.core

/**
 * 等待 userLifecycleJob 结束；没有该 Job 时返回 null。
 */
internal suspend fun joinUserServices(): Unit? {
    // Null means no job exists; Unit means the job was joined.
    val job = VChatCore.userLifecycleJob ?: return null
    return job.join()
}
