/*
 * Gson-serialized record of one cleanup request, keyed by owner, group and target user. The store
 * moves its state from "unknown" to "accepted_pending".
 */
package com.meldatra.core.departedcleanup

import com.google.gson.annotations.SerializedName

data class DepartedCleanupIntent(
    @SerializedName("ownerUserId")
    val ownerUserId: String,
    @SerializedName("groupId")
    val groupId: String,
    @SerializedName("targetUserId")
    val targetUserId: String,
    @SerializedName("requestId")
    val requestId: String,
    @SerializedName("state")
    val state: String,
) {
    companion object
}
