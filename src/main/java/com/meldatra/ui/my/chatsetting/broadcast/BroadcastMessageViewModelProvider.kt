/*
 * Resolves BroadcastMessageViewModel through Koin into the ViewModelStore of the owner returned by
 * the lambda, with the fragment's Koin scope.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class BroadcastMessageViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val storeOwnerProvider: () -> ViewModelStoreOwner,
    private val extrasProvider: (() -> CreationExtras?)?,
    private val parametersProvider: (() -> ParametersHolder)?
) : () -> ViewModel {
    override fun invoke(): BroadcastMessageViewModel {
        val viewModelStore  = storeOwnerProvider.invoke().viewModelStore
        // Extras come from the caller when its provider exists and returns non-null; otherwise the
        // fragment's default creation extras are used.
        val extras = (extrasProvider?.invoke() ?: fragment.defaultViewModelCreationExtras)
        val scope = fragment.getKoinScope()

        // The qualifier and parameters provider pass straight through to Koin's definition lookup.
        return resolveViewModel(BroadcastMessageViewModel::class, viewModelStore, null,
            extras, qualifier, scope,parametersProvider)
    }
}
