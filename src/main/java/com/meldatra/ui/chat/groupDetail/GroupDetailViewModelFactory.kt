/*
 * Gets a GroupDetailViewModel through Koin when called. It reads the store of the owner returned
 * at call time, uses the producer's extras or else the fragment's defaults, and resolves the model
 * in the fragment's Koin scope. An instance already in that store is returned instead of a new
 * one.
 */
package com.meldatra.ui.chat.groupDetail

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class GroupDetailViewModelFactory(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val owner: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> GroupDetailViewModel {
    override fun invoke(): GroupDetailViewModel {
        // The owner is asked for on every call, so the store comes from whatever owner the lambda
        // returns at that moment.
        val viewModelStore: ViewModelStore = owner().viewModelStore
        // The fragment's default creation extras are used only when no extras producer was passed.
        val extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        return resolveViewModel(
            GroupDetailViewModel::class,
            viewModelStore,
            extras = extras,
            qualifier = qualifier,
            scope = fragment.getKoinScope(),
            parameters = parameters,
        )
    }
}
