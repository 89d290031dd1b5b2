/*
 * Shared constant for the chat server request models.
 */
package com.meldatra.openim.api.model

/**
 * Default platform in the login and register requests.
 */
const val PLATFORM_ANDROID = 2
