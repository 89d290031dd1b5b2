package com.meldatra.openim.client

/**
 * Subdirectory of the OpenIM data dir; SdkLogFiles.directory resolves logs here.
 */
const val OPENIM_SDK_LOG_DIR_NAME = "sdk_log"

/**
 * The app's handle on the IM SDK session: who is signed in to the IM server.
 */
class OpenIMClientManager {

    @Volatile
    private var userID: String = ""

    /** The signed-in IM user id, or an empty string when no one is signed in. */
    fun getCurrentUserID(): String = userID
}
