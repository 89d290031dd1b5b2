/*
 * Groups a list of collects under a chat name and a timestamp. As a data class, its equality
 * covers all three fields.
 */
package com.meldatra.ui.my.collect

import com.meldatra.core.entity.kotlin.Collect

data class CollectGroup(
	val chatName: String,
	val timestamp: Long,
	val collects: List<Collect>
)
