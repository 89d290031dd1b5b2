package com.meldatra.core.entity.kotlin

/**
 * A shared media item given by URL; [type] is "pic", "file", "audio" or "video" (file and audio
 * URLs may carry "|name" / "|duration" after the address).
 */
data class UrlItem(
    val url: String,
    val type: String,
)
