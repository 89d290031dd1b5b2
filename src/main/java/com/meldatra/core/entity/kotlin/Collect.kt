package com.meldatra.core.entity.kotlin

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * One saved favourite. [type] is "txt", "pic", "audio", "video" or "file"; [timeStamp] is in
 * seconds; [ex] is the message ex carried over when the favourite is sent again.
 */
@Parcelize
data class Collect(
    val id: String,
    val userID: String,
    val content: String,
    val type: String,
    val smallPicturePath: String,
    val filePath: String,
    val sourceConversationID: String,
    val sourceSenderID: String,
    val fromName: String,
    val timeStamp: Long,
    val duration: Long = 0L,
    val dataSize: Long = 0L,
    val videoSize: Long = 0L,
    val sourceConversationType: Int = 0,
    val sourceConversationName: String = "",
    val ex: String = "",
    val width: Int = 0,
    val height: Int = 0,
) : Parcelable
