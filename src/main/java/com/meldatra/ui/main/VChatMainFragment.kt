package com.meldatra.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.meldatra.sdk.R

/**
 * The SDK's main screen: a navigation host for the sign-in graph or, once signed in, the main
 * graph with its bottom tabs.
 */
class VChatMainFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_vchat_main, container, false)

    companion object {
        @JvmStatic
        fun newInstance(): VChatMainFragment = VChatMainFragment()
    }
}
