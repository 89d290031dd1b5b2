/*
 * Inflates the call, auth and main navigation graphs, then checks each start destination and that
 * every action found in a graph leads to a destination of that same graph, nested graphs included.
 * Every int field of ResourceIds is tried as an action id on every destination.
 */
package com.meldatra.sdk

import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavInflater
import androidx.navigation.NavigatorProvider
import androidx.navigation.fragment.DialogFragmentNavigator
import androidx.navigation.fragment.FragmentNavigator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigationGraphsTest {

    @Test
    fun everyGraphInflatesAndEveryActionReachesADestinationOfItsGraph() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // NavInflater needs a navigator for each kind of destination the graphs use: graphs,
        // fragments and dialogs.
        val provider = NavigatorProvider().apply {
            addNavigator(NavGraphNavigator(this))
            addNavigator(FragmentNavigator(activity, activity.supportFragmentManager, 0))
            addNavigator(DialogFragmentNavigator(activity, activity.supportFragmentManager))
        }
        val inflater = NavInflater(activity, provider)
        val idFields = ResourceIds::class.java.fields.map { it.getInt(null) }

        for ((graphId, start) in listOf(
            Navigation.call_navigation to ResourceIds.incomingCallFragment,
            Navigation.vchat_auth_nav to ResourceIds.loginFragment,
            Navigation.vchat_main_nav to ResourceIds.newsFragment,
        )) {
            val graph = inflater.inflate(graphId)
            assertEquals(start, graph.startDestinationId)
            // The graph itself is included, so its own actions are checked and its id counts as a
            // valid target.
            val all = destinations(graph) + graph
            val ids = all.map { it.id }.toSet()
            var actions = 0
            for (d in all) for (id in idFields) d.getAction(id)?.let {
                actions++
                assertTrue("action ${activity.resources.getResourceEntryName(id)}", it.destinationId in ids)
            }
            // Fails if no action was found, which would mean the scan checked nothing.
            assertTrue(actions > 0)
        }
    }

    /**
     * Flattens nested graphs depth first, keeping each nested graph alongside its children.
     */
    private fun destinations(graph: NavGraph): List<NavDestination> =
        graph.flatMap { if (it is NavGraph) listOf<NavDestination>(it) + destinations(it) else listOf(it) }
}
