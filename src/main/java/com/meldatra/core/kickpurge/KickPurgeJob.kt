/*
 * Holds one persisted kick-and-purge job record that Gson reads and writes under the explicit
 * field names. Every change goes through copy, so each instance stays immutable.
 */
package com.meldatra.core.kickpurge

import com.google.gson.annotations.SerializedName

data class KickPurgeJob(
    @SerializedName("ownerUserId") val ownerUserId: String,
    @SerializedName("groupId") val groupId: String,
    @SerializedName("targetUserId") val targetUserId: String,
    @SerializedName("requestId") val requestId: String,
    @SerializedName("state") val state: String,
    @SerializedName("revision") val revision: Long = 0,
    @SerializedName("shownState") val shownState: String = "",
    @SerializedName("autoQueryScheduled") val autoQueryScheduled: Boolean = false,
    @SerializedName("serverUnknown") val serverUnknown: Boolean = false,
    @SerializedName("createdAt") val createdAt: Long = 0
) {
    /**
     * The empty companion lets code declare extension members on KickPurgeJob.Companion.
     */
    companion object
}
