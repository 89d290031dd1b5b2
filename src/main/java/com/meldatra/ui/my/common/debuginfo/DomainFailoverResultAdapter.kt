/*
 * Renders one card per failover test type in a RecyclerView, showing the two target domains, a
 * state line, mechanism and end-to-end status, and optional technical details. Cards are diffed by
 * type, so a card keeps its identity across submitted lists, while any change in the item's
 * contents rebinds it. Each bind works out whether this card's test is the one running, and while
 * any test runs every run button is disabled. Which cards show their details is adapter-held state
 * keyed by type, flipped on tap and redrawn with notifyItemChanged. Run taps go only to the onRun
 * callback with the card's type.
 */
package com.meldatra.ui.my.common.debuginfo

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.meldatra.core.repository.contract.DomainActualTestStatus
import com.meldatra.core.repository.contract.DomainFailoverCaseResult
import com.meldatra.core.repository.contract.DomainFailoverStage
import com.meldatra.core.repository.contract.DomainFailoverTestFailure
import com.meldatra.core.repository.contract.DomainFailoverType
import com.meldatra.sdk.ColorIds
import com.meldatra.sdk.StringResources
import com.meldatra.sdk.databinding.ItemDomainFailoverTestBinding
import androidx.core.content.ContextCompat
import java.net.URI

/**
 * The adapter never starts a test itself; it passes the tapped card's type to onRun and waits for
 * a new list with updated runningType and result.
 */
class DomainFailoverResultAdapter(
    private val onRun: (DomainFailoverType) -> Unit,
) : ListAdapter<DomainFailoverCardItem, DomainFailoverResultAdapter.ViewHolder>(ItemDiffCallback()) {

    /**
     * Keyed by type rather than position, so an expanded card stays expanded after submitList
     * reorders or replaces items; entries are never cleared, but they only take effect while the
     * card has details.
     */
    private val expandedIds = mutableSetOf<DomainFailoverType>()

    class ItemDiffCallback : DiffUtil.ItemCallback<DomainFailoverCardItem>() {
        override fun areItemsTheSame(
            oldItem: DomainFailoverCardItem,
            newItem: DomainFailoverCardItem,
        ): Boolean {
            // Identity is the test type alone, so two items with the same type in one list would
            // be treated as the same card.
            return oldItem.type == newItem.type
        }

        override fun areContentsTheSame(
            oldItem: DomainFailoverCardItem,
            newItem: DomainFailoverCardItem,
        ): Boolean {
            // Whole-item equality, so a change in result, runningType or availability makes
            // DiffUtil rebind the card.
            return oldItem == newItem
        }
    }

    inner class ViewHolder(
        private val binding: ItemDomainFailoverTestBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: DomainFailoverCardItem) {
            val context = binding.root.context
            val result = item.result
            val runningType = item.runningType
            // runningType names the test currently in progress for the whole list; a non-null
            // value for another type means this card is idle but blocked.
            val isRunning = runningType == item.type
            // For example, a result with a failure but no mechanism still counts as having
            // details, and the panel then shows only the failure line.
            val hasDetails = result?.mechanism != null || result?.failure != null
            // Requiring hasDetails keeps a leftover expandedIds entry from opening an empty panel.
            val expanded = hasDetails && expandedIds.contains(item.type)

            binding.tvType.setText(typeLabelRes(item.type))
            binding.tvDomainA.text = shortenDomain(result?.target?.domainA.orEmpty())
            binding.tvDomainB.text = shortenDomain(result?.target?.domainB.orEmpty())
            binding.tvSwitchHint.setText(switchHintRes(item.type, result))

            binding.tvState.text = context.getString(stateTextRes(item, isRunning))
            binding.tvState.setTextColor(
                ContextCompat.getColor(
                    context,
                    when {
                        // Order matters: a running test overrides the colour of any earlier
                        // result, and a full pass is checked before a partial pass or a failure.
                        isRunning -> ColorIds.foreground_primary
                        result?.fullyPassed == true -> ColorIds.foreground_green
                        result?.partiallyPassed == true -> ColorIds.foreground_primary
                        result?.failure != null -> ColorIds.foreground_red
                        else -> ColorIds.foreground_secondary
                    },
                ),
            )

            binding.tvMechanism.text = context.getString(
                resolveMechanismStatus(result, isRunning),
            )
            binding.tvActual.text = context.getString(resolveActualStatus(result))
            binding.tvTechnicalToggle.isVisible = hasDetails
            binding.tvTechnical.isVisible = expanded
            binding.tvTechnicalToggle.setText(
                if (expanded) {
                    StringResources.domain_failover_hide_details
                } else {
                    StringResources.domain_failover_show_details
                },
            )
            binding.tvTechnical.text = buildTechnicalDetails(result)

            binding.tvTechnicalToggle.setOnClickListener {
                // remove returns false when the type was absent, so this pair flips membership in
                // a single step.
                if (!expandedIds.remove(item.type)) {
                    expandedIds.add(item.type)
                }
                val position = bindingAdapterPosition
                // The holder can be detached or mid-removal when tapped; without this check
                // notifyItemChanged would receive NO_POSITION.
                if (position != RecyclerView.NO_POSITION) {
                    notifyItemChanged(position)
                }
            }

            binding.btnRun.setText(
                context.getString(
                    if (isRunning) {
                        // While running, the button label reports the current stage instead of an
                        // action.
                        stageTextRes(result?.stage)
                    } else if (hasDetails) {
                        StringResources.domain_failover_rerun_one
                    } else {
                        StringResources.domain_failover_run_one
                    },
                ),
            )
            // Only one test may run at a time across all cards, so any running test disables every
            // button, not only its own.
            binding.btnRun.isEnabled = item.isAvailable && runningType == null
            binding.btnRun.setOnClickListener { onRun(item.type) }
        }

        /**
         * Builds the path and mechanism summary when a mechanism exists and appends any failure
         * line; with no mechanism it returns just the failure line, or an empty string when there
         * is neither.
         */
        private fun buildTechnicalDetails(result: DomainFailoverCaseResult?): String {
            val context = binding.root.context
            val mechanism = result?.mechanism
            if (result != null && mechanism != null) {
                // Each visited domain is labelled by the target it matches, for example a timeline
                // of domainA, domainB, domainA gives "A → B → A", and anything else shows "?".
                val path = mechanism.timeline.joinToString(" → ") { domain ->
                    when (domain) {
                        result.target.domainA -> "A"
                        result.target.domainB -> "B"
                        else -> "?"
                    }
                }
                val restored = context.getString(
                    if (mechanism.restoreSucceeded) {
                        StringResources.domain_failover_restored
                    } else {
                        StringResources.domain_failover_not_restored
                    },
                )

                // Transport tests report circuit breaker state and failure count, while file tests
                // report per-domain probe health instead.
                val text = if (result.target.type.isTransport) {
                    context.getString(
                        StringResources.domain_failover_technical_transport,
                        path,
                        mechanism.breakerState,
                        mechanism.failureCount,
                        if (mechanism.activeDomain == mechanism.to) "" else shortenDomain(mechanism.activeDomain),
                        restored,
                    )
                } else {
                    // Probes are labelled against mechanism.from and mechanism.to, not the target
                    // domains used for the path, giving text such as "A=OK · B=FAIL".
                    val probes = mechanism.probeResults.joinToString(" · ") { probe ->
                        val name = when (probe.domain) {
                            mechanism.from -> "A"
                            mechanism.to -> "B"
                            else -> "?"
                        }
                        "$name=${if (probe.healthy) "OK" else "FAIL"}"
                    }
                    context.getString(
                        StringResources.domain_failover_technical_probe,
                        path,
                        probes,
                        if (mechanism.activeDomain == mechanism.to) "" else shortenDomain(mechanism.activeDomain),
                        restored,
                    )
                }

                // A failure is added on its own line below the mechanism summary rather than
                // replacing it.
                return result.failure?.let { failure ->
                    "$text\n${context.getString(StringResources.domain_failover_detail_failure, failureText(failure))}"
                } ?: text
            }

            return result?.failure?.let { failure ->
                context.getString(StringResources.domain_failover_detail_failure, failureText(failure))
            }.orEmpty()
        }

        /**
         * Both core validation failures share one mechanism message; because the when is an
         * expression with no else branch, a new enum constant must be mapped here before the code
         * compiles.
         */
        private fun failureText(failure: DomainFailoverTestFailure): String {
            val context = binding.root.context
            return context.getString(
                when (failure) {
                    DomainFailoverTestFailure.UNAVAILABLE -> StringResources.domain_failover_failure_unavailable
                    DomainFailoverTestFailure.LOGIN_REQUIRED -> StringResources.domain_failover_failure_login
                    DomainFailoverTestFailure.CORE_RESULT_INVALID,
                    DomainFailoverTestFailure.CORE_VALIDATION_FAILED,
                    -> StringResources.domain_failover_failure_mechanism
                    DomainFailoverTestFailure.API_REQUEST_FAILED -> StringResources.domain_failover_failure_api
                    DomainFailoverTestFailure.WS_RECONNECT_TIMEOUT -> StringResources.domain_failover_failure_ws
                    DomainFailoverTestFailure.FILE_UPLOAD_FAILED -> StringResources.domain_failover_failure_upload
                    DomainFailoverTestFailure.FILE_DOWNLOAD_FAILED -> StringResources.domain_failover_failure_download
                    DomainFailoverTestFailure.FILE_CONTENT_MISMATCH -> StringResources.domain_failover_failure_checksum
                    DomainFailoverTestFailure.RESTORE_FAILED -> StringResources.domain_failover_failure_restore
                    DomainFailoverTestFailure.SDK_CALL_FAILED -> StringResources.domain_failover_failure_sdk
                },
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemDomainFailoverTestBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * API and WebSocket tests are transport tests; the file upload and download types use the
     * probe wording and details.
     */
    private val DomainFailoverType.isTransport: Boolean
        get() = this == DomainFailoverType.API || this == DomainFailoverType.WEB_SOCKET

    private fun typeLabelRes(type: DomainFailoverType): Int =
        when (type) {
            DomainFailoverType.API -> StringResources.domain_failover_test_api
            DomainFailoverType.WEB_SOCKET -> StringResources.domain_failover_test_ws
            DomainFailoverType.FILE_UPLOAD -> StringResources.domain_failover_test_upload
            DomainFailoverType.FILE_DOWNLOAD -> StringResources.domain_failover_test_download
        }

    private fun switchHintRes(type: DomainFailoverType, result: DomainFailoverCaseResult?): Int =
        when {
            // The hint says whether the switch is expected or already passed, with separate
            // wording for transport and probe tests.
            result?.mechanismPassed == true && type.isTransport ->
                StringResources.domain_failover_switch_transport_passed
            result?.mechanismPassed == true -> StringResources.domain_failover_switch_probe_passed
            type.isTransport -> StringResources.domain_failover_switch_transport_expected
            else -> StringResources.domain_failover_switch_probe_expected
        }

    private fun stateTextRes(item: DomainFailoverCardItem, isRunning: Boolean): Int =
        when {
            // Unavailability is checked first, so an unavailable card reads as unavailable even if
            // it holds an old result.
            !item.isAvailable -> StringResources.domain_failover_state_unavailable
            isRunning -> StringResources.domain_failover_state_running
            item.result?.fullyPassed == true -> StringResources.domain_failover_state_complete
            item.result?.partiallyPassed == true -> StringResources.domain_failover_state_mechanism_only
            item.result?.failure != null -> StringResources.domain_failover_state_failed
            else -> StringResources.domain_failover_state_not_run
        }

    private fun resolveMechanismStatus(result: DomainFailoverCaseResult?, isRunning: Boolean): Int =
        when {
            // Once a mechanism result exists during a run, the line reports passed or failed from
            // it rather than running.
            isRunning && result?.mechanism == null -> StringResources.domain_failover_mechanism_running
            result?.mechanismPassed == true -> StringResources.domain_failover_mechanism_passed
            // A failure with no mechanism result still reads as a mechanism failure, not as not
            // run.
            result?.mechanism != null || result?.failure != null -> StringResources.domain_failover_mechanism_failed
            else -> StringResources.domain_failover_mechanism_not_run
        }

    private fun resolveActualStatus(result: DomainFailoverCaseResult?): Int =
        when (result?.actual?.status) {
            DomainActualTestStatus.RUNNING -> StringResources.domain_failover_actual_running
            // A passed upload may leave its uploaded object behind, and that case gets its own
            // passed message.
            DomainActualTestStatus.PASSED -> if (result?.actual?.uploadedObjectMayRemain == true) {
                StringResources.domain_failover_actual_passed_file_remains
            } else {
                StringResources.domain_failover_actual_passed
            }
            DomainActualTestStatus.SKIPPED_NOT_LOGGED_IN -> StringResources.domain_failover_actual_login_required
            DomainActualTestStatus.FAILED -> StringResources.domain_failover_actual_failed
            // A missing result or missing actual status reads the same as a test that never ran.
            DomainActualTestStatus.NOT_RUN,
            null,
            -> StringResources.domain_failover_actual_not_run
        }

    private fun stageTextRes(stage: DomainFailoverStage?): Int =
        when (stage) {
            DomainFailoverStage.VERIFYING_SWITCH -> StringResources.domain_failover_stage_switch
            DomainFailoverStage.VERIFYING_API -> StringResources.domain_failover_stage_api
            DomainFailoverStage.RECONNECTING_WS -> StringResources.domain_failover_stage_ws
            DomainFailoverStage.UPLOADING_FILE -> StringResources.domain_failover_stage_upload
            DomainFailoverStage.PREPARING_DOWNLOAD -> StringResources.domain_failover_stage_prepare_download
            DomainFailoverStage.DOWNLOADING_FILE -> StringResources.domain_failover_stage_download
            DomainFailoverStage.RESTORING -> StringResources.domain_failover_stage_restore
            else -> StringResources.domain_failover_state_running
        }

    // Reduces a URL to scheme://host[:port] for display; falls back to plain string trimming
    private fun shortenDomain(value: String): String {
        // Blank input shows a dash instead of an empty label.
        if (value.isBlank()) return "—"
        return runCatching {
            val uri = URI(value)
            val scheme = uri.scheme
            val host = uri.host
            // Input without a scheme or host, such as "example.com/path?x=1", is kept whole apart
            // from the query, giving "example.com/path".
            if (scheme.isNullOrBlank() || host.isNullOrBlank()) {
                value.substringBefore('?')
            } else {
                buildString {
                    // The scheme keeps its original case; it is lowercased only for the
                    // default-port lookup below.
                    append(uri.scheme)
                    append("://")
                    append(uri.host)
                    val defaultPort = when (scheme.lowercase()) {
                        "http", "ws" -> 80
                        "https", "wss" -> 443
                        else -> -1
                    }
                    if (uri.port != -1 && uri.port != defaultPort) {
                        append(":${uri.port}")
                    }
                }
            }
        }.getOrElse {
            // The URI constructor throws on malformed input such as a string containing spaces;
            // this fallback strips the query, fragment and trailing slashes from the raw text.
            value
                .substringBefore('?')
                .substringBefore('#')
                .trimEnd('/')
        }
    }
}
