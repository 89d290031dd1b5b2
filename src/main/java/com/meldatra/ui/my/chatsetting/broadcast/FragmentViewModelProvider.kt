/*
 * Resolves a BroadcastAssistantViewModel through Koin into the store of the owner lambda's result,
 * using the fragment's Koin scope. Unlike the shared variant, a missing extras lambda, or one that
 * returns null, goes straight to the fragment's defaults with no activity step.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class FragmentViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProvider: () -> ViewModelStoreOwner,
    private val extrasProvider: (() -> CreationExtras?)?,
    private val parametersProvider: (() -> ParametersHolder)?,
) : () -> BroadcastAssistantViewModel {
    override fun invoke(): BroadcastAssistantViewModel {
        val viewModelStore = ownerProvider().viewModelStore
        // The fragment's default extras are used whichever owner supplies the store.
        val extras = extrasProvider?.invoke() ?: fragment.defaultViewModelCreationExtras
        // A null parametersProvider is passed as is, so Koin builds the view model without
        // injected parameters.
        return resolveViewModel(
            BroadcastAssistantViewModel::class,
            viewModelStore,
            extras = extras,
            qualifier = qualifier,
            scope = fragment.getKoinScope(),
            parameters = parametersProvider,
        )
    }
}
