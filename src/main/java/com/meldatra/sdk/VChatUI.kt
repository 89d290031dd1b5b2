/*
 * Hands out the SDK's main Fragment through a FragmentProvider that is created once, on the first
 * getMainFragment call, and reused afterwards.
 */
package com.meldatra.sdk

import androidx.fragment.app.Fragment
import com.meldatra.ui.provider.FragmentProvider

/**
 * VChat UI 提供者
 * 
 * 提供 UI 入口的统一访问。
 */
class VChatUI {

    /**
     * FragmentProvider 实例，首次使用时创建。
     */
    private val fragmentProvider: FragmentProvider by lazy {
        FragmentProvider.create()
    }

    // ========================================================================
    // 主入口获取
    // ========================================================================

    /**
     * 获取主界面入口 Fragment。
    */
    fun getMainFragment(): Fragment {
        return fragmentProvider.getMainFragment()
    }
}
