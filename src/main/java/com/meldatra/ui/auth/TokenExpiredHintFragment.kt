/*
 * Shows a hint screen whose retry button hands a re-authentication event to the shared core
 * instance; the fragment does no navigation or token handling itself.
 */
package com.meldatra.ui.auth

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.meldatra.core.core.VChatCore
import com.meldatra.sdk.databinding.FragmentTokenExpiredHintBinding
import com.meldatra.ui.base.BaseFragment

class TokenExpiredHintFragment : BaseFragment<FragmentTokenExpiredHintBinding>() {
    /**
     * Gives BaseFragment the view binding, passing attachToRoot through unchanged.
     */
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?, attachToRoot: Boolean) =
        FragmentTokenExpiredHintBinding.inflate(inflater, container, attachToRoot)

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If bindings or the button is null, no click listener is set.
        bindings?.btnRetry?.setOnClickListener {
            // Hand the re-authentication request (event code 2) to the core
            VChatCore.instance.handleAuthEvent(2, "User requested re-authentication")
        }
    }
}
