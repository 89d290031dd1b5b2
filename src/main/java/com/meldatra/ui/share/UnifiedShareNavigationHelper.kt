/*
 * Hands a list to the unified share screen in two steps: each function first puts its list into
 * ShareDataStore through a setter matching the list's type, then navigates there with a Bundle
 * whose share_type names which stored list to read. The list never travels inside the Bundle, so
 * the store must be written before navigation.
 */
package com.meldatra.ui.share

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.navOptions
import com.meldatra.core.entity.kotlin.ForwardMessageItem
import com.meldatra.core.entity.kotlin.UrlItem
import com.meldatra.sdk.ResourceIds
import com.meldatra.ui.utils.extension.navigateToDestinationSafely

object UnifiedShareNavigationHelper {

    fun navigateForMessages(navController: NavController, messages: List<ForwardMessageItem>, merge: Boolean = false) {
        ShareDataStore.setDataList(messages)
        // share_type selects the stored list: 1 for messages, 2 for collect ids, 4 for URL items;
        // merge_forward asks for one chat-history message instead of one message each.
        val bundle = Bundle().apply { putInt("share_type", 1); putBoolean("merge_forward", merge) }
        // launchSingleTop keeps a share screen already on top of the back stack from being pushed
        // a second time.
        navController.navigateToDestinationSafely(
            ResourceIds.unifiedShareFragment,
            bundle, navOptions { launchSingleTop = true })
    }

    fun navigateForCollects(navController: NavController, collectIds: List<String>) {
        ShareDataStore.setIdList(collectIds)
        // Collect items pass only their ids, via setIdList, not full objects.
        val bundle = Bundle().apply { putInt("share_type", 2) }
        navController.navigateToDestinationSafely(
            ResourceIds.unifiedShareFragment,
            bundle, navOptions { launchSingleTop = true })
    }

    fun navigateForUrls(navController: NavController, urlItems: List<UrlItem>) {
        ShareDataStore.setItemList(urlItems)
        val bundle = Bundle().apply { putInt("share_type", 4) }
        navController.navigateToDestinationSafely(
            ResourceIds.unifiedShareFragment,
            bundle, navOptions { launchSingleTop = true })
    }
}
