/*
 * Resolves a MultimediaFileViewModel through Koin when invoked. The ViewModel is held in the
 * ViewModelStore of the owner that ownerProducer returns, so calls against the same store get the
 * same instance.
 */
package com.meldatra.ui.chat.room.multimedia

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * 注入器
 */
class MultimediaFileViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parametersProducer: ParametersDefinition?
) : () -> MultimediaFileViewModel {

    override operator fun invoke(): MultimediaFileViewModel {
        // The owner is produced on each call rather than held, so the caller chooses whether the
        // fragment or another owner scopes the ViewModel.
        val store = ownerProducer().viewModelStore
        // Caller-supplied creation extras take precedence, and the fragment's default extras are
        // used only when none are supplied.
        var extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        // No explicit key is passed, and the definition is resolved in the fragment's Koin scope
        // with the given qualifier and parameters.
        return resolveViewModel(
            MultimediaFileViewModel::class,
            store,
            null,
            extras,
            qualifier,
            fragment.getKoinScope(),
            parametersProducer
        )
    }
}
