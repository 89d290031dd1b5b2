/*
 * Four refresh reasons; an exhaustive when must cover each one, including SERVER_DENIED_20738.
 */
package com.meldatra.core.repository.contract

enum class GroupCreationRefreshReason {
    LOGIN_READY,
    APP_FOREGROUND,
    USER_ATTEMPT,
    SERVER_DENIED_20738
}
