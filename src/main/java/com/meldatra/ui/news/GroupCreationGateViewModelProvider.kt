/*
 * Resolves GroupCreationGateViewModel through Koin and the AndroidX ViewModel store, deferring all
 * work to invoke. The store owner and creation extras come from functions evaluated at call time,
 * while the fragment supplies both the Koin scope and the default extras.
 */
package com.meldatra.ui.news

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

import com.meldatra.ui.createGroup.GroupCreationGateViewModel

import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * 从 Fragment Koin scope resolve [GroupCreationGateViewModel]。
 **/
class GroupCreationGateViewModelProvider : () -> GroupCreationGateViewModel {
    val fragment: Fragment
    val qualifier: Qualifier?
    val storeOwnerProvider: () -> ViewModelStoreOwner
    /**
     * When null, the fragment's defaultViewModelCreationExtras are used; when set, its result is
     * used as is.
     */
    val extrasProvider: (() -> CreationExtras)?
    val parametersProvider: ParametersDefinition?

    constructor(
        fragment: Fragment,
        qualifier: Qualifier?,
        storeOwnerProvider: () -> ViewModelStoreOwner,
        extrasProvider: (() -> CreationExtras)?,
        parametersProvider: ParametersDefinition?,
    ) {
        this.fragment = fragment
        this.qualifier = qualifier
        this.storeOwnerProvider = storeOwnerProvider
        this.extrasProvider = extrasProvider
        this.parametersProvider = parametersProvider
    }

    /**
     * resolveViewModel goes through the owner's ViewModelStore, so a stored instance is reused and
     * Koin only builds a new one, with parametersProvider, when none exists for that owner.
     */
    override fun invoke(): GroupCreationGateViewModel {
        return resolveViewModel(
            GroupCreationGateViewModel::class,
            storeOwnerProvider().viewModelStore,
            extras = extrasProvider?.invoke()
                ?: fragment.defaultViewModelCreationExtras,
            qualifier = qualifier,
            scope = fragment.getKoinScope(),
            parameters = parametersProvider,
        )
    }
}
