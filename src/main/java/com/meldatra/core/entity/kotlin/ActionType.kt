/*
 * Two-value choice between agreeing and rejecting, with no numeric code.
 */
package com.meldatra.core.entity.kotlin

enum class ActionType { AGREE, REJECT }
