/*
 * Reads the OpenIM SDK version, turning any thrown error or null result into "unknown".
 */
package com.meldatra.core.core

import open_im_sdk.Open_im_sdk

/** 读取 OpenIM SDK 版本，读取失败时返回 "unknown"。 */
internal object SentrySdkVersionAlt : () -> String {
    override fun invoke(
    ): String {
        return runCatching { Open_im_sdk.getSdkVersion() }.getOrNull() ?: "unknown"
    }
}
