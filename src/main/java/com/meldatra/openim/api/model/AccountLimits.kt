/*
 * Gson-mapped per-account quotas: counts of friends, groups and targets, size caps in megabytes, a
 * rate and two voice call flags.
 */
package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * Every numeric limit defaults to 0 and both voice call flags default to true, so a field missing
 * from the JSON reads as a zero limit while voice calls stay allowed. Whether 0 means none or
 * unlimited is left to the code that reads these values.
 */
data class AccountLimits(
    @SerializedName("maxFriends") val maxFriends: Int = 0,
    @SerializedName("maxBlacklist") val maxBlacklist: Int = 0,
    @SerializedName("maxOwnedGroups") val maxOwnedGroups: Int = 0,
    @SerializedName("maxGroupMembers") val maxGroupMembers: Int = 0,
    @SerializedName("maxGroupAdmins") val maxGroupAdmins: Int = 0,
    @SerializedName("maxForwardTargets") val maxForwardTargets: Int = 0,
    @SerializedName("maxFileSizeMB") val maxFileSizeMB: Int = 0,
    @SerializedName("maxVideoSizeMB") val maxVideoSizeMB: Int = 0,
    @SerializedName("maxAudioSizeMB") val maxAudioSizeMB: Int = 0,
    @SerializedName("maxImageSizeMB") val maxImageSizeMB: Int = 0,
    @SerializedName("maxHeadImageSizeMB") val maxHeadImageSizeMB: Int = 0,
    @SerializedName("voiceCallPrivate") val voiceCallPrivate: Boolean = true,
    @SerializedName("voiceCallGroup") val voiceCallGroup: Boolean = true,
    @SerializedName("friendRequestRate") val friendRequestRate: Int = 0,
    @SerializedName("commonGroupDisplayLimit") val commonGroupDisplayLimit: Int = 0
)
