/*
 * Defines two constants; an exhaustive Kotlin when over this enum must handle both.
 */
package com.meldatra.ui.user

enum class CommonGroupViewAllAction {
    SHOW_ALL,
    UPGRADE_PROMPT
}
