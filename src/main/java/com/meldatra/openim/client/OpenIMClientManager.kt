package com.meldatra.openim.client

/**
 * Subdirectory of the OpenIM data dir; SdkLogFiles.directory resolves logs here.
 */
const val OPENIM_SDK_LOG_DIR_NAME = "sdk_log"
