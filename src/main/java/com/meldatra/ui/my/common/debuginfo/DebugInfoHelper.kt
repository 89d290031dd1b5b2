/*
 * Turns a DebugInfo snapshot into the status text, latency rows and status icons shown on the
 * debug screen. The caller supplies string lookup and latency formatting as functions.
 */
package com.meldatra.ui.my.common.debuginfo

import com.meldatra.openim.api.model.LatencyMeasurement
import com.meldatra.sdk.DrawableResourceIds
import com.meldatra.sdk.StringResources

import java.net.URI

public object DebugInfoHelper {
  /**
   * While measuring, the result is the checking string. Until "ws" is in measuredTypes it is the
   * incomplete string, and only after that is connectionStatus shown.
   */
  public fun statusText(info: DebugInfoViewModel.DebugInfo, text: (Int) -> String): String {
    return if (info.isMeasuring) {
      text(StringResources.diagnostic_checking)
    } else if (!info.measuredTypes.contains("ws")) {
      text(StringResources.diagnostic_incomplete)
    } else {
      info.connectionStatus
    }
  }

  public fun extractHost(urlStr: String): String {
    return try {
      val uri = URI(urlStr)
      val host = uri.host ?: urlStr
      if (uri.port != -1 && uri.port != 80 && uri.port != 443) "$host:${uri.port}" else host
    } catch (_: Exception) {
      // On a parse error, the text before the first slash is kept, then cut again before the first
      // question mark.
      urlStr.split("/").first().split("?").first()
    }
  }

  public fun buildLatencyItems(
    info: DebugInfoViewModel.DebugInfo,
    text: (Int) -> String,
    formatLatency: (Long) -> String,
  ): List<DebugInfoFragment.ServiceLatencyItem> {
    return LatencyMeasurement.PROBED_TYPES.map { type ->
      val measurement = info.serviceLatency.find { it.type == type }
      val checking = info.isMeasuring
      val isMeasured = info.measuredTypes.contains(type)
      // A measurement is shown only when it exists, the run has finished and its type is in
      // measuredTypes. Otherwise the row reads checking or incomplete and has no verdict.
      val displayLatency = if (measurement == null || checking || !isMeasured) null else measurement
      DebugInfoFragment.ServiceLatencyItem(
          service = when (type) {
            "business" -> "Business"
            "api" -> "API"
            "ws" -> "WS"
            "fileDownload" -> "File"
            else -> type
          },
          latency = displayLatency?.latencyMs ?: 0L,
          formattedLatency = when {
            checking -> text(StringResources.diagnostic_checking)
            displayLatency == null -> text(StringResources.diagnostic_incomplete)
            !displayLatency.healthy -> text(StringResources.diagnostic_failed)
            else -> formatLatency(displayLatency.latencyMs)
          },
          serviceUrl = displayLatency?.domain?.let { extractHost(it) } ?: "",
          hasVerdict = displayLatency != null,
          isHealthy = displayLatency?.healthy,
      )
    }
  }

  public fun getStatusIcon(item: DebugInfoFragment.ServiceLatencyItem): Int? {
    if (!item.hasVerdict) return null
    val healthy = item.isHealthy
    return when {
      healthy == true -> DrawableResourceIds.ic_green_check_success
      healthy == false -> DrawableResourceIds.ic_error_red
      // This branch is reached only when isHealthy is null, and then a latency under 1000 ms
      // counts as success.
      item.latency < 1000L -> DrawableResourceIds.ic_green_check_success
      else -> DrawableResourceIds.ic_error_red
    }
  }
}
