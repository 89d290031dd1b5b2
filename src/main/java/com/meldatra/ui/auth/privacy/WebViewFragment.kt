/*
 * Shows the privacy policy or the user agreement in a WebView, chosen by the navigation argument
 * type. onViewCreated wires the back button to pop the back stack and builds the page URL from the
 * business domain. Only then does it call init, which sets the title, enables JavaScript and loads
 * the URL with an X-Lang header. The title starts as a string resource and is replaced by the
 * page's own title once that arrives.
 */
package com.meldatra.ui.auth.privacy

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.meldatra.core.core.VChatCore
import com.meldatra.core.utils.Utils
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentWebViewBinding
import com.meldatra.ui.base.BaseFragment

class WebViewFragment : BaseFragment<FragmentWebViewBinding>() {
    /**
     * Type 1 selects the privacy policy, and every other value selects the user agreement.
     */
    private val args: WebViewFragmentArgs by navArgs()

    /**
     * This is null until onViewCreated sets it, and init loads nothing while it is null.
     */
    private var webViewUrl: String? = null
    private fun init() {
        if (args.type == 1) {
            bindings?.titleBar?.setTitle(requireActivity().getString(StringResources.privacy_policy))
        } else {
            bindings?.titleBar?.setTitle(requireActivity().getString(StringResources.user_agreement))
        }

        // This header map is passed with the initial page load.
        val headers: MutableMap<String, String> = HashMap()
        val languageStringXLang = Utils.getLanguageStringXLang()
        headers["X-Lang"] = languageStringXLang


        bindings?.webView?.apply {
            settings.javaScriptEnabled = true
            webViewUrl?.let {
                loadUrl(it, headers)
            }
            webViewClient = PolicyWebViewClient()
            webChromeClient = object : WebChromeClient() {
                override fun onReceivedTitle(view: WebView, title: String) {
                    bindings?.titleBar?.setTitle(title)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindings?.titleBar?.setOnBackClickListener {
            findNavController().popBackStack()
        }
        // Trailing slashes are stripped so the joined path has a single slash: a domain ending in
        // "/" yields ".../legal/..." rather than "//legal", and a null domain leaves just
        // "/legal/privacy-policy".
        val urlPrefix = VChatCore.openIMClientManager.businessDomain.orEmpty().trimEnd('/')

        webViewUrl = if (args.type == 1) {
            "$urlPrefix/legal/privacy-policy"
        } else {
            "$urlPrefix/legal/user-agreement"
        }
        // This must follow the assignment above, since init reads webViewUrl to load the page.
        init()
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToParent: Boolean
    ): FragmentWebViewBinding {
        return FragmentWebViewBinding.inflate(inflater, container, attachToParent)
    }

    /**
     * Its other overrides only call the base class.
     */
    class PolicyWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
        }

        override fun onReceivedError(
            view: WebView?,
            errorCode: Int,
            description: String?,
            failingUrl: String?,
        ) {
            super.onReceivedError(view, errorCode, description, failingUrl)
        }

        // Keeps every navigation inside this WebView.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // A null url is not loaded, yet returning true still cancels that navigation.
            url?.let {
                view?.loadUrl(it)
            }
            return true
        }
    }
}
