/*
 * Resolves NewsViewModel from the ViewModelStore of whichever owner storeOwnerProvider returns
 * when invoked, using the fragment's Koin scope for creation.
 */
package com.meldatra.ui.news

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class NewsViewModelProvider(
    val fragment: Fragment,
    val qualifier: Qualifier?,
    val storeOwnerProvider: () -> ViewModelStoreOwner,
    val extrasProvider: (() -> CreationExtras)?,
    val parametersProvider: ParametersDefinition?,
) : () -> NewsViewModel {

    /**
     * extrasProvider overrides the fragment's default creation extras only when it is non-null;
     * parametersProvider reaches Koin only if a new instance must be built.
     */
    override fun invoke(): NewsViewModel {
        return resolveViewModel(
            NewsViewModel::class,
            storeOwnerProvider().viewModelStore,
            extras = extrasProvider?.invoke()
                ?: fragment.defaultViewModelCreationExtras,
            qualifier = qualifier,
            scope = fragment.getKoinScope(),
            parameters = parametersProvider,
        )
    }
}
