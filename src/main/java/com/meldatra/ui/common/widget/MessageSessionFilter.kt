/*
 * Filter choices for the message session list, each mapped to its label string resource.
 */
package com.meldatra.ui.common.widget

import com.meldatra.sdk.StringResources

enum class MessageSessionFilter {
    ALL, UNREAD, GROUP;

    val displayNameRes: Int
        get() = when (this) {
            ALL -> StringResources.all
            UNREAD -> StringResources.unread
            GROUP -> StringResources.group
        }
}
