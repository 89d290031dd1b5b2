package com.meldatra.core.core

/** Trim SDK log files when the app enters foreground. */
internal suspend fun trimSdkLogOnForeground() {
    // Nothing here catches failures, so exceptions reach the caller.
    VChatCore.sdkLogManager().trimSdkLogFiles()
}
