/*
 * Resolves a BroadcastSharedViewModel through Koin and keeps it in the store of whichever
 * ViewModelStoreOwner the owner lambda returns. Callers that use the same owner and qualifier
 * therefore receive the same stored instance. The owner, extras and parameters are read only when
 * the provider is invoked, not when it is constructed.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class ActivityViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProvider: () -> ViewModelStoreOwner,
    private val extrasProvider: (() -> CreationExtras?)?,
    private val parametersProvider: (() -> ParametersHolder)?,
) : () -> BroadcastSharedViewModel {
    override fun invoke(): BroadcastSharedViewModel {
        // The owner lookup is deferred to this call, so the owner must already exist when the view
        // model is first requested.
        val owner = ownerProvider()
        val viewModelStore = owner.viewModelStore
        // Prefer the owning activity's creation extras before falling back to the fragment's.
        val extras =
            extrasProvider?.invoke()
                ?: (owner as? ComponentActivity)?.defaultViewModelCreationExtras
                ?: fragment.defaultViewModelCreationExtras
        // The Koin scope comes from the fragment even when the store belongs to the activity, so
        // dependencies resolve in the fragment's scope while the instance lives as long as the
        // owner's store.
        return resolveViewModel(
            BroadcastSharedViewModel::class,
            viewModelStore,
            extras = extras,
            qualifier = qualifier,
            scope = fragment.getKoinScope(),
            parameters = parametersProvider,
        )
    }
}
