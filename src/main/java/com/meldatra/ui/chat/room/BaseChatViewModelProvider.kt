/*
 * Builds a BaseChatViewModel through Koin each time it is invoked, so it can serve as the lazy
 * factory behind a view model delegate. The store comes from the owner producer, and the extras
 * come from the extras producer or, if missing, the fragment's defaults.
 */
package com.meldatra.ui.chat.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves [BaseChatViewModel] from the fragment's Koin scope, falling back to the
 * fragment's default creation extras when none are supplied.
 */
private class BaseChatViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras?)?,
    private val parameters: (() -> ParametersHolder)?
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        // Both producers run at each invoke, not at construction. The parameters lambda is handed
        // on without being called.
        return resolveViewModel(
            vmClass = BaseChatViewModel::class,
            viewModelStore = ownerProducer().viewModelStore,
            extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras,
            qualifier = qualifier,
            scope = fragment.getKoinScope(),
            parameters = parameters
        )
    }
}
