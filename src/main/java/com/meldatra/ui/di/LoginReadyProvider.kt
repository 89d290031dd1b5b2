/*
 * Function object that reports whether the OpenIM client manager says login is ready.
 */
package com.meldatra.ui.di

import com.meldatra.openim.client.OpenIMClientManager

/** 读取当前 OpenIM 登录就绪状态的函数对象。 */
internal class LoginReadyProvider(private val manager: OpenIMClientManager) : () -> Boolean {
    /**
     * Reads a snapshot on each call and does not observe later changes.
     */
    override fun invoke(): Boolean = manager.loginReady.value
}
