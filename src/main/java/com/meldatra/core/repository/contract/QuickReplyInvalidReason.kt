/*
 * Ten constants name which part of a quick reply is invalid or unavailable.
 */
package com.meldatra.core.repository.contract

enum class QuickReplyInvalidReason {
    REVISION,
    TEXT,
    NAME,
    CATEGORY_NAME,
    NOT_FOUND,
    ORDER,
    CONTENT,
    ATTACHMENT,
    ATTACHMENT_UNAVAILABLE,
    FILE_TOO_LARGE
}
