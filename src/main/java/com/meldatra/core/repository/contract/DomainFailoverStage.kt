/*
 * Nine stage values whose ordinals and values() order follow declaration, from READY through
 * COMPLETE.
 */
package com.meldatra.core.repository.contract

enum class DomainFailoverStage {
    READY,
    VERIFYING_SWITCH,
    VERIFYING_API,
    RECONNECTING_WS,
    UPLOADING_FILE,
    PREPARING_DOWNLOAD,
    DOWNLOADING_FILE,
    RESTORING,
    COMPLETE
}
