/*
 * Resolves FriendDetailViewModel through Koin in the same way as the edit-member provider, but for
 * a ViewModel class from the friend-detail package. The store owner supplied at call time decides
 * which ViewModelStore holds the instance, and the Koin scope is taken from the fragment.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.meldatra.ui.chat.friendDetail.FriendDetailViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class FriendDetailViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val storeOwnerProvider: () -> ViewModelStoreOwner,
    private val extrasProvider: (() -> CreationExtras?)?,
    private val parameters: (() -> ParametersHolder)?
) : () -> FriendDetailViewModel {

    override fun invoke(): FriendDetailViewModel {
        val o = storeOwnerProvider()
        val viewModelStore = o.viewModelStore
        // When no extras provider is given, or it returns null, the fragment's default creation
        // extras are used.
        val extras = extrasProvider?.invoke() ?: fragment.defaultViewModelCreationExtras
        val scope = fragment.getKoinScope()
        // Parameters are passed on as a lazy function, so they are only built if Koin has to
        // create a new instance.
        return resolveViewModel(
            FriendDetailViewModel::class,
            viewModelStore,
            null,
            extras,
            qualifier,
            scope,
            parameters
        )
    }
}
