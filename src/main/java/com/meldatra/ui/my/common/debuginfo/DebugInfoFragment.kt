/*
 * Shows a diagnostics screen with app version, device, user ID, connection and network status,
 * per-service and external-site latency lists, and a hidden domain failover test section. Two
 * coroutines collect the view model's debugInfo and domainFailoverState flows while the view is at
 * least STARTED. Each emission rebuilds the item lists handed to three RecyclerView adapters.
 * Monitoring starts in onResume and stops in onPause and onDestroyView, so it runs only while the
 * screen is in the foreground. The failover section stays hidden until DebugInfoTrigger reports it
 * triggered, and each test run needs a confirmed dialog first.
 */
package com.meldatra.ui.my.common.debuginfo

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.meldatra.core.repository.contract.DomainFailoverType
import com.meldatra.core.utils.CacheUtils
import com.meldatra.core.utils.SnackType
import com.meldatra.core.utils.SnackbarToaster
import com.meldatra.core.utils.Utils
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.FragmentDebugInfoBinding
import com.meldatra.ui.base.BaseFragment
import com.meldatra.ui.utils.ScreenshotUtils
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.net.URI

class DebugInfoFragment : BaseFragment<FragmentDebugInfoBinding>() {

    /**
     * Resolved lazily through Koin, so the view model is created on first access and kept for this
     * fragment.
     */
    private val viewModel: DebugInfoViewModel by viewModel()

    /**
     * The three adapters are assigned in setupRecyclerViews, which onViewCreated calls before
     * setupObservers, so the collectors find them initialised.
     */
    private lateinit var serviceLatencyAdapter: DebugInfoAdapter
    private lateinit var externalSiteLatencyAdapter: DebugInfoAdapter
    private lateinit var domainFailoverResultAdapter: DomainFailoverResultAdapter

    /**
     * One row for DebugInfoAdapter. External-site rows built in this file keep the defaults
     * hasVerdict = true and isHealthy = null.
     */
    data class ServiceLatencyItem(
        val service: String,
        val latency: Long,
        val formattedLatency: String,
        val serviceUrl: String,
        val hasVerdict: Boolean = true,
        val isHealthy: Boolean? = null
    )

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
        attachToRoot: Boolean
    ): FragmentDebugInfoBinding {
        return FragmentDebugInfoBinding.inflate(inflater, container, attachToRoot)
    }

    override fun onResume() {
        super.onResume()
        // Paired with stopMonitoring in onPause, so monitoring runs only while the fragment is
        // resumed.
        viewModel.startMonitoring(requireContext())

    }

    override fun onPause() {
        super.onPause()
        viewModel.stopMonitoring()

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // On a normal teardown onPause has already called this, so stopMonitoring runs twice.
        viewModel.stopMonitoring()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Adapters must exist before the observers start, because the first collected value can
        // call submitList right away.
        setupRecyclerViews()
        setupObservers()
        setupClickListeners()
        updateDomainFailoverSectionVisibility()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Re-applied after state restoration so the section's visibility follows DebugInfoTrigger
        // and not a restored view value.
        updateDomainFailoverSectionVisibility()
    }

    /**
     * 从URL中提取域名（非默认端口时附带端口号）
     */
    private fun extractDomain(url: String): String {
        return try {
            val uri = URI(url)
            // If the URI has no host, for example input without a scheme such as "host/path", the
            // whole input string is returned unchanged.
            val host = uri.host ?: url

            // 如果有端口号且不是默认端口，包含端口号
            val port = uri.port
            // A port of -1 means the URL names none. The scheme's default port is dropped too, so
            // "https://host:8443" and "http://host:443" keep the port but "https://host:443" does not.
            val defaultPort = when (uri.scheme?.lowercase()) {
                "http", "ws" -> 80
                "https", "wss" -> 443
                else -> -1
            }
            if (port != -1 && port != defaultPort) {
                "$host:$port"
            } else {
                host
            }
        } catch (e: Exception) {
            // 如果URI解析失败，尝试简单的字符串处理
            url.substringAfter("://").substringBefore("/").substringBefore("?").substringBefore("#")
        }
    }

    private fun setupRecyclerViews() {
        bindings?.apply {
            // 设置服务连接相关RecyclerView
            serviceLatencyAdapter = DebugInfoAdapter()
            rvServiceLatency.layoutManager = LinearLayoutManager(rvServiceLatency.context)
            rvServiceLatency.adapter = serviceLatencyAdapter

            // 设置外站延迟检测RecyclerView
            externalSiteLatencyAdapter = DebugInfoAdapter()
            rvExternalSiteLatency.layoutManager = LinearLayoutManager(rvExternalSiteLatency.context)
            rvExternalSiteLatency.adapter = externalSiteLatencyAdapter

            // 设置域名线路测试区的 RecyclerView
            domainFailoverResultAdapter = DomainFailoverResultAdapter { type ->
                requestDomainFailoverTest(type)
            }
            // Card taps from this adapter go to requestDomainFailoverTest, which asks for
            // confirmation before anything runs.
            rvDomainFailover.layoutManager = LinearLayoutManager(rvDomainFailover.context)
            rvDomainFailover.adapter = domainFailoverResultAdapter
        }
    }

    private fun setupObservers() {
        // 观察调试信息
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels the collection when the view drops below STARTED and
            // restarts it on return, and the view-scoped launch ends it with the view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.debugInfo.collect { updateDebugInfo(it) }
            }
        }

        // 观察域名线路测试状态
        viewLifecycleOwner.lifecycleScope.launch {
            // collect suspends until its flow completes, so each flow gets its own launch instead
            // of sharing one block.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.domainFailoverState.collect { updateDomainFailoverState(it) }
            }
        }
    }

    /**
     * Every emission rewrites the whole panel, including version, device and user ID, which are
     * read again each time and not taken from debugInfo.
     */
    private fun updateDebugInfo(debugInfo: DebugInfoViewModel.DebugInfo) {
        bindings?.apply {
            // 更新系统信息部分
            // 更新APP版本信息
            tvVersion.text = "版本：${Utils.getVerName(requireContext())}"

            // 更新设备品牌型号信息
            tvDeviceInfo.text = "設備資訊：${Build.MANUFACTURER} ${Build.MODEL}"

            // 更新用户ID信息
            tvUserId.text = "用戶ID：${CacheUtils.getString("VChatUserID")}"

            // 更新连接状态
            val connectionText = DebugInfoHelper.statusText(debugInfo) { getString(it) }
            // The helper gets a string-resource lambda in place of a context, so it resolves text
            // through this fragment.
            tvConnectionStatus.text = "連線狀態：$connectionText"

            // 更新网络状态
            tvNetworkStatus.text = "網路狀態：${debugInfo.networkStatus}"

            // 更新时间戳
            tvTimestamp.text = "時間：${debugInfo.currentTime}"

            // 更新服务连接情况部分
            val serviceItems = DebugInfoHelper.buildLatencyItems(
                info = debugInfo,
                text = { getString(it) },
                formatLatency = { viewModel.formatLatency(it) }
            )
            // The items come from DebugInfoHelper, which receives the view model's formatter so
            // both lists format latency the same way.
            serviceLatencyAdapter.submitList(serviceItems)

            // 更新外站延迟检测部分
            val externalSiteItems = debugInfo.externalSitesLatency.map { latencyInfo ->
                ServiceLatencyItem(
                    service = latencyInfo.service,
                    latency = latencyInfo.latency,
                    formattedLatency = viewModel.formatLatency(latencyInfo.latency),
                    serviceUrl = extractDomain(latencyInfo.url)
                )
            }
            // External rows show only the host, plus the port when it is not the default, taken
            // through extractDomain from each URL.
            externalSiteLatencyAdapter.submitList(externalSiteItems)
        }
    }

    private fun setupClickListeners() {
        bindings?.apply {
            titleBar.setOnBackClickListener {
                findNavController().popBackStack()
            }

            // 保存截圖按鈕
            btnSave.setOnClickListener {
                // bindings is read again at click time, so a click that arrives after the view is
                // gone captures nothing.
                bindings?.scrollView?.let { scrollView ->
                    ScreenshotUtils.captureScreenshot(
                        context = requireContext(),
                        view = scrollView,
                        mode = ScreenshotUtils.ScreenshotMode.COMPLETE_PAGE
                    )
                }
            }

            // 點擊版本號，觸發後顯示域名線路測試區
            tvVersion.setOnClickListener {
                // Only a true result from tryTrigger reveals the section and shows the toast; any
                // other tap changes nothing on screen.
                if (DebugInfoTrigger.tryTrigger()) {
                    bindings?.domainFailoverSection?.visibility = View.VISIBLE
                    SnackbarToaster.showToast(
                        requireContext(),
                        getString(StringResources.domain_failover_test_unlocked),
                        SnackType.SUCCESS
                    )
                }
            }
        }
    }

    // ---- 域名线路测试交互 ----

    private fun updateDomainFailoverSectionVisibility() {
        // GONE rather than INVISIBLE, so the hidden section takes no layout space.
        bindings?.domainFailoverSection?.visibility =
            if (DebugInfoTrigger.isTriggered()) View.VISIBLE else View.GONE
    }

    private fun requestDomainFailoverTest(type: DomainFailoverType) {
        // This when has no else branch, so adding a DomainFailoverType entry will not compile
        // until a confirmation message is mapped for it.
        val messageRes = when (type) {
            DomainFailoverType.API -> StringResources.domain_failover_confirm_api
            DomainFailoverType.WEB_SOCKET -> StringResources.domain_failover_confirm_ws
            DomainFailoverType.FILE_UPLOAD -> StringResources.domain_failover_confirm_upload
            DomainFailoverType.FILE_DOWNLOAD -> StringResources.domain_failover_confirm_download
        }
        // Cancel has a null listener and only dismisses, so runDomainFailoverTest is called only
        // from the positive button.
        AlertDialog.Builder(requireContext())
            .setTitle(StringResources.domain_failover_confirm_title)
            .setMessage(messageRes)
            .setNegativeButton(android.R.string.cancel, null)
            .setPositiveButton(StringResources.domain_failover_confirm_run) { _, _ ->
                viewModel.runDomainFailoverTest(type)
            }
            .show()
    }

    private fun updateDomainFailoverState(state: DebugInfoViewModel.DomainFailoverUiState) {
        // Returns early when the view is gone, leaving the adapter untouched.
        val b = bindings ?: return
        b.tvDomainFailoverStatus.text = if (!state.isAvailable) {
            getString(StringResources.domain_failover_test_status_unavailable)
        } else {
            // Both totals are DomainFailoverType.entries.size, which is four for the four mapped
            // types. For example, 3 mechanism passes and 2 full passes give the arguments 3, 4, 2,
            // 4.
            getString(
                StringResources.domain_failover_summary,
                state.countMechanismPassed,
                DomainFailoverType.entries.size,
                state.countFullyPassed,
                DomainFailoverType.entries.size
            )
        }

        // One card per enum entry, even before any test has run. state.results[type] is null for
        // types with no result, and runningType lets the adapter mark the card in progress.
        val items = DomainFailoverType.entries.map { type ->
            DomainFailoverCardItem(
                type = type,
                result = state.results[type],
                isAvailable = state.isAvailable,
                runningType = state.runningType
            )
        }
        domainFailoverResultAdapter.submitList(items)
    }
}
