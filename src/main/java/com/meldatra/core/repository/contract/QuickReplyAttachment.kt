/*
 * An attachment with a file URL, name, size, and a width and height that may each be null.
 */
package com.meldatra.core.repository.contract

data class QuickReplyAttachment(
    val fileUrl: String,
    val fileName: String,
    val fileSize: Long,
    val width: Int?,
    val height: Int?
)
