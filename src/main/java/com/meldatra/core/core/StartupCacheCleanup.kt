/*
 * Runs the cleaner's best-effort cache cleanup and discards whatever it returns.
 */
package com.meldatra.core.core

/**
 * 尽力清理缓存，忽略 [OrgChangeDataCleaner.cleanCachesBestEffort] 的结果。
 */
internal suspend fun cleanCachesAtStartup(cleaner: OrgChangeDataCleaner) {
    cleaner.cleanCachesBestEffort()
}
