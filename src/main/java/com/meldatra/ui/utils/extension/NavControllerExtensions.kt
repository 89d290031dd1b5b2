package com.meldatra.ui.utils.extension

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDirections
import androidx.navigation.NavOptions
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.navOptions
import timber.log.Timber

/**
 * Safely navigates using the provided NavDirections.
 * Prevents crashes due to navigation action not found errors.
 */
fun NavController.navigateSafely(directions: NavDirections) {
    try {
        val destination = currentDestination
        // A null currentDestination counts as a missing action, so nothing is navigated and only a
        // debug line is logged.
        if (destination?.getAction(directions.actionId) == null) {
            Timber.tag("SafeNavigation").d(
                "Navigation action ${directions.actionId} not found from current destination ${destination?.id}"
            )
            return
        }
        navigate(directions)
    } catch (throwable: Exception) {
        Timber.tag("SafeNavigation").d("Navigation failed: ${throwable.message}")
    }
}

/**
 * Navigates to a destination ID using an optional NavOptions.
 * Validates that the destination exists in the current navigation graph before navigation.
 */
fun NavController.navigateToDestinationSafely(
    destinationId: Int,
    bundle: Bundle? = null,
    options: NavOptions? = null
) {
    try {
        val graph = this.graph
        // Reading graph before one is set throws, and the catch below logs that as an error.
        if (graph.findNode(destinationId) == null) {
            Timber.tag("SafeNavigation").d(
                "Destination $destinationId not found in navigation graph ${graph.id}"
            )
            return
        }
        navigate(destinationId, bundle, options)
    } catch (throwable: Exception) {
        Timber.tag("SafeNavigation").e(throwable, "Navigation to destination $destinationId failed")
    }
}

/**
 * Safely navigates and clears the back stack up to the given destination ID.
 * Optionally sets launchSingleTop and allows extra NavOptionsBuilder customization.
 */
fun NavController.navigateClearingTo(
    directions: NavDirections,
    popUpToId: Int,
    inclusive: Boolean = false,
    launchSingleTop: Boolean = true,
    configure: (NavOptionsBuilder.() -> Unit)? = null
) {
    try {
        val currentDestination = currentDestination
        if (currentDestination?.getAction(directions.actionId) == null) {
            Timber.tag("SafeNavigation").d(
                "navigateClearingTo action ${directions.actionId} not found from ${currentDestination?.id}"
            )
            return
        }
        val popUpToNode = graph.findNode(popUpToId)
        // This check only logs. Navigation still goes ahead with popUpTo on the unknown id.
        if (popUpToNode == null) {
            Timber.tag("SafeNavigation").d(
                "navigateClearingTo popUpTo destination $popUpToId not found in graph ${graph.id}"
            )
            // still attempt navigation — but no popUpTo will be found.
        }
        navigate(
            directions,
            navOptions {
                popUpTo(popUpToId) { this.inclusive = inclusive }
                this.launchSingleTop = launchSingleTop
                // configure runs last, so it can override the popUpTo and launchSingleTop set
                // above.
                configure?.invoke(this)
            }
        )
    } catch (throwable: Exception) {
        Timber.tag("SafeNavigation").d("navigateClearingTo failed: ${throwable.message}")
    }
}
