/*
 * Builds the BroadcastSharedViewModel through Koin inside whichever ViewModelStoreOwner the
 * supplied lambda returns, so every caller resolving from the same owner gets the same stored
 * instance. Creation extras come from the caller when given, otherwise from the owner or the
 * fragment, and the Koin scope always comes from the fragment.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class ActivityBroadcastSharedViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val storeOwnerProvider: () -> ViewModelStoreOwner,
    private val extrasProvider: (() -> CreationExtras?)?,
    private val parametersProvider: (() -> ParametersHolder)?
) : () -> ViewModel {
    override fun invoke(): BroadcastSharedViewModel {
        val storeOwner = storeOwnerProvider.invoke()
        val viewModelStore  = storeOwner.viewModelStore
        var extras = extrasProvider?.invoke()
        // Fallback: an activity owner supplies its own default extras, and any other owner falls
        // back to the fragment's defaults.
        if (extras == null) {
            extras = when (storeOwner) {
                is ComponentActivity -> storeOwner.defaultViewModelCreationExtras
                else -> fragment.defaultViewModelCreationExtras
            }

        }
        val scope = fragment.getKoinScope()

        return resolveViewModel(BroadcastSharedViewModel::class, viewModelStore, null,
            extras!!, qualifier, scope,parametersProvider)
    }
}
