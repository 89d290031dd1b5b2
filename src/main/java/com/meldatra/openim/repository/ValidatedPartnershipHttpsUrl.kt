@file:JvmName("IMPartnershipInquiryRepositoryKt")

package com.meldatra.openim.repository

import java.net.URI
import java.net.URISyntaxException

/**
 * Returns the trimmed [raw] value only if it is an absolute HTTPS URL with a
 * non-blank host, no user info, a port within range and no empty explicit port;
 * otherwise returns null.
 */
fun validatedPartnershipHttpsUrl(raw: String?): String? {
    val candidate = raw?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    return try {
        // parseServerAuthority throws URISyntaxException unless the authority parses as host and
        // optional port, so host and port below are populated.
        val parsed = URI(candidate).parseServerAuthority()
        val secureCarrierUrl = parsed.isAbsolute &&
            !parsed.isOpaque &&
            parsed.scheme?.equals("https", ignoreCase = true) == true &&
            !parsed.host.isNullOrBlank() &&
            parsed.rawUserInfo == null &&
            (parsed.port == -1 || parsed.port in 0..65535) &&
            // Rejects an explicit empty port.
            !parsed.rawAuthority.endsWith(":")
        candidate.takeIf { secureCarrierUrl }
    } catch (_: URISyntaxException) {
        null
    }
}
