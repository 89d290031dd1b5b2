package com.meldatra.core.utils

/** One WebSocket connection attempt of a domain observation is a [WSDomainAttempt]. */
typealias DomainAttemptMetrics = WSDomainAttempt
