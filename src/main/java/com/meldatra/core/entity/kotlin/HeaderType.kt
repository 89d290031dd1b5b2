/*
 * Links each header kind to the string resource used for its title.
 */
package com.meldatra.core.entity.kotlin

import androidx.annotation.StringRes
import com.meldatra.sdk.StringResources

enum class HeaderType(
    @param:StringRes val titleRes: Int
) {
    CONTACTS(StringResources.contact),
    GROUPS(StringResources.group),
    CHAT(StringResources.chat)
}
