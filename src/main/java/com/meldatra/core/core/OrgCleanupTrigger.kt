package com.meldatra.core.core

/** Why an organisation data cleanup runs; [label] goes into logs and telemetry tags. */
enum class OrgCleanupTrigger(val label: String) {
    CROSS_BRAND_CHANGE("cross_brand_change"),
    SHARED_USER_LOGOUT("shared_user_logout"),
}
