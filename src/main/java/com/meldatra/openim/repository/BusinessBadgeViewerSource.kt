/*
 * Supplies the current badge viewer, or null when there is none.
 */
package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.BusinessBadgeViewer

fun interface BusinessBadgeViewerSource {
    fun current(): BusinessBadgeViewer?
}
