package com.meldatra.openim.api.model

import com.google.gson.annotations.SerializedName

/**
 * App update config. Version codes are carried as strings.
 */
data class AppVersionSettingResponse(
    @SerializedName("androidNewVersionName") val androidNewVersionName: String? = null,
    @SerializedName("androidOldVersionCode") val androidOldVersionCode: String? = null,
    @SerializedName("androidNewVersionCode") val androidNewVersionCode: String? = null,
    @SerializedName("androidDownLoadUrl") val androidDownLoadUrl: String? = null,
    @SerializedName("androidAPKDownLoadUrl") val androidAPKDownLoadUrl: String? = null,
    @SerializedName("iOSOldVersionName") val iosOldVersionName: String? = null,
    @SerializedName("iOSNewVersionName") val iosNewVersionName: String? = null,
    @SerializedName("iOSDownLoadUrl") val iosDownLoadUrl: String? = null,
    @SerializedName("androidUpdateUrls") val androidUpdateUrls: List<String>? = null,
)
