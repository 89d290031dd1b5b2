/*
 * Names two password flows: setting a new one or modifying.
 */
package com.meldatra.ui.my.safe

enum class PasswordMode {
    SET,
    MODIFY
}
