package com.meldatra.core.core

import com.meldatra.openim.client.SdkLogFiles

/** Trim SDK log files when the app enters foreground. */
internal suspend fun trimSdkLogOnForeground() {
    // Nothing here catches failures, so exceptions reach the caller.
    SdkLogFiles.emptyOversized(SdkLogFiles.directory(VChatCore.openImDataDir))
}
