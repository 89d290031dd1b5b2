/*
 * Names which kind of load, if any, a screen runs.
 */
package com.meldatra.ui.base

enum class LoadingState {
    Idle,
    Loading,
    Refreshing,
    LoadingMore,
}
