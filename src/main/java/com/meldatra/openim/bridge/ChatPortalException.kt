package com.meldatra.openim.bridge

/** Error reported by the chat portal, carrying its code, message and detail. */
class ChatPortalException(
    val errCode: Int,
    val errMsg: String,
    cause: Throwable? = null,
    val errDlt: String = "",
) : Exception("ChatPortal error $errCode: $errMsg", cause)
