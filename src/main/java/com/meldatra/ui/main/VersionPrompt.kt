package com.meldatra.ui.main

/**
 * The update prompt to show: none, an optional update, or a forced one.
 */
enum class VersionPrompt {
    NONE,
    OPTIONAL,
    FORCE,
}
