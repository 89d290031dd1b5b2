package com.meldatra.core.entity.kotlin

/**
 * The purpose ("usedFor") of an SMS verification code sent to a phone number.
 */
enum class PhoneCodeType(val value: Int) {
    LOGIN_OR_FORGOT_PASSWORD(2),
}
