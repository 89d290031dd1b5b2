/*
 * Turns each kick-purge state into the notice to show: a string resource, a snack severity, and
 * whether the text is formatted with the deleted-message count. COMPLETED is the only success and
 * the only notice that uses the count.
 */
package com.meldatra.ui.chat.kickpurge

import androidx.annotation.StringRes
import com.meldatra.core.kickpurge.KickPurgeState
import com.meldatra.core.utils.SnackType
import com.meldatra.sdk.StringResources

/**
 * Maps a kick-purge [KickPurgeState] to the notice shown to the admin.
 */
internal object KickPurgeNoticeMapper {

    /**
     * The caller picks between getString with the count and getString without arguments based on
     * showsCount.
     */
    data class Notice(
        @StringRes val textRes: Int,
        val type: SnackType,
        /** Whether [textRes] takes the deleted-message count as its one format argument. */
        val showsCount: Boolean,
    )

    /**
     * The when has no else branch, so a new KickPurgeState value needs its own branch here before
     * this compiles.
     */
    fun toNotice(state: KickPurgeState): Notice = when (state) {
        KickPurgeState.UNKNOWN -> Notice(
            StringResources.kick_purge_result_unknown, SnackType.WARNING, false,
        )
        KickPurgeState.REJECTED -> Notice(
            StringResources.kick_purge_result_rejected, SnackType.ERROR, false,
        )
        KickPurgeState.PROCESSING -> Notice(
            StringResources.kick_purge_result_processing, SnackType.WARNING, false,
        )
        KickPurgeState.INCOMPLETE -> Notice(
            StringResources.kick_purge_result_incomplete, SnackType.WARNING, false,
        )
        KickPurgeState.COMPLETED -> Notice(
            StringResources.kick_purge_result_completed, SnackType.SUCCESS, true,
        )
    }
}
