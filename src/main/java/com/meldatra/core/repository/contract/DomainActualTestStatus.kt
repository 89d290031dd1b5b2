/*
 * States of an actual domain test, including a skip when not logged in.
 */
package com.meldatra.core.repository.contract

enum class DomainActualTestStatus {
    NOT_RUN,
    RUNNING,
    PASSED,
    SKIPPED_NOT_LOGGED_IN,
    FAILED
}
