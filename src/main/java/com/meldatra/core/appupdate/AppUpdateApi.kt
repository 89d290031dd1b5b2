package com.meldatra.core.appupdate

/**
 * Checks one candidate update download address.
 */
interface AppUpdateApi {
    /** True when [url] answers, i.e. the update can be fetched from it. */
    suspend fun checkForUpdate(url: String): Boolean
}
