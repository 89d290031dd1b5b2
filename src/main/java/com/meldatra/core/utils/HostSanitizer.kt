package com.meldatra.core.utils

import java.net.URI
import java.util.Locale

/**
 * Reduces a URL or host to a lowercase host for diagnostics/logs. Paths,
 * credentials and ports are dropped; IP addresses are replaced with "ip_redacted".
 */
object HostSanitizer {
    private val labelPattern = Regex("[a-z0-9](?:[a-z0-9-]*[a-z0-9])?")

    /** @return lowercase host, "ip_redacted", or null when the input is invalid. */
    fun sanitizeHost(rawInput: String?): String? = runCatching {
        val input = rawInput?.trim()?.takeIf { it.isNotEmpty() && it.length <= 4096 } ?: return null
        if (input == "ip_redacted") return input
        val parsed = URI(if ("://" in input) input else "https://$input")
        if (parsed.scheme?.lowercase(Locale.ROOT) !in setOf("http", "https", "ws", "wss")) return null
        val host = parsed.host?.substringAfter("[")?.substringBefore("]")
            ?.lowercase(Locale.ROOT)
            ?: return null
        if (':' in host) return "ip_redacted"
        val labels = host.split('.')
        val allLabels = labels.all { label ->
            label.isNotEmpty() && label.length < 64 && labelPattern.matches(label)
        }
        when {
            labels.all { Regex("[0-9]+").matches(it) } -> "ip_redacted"
            host.length > 253 || !allLabels -> null
            else -> host
        }
    }.getOrNull()

    /** The host of a business API address as reported in traces: the sanitized host, or null. */
    fun businessDomain(rawInput: String?): String? = sanitizeHost(rawInput)
}
