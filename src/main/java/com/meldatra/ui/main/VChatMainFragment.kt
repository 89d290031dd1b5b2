package com.meldatra.ui.main

import android.content.Intent
import android.graphics.drawable.StateListDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.core.util.Consumer
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meldatra.core.appupdate.UpdateUrlPicker
import com.meldatra.core.core.VChatCore
import com.meldatra.core.event.LogoutReason
import com.meldatra.core.event.VChatEventListenerAdapter
import com.meldatra.core.event.VChatEventManager
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.Utils
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.Navigation
import com.meldatra.sdk.R
import com.meldatra.sdk.ResourceIds
import com.meldatra.sdk.StringResources
import com.meldatra.ui.base.DataResult
import com.meldatra.ui.share.ShareDataStore
import com.meldatra.ui.share.UnifiedShareFragmentArgs
import com.meldatra.ui.my.common.aboutme.VersionViewModel
import com.meldatra.ui.utils.DialogUtils
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import timber.log.Timber

/**
 * The SDK's main screen: a navigation host for the sign-in graph or, once signed in, the main
 * graph with its bottom tabs (chat list, contacts, my). It swaps graphs when the core reports a
 * session change: sign-in success shows the main graph, a logout shows sign-in, and a session the
 * server ends (kicked, token expired) first shows the token-expired hint. Once signed in it checks
 * the app version and shows the update prompt VersionPromptChecker decides on.
 */
class VChatMainFragment : Fragment() {

    private val versionViewModel: VersionViewModel by viewModel()
    private val updateUrlPicker: UpdateUrlPicker by inject()

    /** The update prompt on screen now; NONE when there is none. */
    private var showingPrompt = VersionPrompt.NONE

    /** The graph the host shows now: [Navigation.vchat_auth_nav] or [Navigation.vchat_main_nav]. */
    private var shownGraph = 0

    /** The bottom tabs follow the main graph's controller once wired. */
    private var tabsWired = false

    /** Shows the bottom tabs on the tab screens; belongs to the current view. */
    private var destinationListener: NavController.OnDestinationChangedListener? = null

    private val navController: NavController?
        get() = (childFragmentManager.findFragmentById(R.id.vchat_nav_host_fragment) as? NavHostFragment)?.navController

    /** A new intent of the running activity: a share opens the share screen, a chat link its room. */
    private val newIntentListener = Consumer<Intent> { if (!openShare(it)) navController?.handleDeepLink(it) }

    private val sessionListener = object : VChatEventListenerAdapter() {
        override fun onAuthSuccess(userId: Long) = onMain { showGraph(Navigation.vchat_main_nav) }

        override fun onTokenExpired(errorCode: Int, message: String?) = onMain { showTokenExpiredHint() }

        override fun onLogout(reason: LogoutReason) = onMain {
            when (reason) {
                LogoutReason.TOKEN_EXPIRED, LogoutReason.KICKED_OUT -> showTokenExpiredHint()
                else -> showGraph(Navigation.vchat_auth_nav)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_vchat_main, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The shell takes system Back, so its default nav host (fragment_vchat_main) gets it first. A restored
        // shell is primary already (the fragment manager restores that), and MainActivity replaces it.
        if (savedInstanceState == null) parentFragmentManager.beginTransaction().setPrimaryNavigationFragment(this).commit()
        setupBottomNavigation(view.findViewById<BottomNavigationView>(R.id.bottom_navigation)!!)
        // A recreated view sets the graph again: the host restores its back stack onto it.
        val restored = savedInstanceState?.getInt(KEY_SHOWN_GRAPH) ?: 0
        if (restored != 0) {
            shownGraph = restored
            navController?.setGraph(restored)
            if (restored == Navigation.vchat_main_nav) wireTabs()
        } else {
            showGraph(if (VChatCore.isLogin()) Navigation.vchat_main_nav else Navigation.vchat_auth_nav)
        }
        VChatEventManager.registerListener(sessionListener)
        requireActivity().addOnNewIntentListener(newIntentListener)
        observeVersion()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_SHOWN_GRAPH, shownGraph)
    }

    override fun onDestroyView() {
        VChatEventManager.unregisterListener(sessionListener)
        requireActivity().removeOnNewIntentListener(newIntentListener)
        destinationListener?.let { navController?.removeOnDestinationChangedListener(it) }
        destinationListener = null
        tabsWired = false
        super.onDestroyView()
    }

    /** Session events may come from any thread; the graph is swapped on the main thread. */
    private fun onMain(block: () -> Unit) {
        lifecycleScope.launch {
            if (view != null) block()
        }
    }

    /** Sets [graph] on the host unless it already shows it; the bottom tabs belong to the main graph. */
    private fun showGraph(graph: Int) {
        val controller = navController ?: return
        if (shownGraph == graph) return
        shownGraph = graph
        controller.setGraph(graph)
        Timber.d("VChatMainFragment: showing %s", if (graph == Navigation.vchat_main_nav) "main" else "auth")
        if (graph == Navigation.vchat_main_nav) {
            // setGraph opened the activity's chat link, if it had one: spent, so the next sign-in doesn't open it again
            activity?.intent?.data = null
            wireTabs()
            versionViewModel.checkVersion()
            activity?.intent?.let(::openShare)
        }
    }

    /**
     * Files shared from another app (ACTION_SEND / ACTION_SEND_MULTIPLE) open the share screen (share type 3)
     * once signed in; the intent is then spent. A chat link is the nav controller's: the main graph's deep link.
     */
    private fun openShare(intent: Intent): Boolean {
        val multiple = intent.action == Intent.ACTION_SEND_MULTIPLE
        if (shownGraph != Navigation.vchat_main_nav || !multiple && intent.action != Intent.ACTION_SEND) return false
        intent.action = null
        ShareDataStore.setUriList(
            if (multiple) IntentCompat.getParcelableArrayListExtra(intent, Intent.EXTRA_STREAM, Uri::class.java).orEmpty()
            else listOfNotNull(IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java)),
        )
        navController?.navigate(ResourceIds.actionUnifiedShareFragment, UnifiedShareFragmentArgs(shareType = 3).toBundle())
        return true
    }

    private fun wireTabs() {
        if (tabsWired) return
        val controller = navController ?: return
        view?.findViewById<BottomNavigationView>(R.id.bottom_navigation)?.let {
            NavigationUI.setupWithNavController(it, controller)
            tabsWired = true
        }
    }

    /**
     * A session the server ended: the hint screen on top of the main graph; its retry hands over to
     * the core, whose logout then brings sign-in back.
     */
    private fun showTokenExpiredHint() {
        val controller = navController ?: return
        if (shownGraph != Navigation.vchat_main_nav) {
            showGraph(Navigation.vchat_auth_nav)
            return
        }
        if (controller.currentDestination?.id == ResourceIds.tokenExpiredHintFragment) {
            showGraph(Navigation.vchat_auth_nav)
            return
        }
        controller.navigate(
            ResourceIds.tokenExpiredHintFragment,
            null,
            NavOptions.Builder().setPopUpTo(controller.graph.id, true).build(),
        )
    }

    private fun setupBottomNavigation(bottomNavigation: BottomNavigationView) {
        val context = requireContext()
        fun icon(normal: Int, checked: Int) = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_checked), ContextCompat.getDrawable(context, checked))
            addState(intArrayOf(), ContextCompat.getDrawable(context, normal))
        }
        bottomNavigation.itemIconTintList = null
        bottomNavigation.itemTextColor = ContextCompat.getColorStateList(context, DrawableResourceIds.bottom_nav_text_colors)
        bottomNavigation.menu.apply {
            add(Menu.NONE, ResourceIds.newsFragment, 0, StringResources.chat)
                .setIcon(icon(DrawableResourceIds.ic_home_message, DrawableResourceIds.ic_home_message_enable))
            add(Menu.NONE, ResourceIds.contactsFragment, 1, StringResources.contact)
                .setIcon(icon(DrawableResourceIds.ic_home_address, DrawableResourceIds.ic_home_address_enable))
            add(Menu.NONE, ResourceIds.myFragment, 2, StringResources.mine)
                .setIcon(icon(DrawableResourceIds.ic_home_my, DrawableResourceIds.ic_home_my_enable))
        }
        // The tabs show only on the three tab screens of the main graph.
        val tabs = setOf(ResourceIds.newsFragment, ResourceIds.contactsFragment, ResourceIds.myFragment)
        val listener = NavController.OnDestinationChangedListener { _, destination, _ ->
            bottomNavigation.isVisible = shownGraph == Navigation.vchat_main_nav && destination.id in tabs
        }
        destinationListener = listener
        navController?.addOnDestinationChangedListener(listener)
    }

    /**
     * The version is checked once an entry code is known; the prompt follows VersionPromptChecker:
     * FORCE cannot be put off, OPTIONAL offers later and "not today" (which skips today's version).
     */
    private fun observeVersion() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    versionViewModel.entryCodeReady.collect {
                        if (shownGraph == Navigation.vchat_main_nav) versionViewModel.checkVersion()
                    }
                }
                versionViewModel.versionState.collect { result ->
                    if (result.entryCode != versionViewModel.entryCode.value) return@collect
                    val version = (result.state as? DataResult.SuccessResult)?.data ?: return@collect
                    val latest = version.androidNewVersionCode
                    val skipped = latest.toString().takeIf {
                        CacheUtils.getString("versionNotTipDate") == Utils.getTodayYMD().toString()
                    }
                    val prompt = VersionPromptChecker.resolvePrompt(
                        currentVersion = Utils.getVersionCode(requireContext()),
                        minSupportedVersion = version.androidOldVersionCode,
                        latestVersion = latest,
                        skippedVersion = skipped,
                        candidateVersion = latest,
                    )
                    if (!VersionPromptChecker.shouldShow(prompt, showingPrompt)) return@collect
                    showingPrompt = prompt
                    val optional = prompt == VersionPrompt.OPTIONAL
                    DialogUtils.showVersionUpdateDialog(
                        context = requireContext(),
                        versionName = version.androidNewVersionName.orEmpty(),
                        downloadUrls = version.androidUpdateUrls,
                        pickUpdateUrl = updateUrlPicker::pick,
                        showNotToday = optional,
                        showLater = optional,
                        cancelable = false,
                        onLater = { showingPrompt = VersionPrompt.NONE },
                    )
                }
            }
        }
    }

    companion object {
        private const val KEY_SHOWN_GRAPH = "vchat_shown_graph"

        @JvmStatic
        fun newInstance(): VChatMainFragment = VChatMainFragment()
    }
}
