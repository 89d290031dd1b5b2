/*
 * Describes a chat image by message, optional local path and remote URL.
 */
package com.meldatra.openim.bridge

data class ChatImageLocalRef(
    val userID: String,
    val clientMsgID: String,
    val sourcePath: String?,
    val remoteUrl: String?,
    val skipUrlResolve: Boolean,
)
