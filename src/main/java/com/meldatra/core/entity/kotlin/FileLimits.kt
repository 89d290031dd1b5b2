package com.meldatra.core.entity.kotlin

/**
 * Per-type upload size limits in bytes, cached under SP_FILE_LIMITS; the user* fields apply to
 * ordinary users, the others to user type 2.
 */
data class FileLimits(
    val fileLimit: Int = 0,
    val userFileLimit: Int = 0,
    val videoFileLimit: Int = 0,
    val userVideoFileLimit: Int = 0,
    val audioFileLimit: Int = 0,
    val userAudioFileLimit: Int = 0,
    val imageFileLimit: Int = 0,
    val userImageFileLimit: Int = 0,
    val headImageFileLimit: Int = 0,
)
