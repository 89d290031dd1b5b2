package com.meldatra.core.utils

import com.meldatra.sdk.R

/**
 * Kind of a toast shown by [SnackbarToaster]: its icon (-1 for none), its background and the text
 * shown when the caller passes a blank message.
 */
enum class SnackType(val iconRes: Int, val backgroundRes: Int, val messageRes: Int) {
    DEFAULT(-1, R.drawable.toast_background, R.string.tips),
    INFO(R.drawable.ic_blue_info, R.drawable.bg_ffffff_corner_4, R.string.tips),
    SUCCESS(R.drawable.ic_green_check_success, R.drawable.bg_ffffff_corner_4, R.string.operation_success),
    WARNING(R.drawable.ic_yellow_exclamation, R.drawable.bg_ffffff_corner_4, R.string.tips),
    WARNING_BLACK(R.drawable.ic_yellow_exclamation, R.drawable.vchat_toast_background, R.string.tips),
    ERROR(R.drawable.ic_error_red, R.drawable.bg_ffffff_corner_4, R.string.operation_failed),
}
