/*
 * One category list entry; value is optional secondary text, hidden when empty.
 */
package com.meldatra.ui.my.chatsetting.quickreply

internal data class QuickReplyCategoryRow(
    val id: String?,
    val name: String,
    val value: String = "",
)
