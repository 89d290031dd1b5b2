/*
 * Builds one localized line from a GroupInviteSummary by rendering a plural string for each
 * non-empty bucket and joining them with a localized separator.
 */
package com.meldatra.ui.chat.groupDetail.invite

import android.content.Context
import com.meldatra.sdk.Plurals
import com.meldatra.sdk.StringResources

object InviteSummaryFormatter {
	/**
	 * Joins the localized plural line of every non-empty bucket of [summary].
	 */
	@Suppress("UnusedPrivateMember")
	fun format(context : Context, summary : GroupInviteSummary) : String {
		val resources = context.resources
		// Zero buckets are dropped, so joined=2, awaitingAdmin=1 gives two lines; count is passed
		// twice, once to pick the plural form and once as the format argument.
		val parts = listOf(
			Plurals.group_invite_result_joined_count to summary.joined,
			Plurals.group_invite_result_awaiting_invitee_count to summary.awaitingInvitee,
			Plurals.group_invite_result_awaiting_admin_count to summary.awaitingAdmin
		).filter { (_, count) -> count > 0 }
			.map { (pluralRes, count) -> resources.getQuantityString(pluralRes, count, count) }

		// A summary with all three counts at zero yields an empty string.
		return parts.joinToString(separator = context.getString(StringResources.group_invite_result_separator))
	}
}
