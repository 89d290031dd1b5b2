/*
 * Pulls error codes of failed entries from batch-forward results.
 */
package com.meldatra.openim.repository

import io.openim.android.sdk.models.BatchForwardSourceResult

/**
 * Null inner lists count as empty; all-ok input yields empty.
 */
internal val BatchForwardErrorCodes: (List<BatchForwardSourceResult>) -> List<Int> = { results ->
    results
        .flatMap { it.results.orEmpty() }
        .filterNot { it.isOk }
        .map { it.errCode }
}
