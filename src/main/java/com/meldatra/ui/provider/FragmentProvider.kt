/*
 * Hands out the SDK's main UI fragment but refuses to work before VChatCore is initialized.
 * Construction throws IllegalStateException if it is not, and each getMainFragment call checks
 * again before building a new VChatMainFragment.
 */
package com.meldatra.ui.provider

import androidx.fragment.app.Fragment

import com.meldatra.core.core.VChatCore
import com.meldatra.ui.main.VChatMainFragment

import timber.log.Timber

class FragmentProvider {
    init {
        if (!VChatCore.isInitialized()) {
            throw IllegalStateException("VChatCore must be initialized before using FragmentProvider")
        }
    }

    private fun checkSdkInitialized() {
        when {
            !VChatCore.isInitialized() -> {
                throw IllegalStateException("VChatCore is not initialized. Please call VChatSDK.init() first.")
            }
            // Login is only advisory: when the core is initialized but the user is logged out, a
            // warning is logged and the caller still gets the fragment.
            !VChatCore.isLogin() -> {
                Timber.w("User is not logged in. Some features may not work properly.")
            }
        }
    }

    fun getMainFragment(): Fragment {
        checkSdkInitialized()
        return VChatMainFragment.newInstance()
    }

    companion object {
        fun create(): FragmentProvider {
            return FragmentProvider()
        }
    }
}
