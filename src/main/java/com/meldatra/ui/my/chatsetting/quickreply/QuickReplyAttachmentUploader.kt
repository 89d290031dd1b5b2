package com.meldatra.ui.my.chatsetting.quickreply

/**
 * Uploads a quick-reply attachment given by its content URI and returns the uploaded file's URL.
 * The call may suspend and deliver its result later.
 */
interface QuickReplyAttachmentUploader {
    suspend fun upload(uri: String): String
}
