package com.meldatra.ui.chat.groupDetail

/**
 * Empty callback for parameters that need a () -> Unit with no action.
 */
private val NoOpAction: () -> Unit = {}
