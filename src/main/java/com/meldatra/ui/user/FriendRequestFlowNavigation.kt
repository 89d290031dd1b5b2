/*
 * Resolves a FriendRequestFlowViewModel scoped to the back stack entry of the main nav graph, so
 * every fragment in that graph shares one instance. This only works while that entry is on the
 * back stack.
 */
package com.meldatra.ui.user

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.meldatra.sdk.ResourceIds
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel

public fun Fragment.friendRequestFlowViewModel(): FriendRequestFlowViewModel {
    return resolveViewModel(
        FriendRequestFlowViewModel::class,
        findNavController().getBackStackEntry(ResourceIds.vchat_main_nav).viewModelStore,
        extras = defaultViewModelCreationExtras,
        scope = getKoinScope(),
    )
}
