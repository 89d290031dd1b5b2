/*
 * Builds OtherUserInfoViewModel through Koin's resolveViewModel, using the ViewModelStore of
 * whatever owner ownerProducer returns at call time and the fragment's Koin scope for the view
 * model's dependencies.
 */
package com.meldatra.ui.user

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

internal class OtherUserInfoViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: ParametersDefinition?,
) : () -> ViewModel {
    /**
     * Creation extras come from extrasProducer when it is given, and otherwise from the fragment's
     * defaultViewModelCreationExtras. Repeated calls with the same owner get the instance already
     * held in its store.
     */
    override fun invoke(): ViewModel = resolveViewModel(
        OtherUserInfoViewModel::class,
        (ownerProducer() as ViewModelStoreOwner).viewModelStore,
        null,
        extrasProducer?.invoke()
            ?: fragment.defaultViewModelCreationExtras,
        qualifier,
        fragment.getKoinScope(),
        parameters
    )
}
