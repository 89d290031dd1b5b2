/*
 * Resolves EditGroupMemberViewModel through Koin each time this function object is invoked. The
 * store owner and extras are read at call time, not at construction. The owner's ViewModelStore
 * decides whether an existing instance is reused or a new one is created. The Koin scope always
 * comes from the fragment, even when the store belongs to another owner.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class EditGroupMemberViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val storeOwnerProvider: () -> ViewModelStoreOwner,
    private val extrasProvider: (() -> CreationExtras?)?,
    private val parameters: (() -> ParametersHolder)?
) : () -> com.meldatra.ui.chat.groupDetail.editGroupMember.EditGroupMemberViewModel {

    override fun invoke(): com.meldatra.ui.chat.groupDetail.editGroupMember.EditGroupMemberViewModel {
        // The owner is fetched lazily, so it may be a fragment whose store is not ready at
        // construction.
        val o = storeOwnerProvider()
        val viewModelStore = o.viewModelStore
        // Falls back to the fragment's default extras when no extras provider is given or when it
        // returns null.
        val extras = extrasProvider?.invoke() ?: fragment.defaultViewModelCreationExtras
        val scope = fragment.getKoinScope()
        // Passes no explicit key, so the instance is looked up in the chosen store by class and
        // qualifier.
        return resolveViewModel(
            com.meldatra.ui.chat.groupDetail.editGroupMember.EditGroupMemberViewModel::class,
            viewModelStore,
            null,
            extras,
            qualifier,
            scope,
            parameters
        )
    }
}
