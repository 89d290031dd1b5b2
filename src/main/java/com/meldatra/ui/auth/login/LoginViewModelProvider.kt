/*
 * Resolves LoginViewModel for a fragment through Koin each time it is invoked. It asks the
 * supplied owner for its ViewModelStore, picks the creation extras, takes the fragment's Koin
 * scope and passes all of these to resolveViewModel. The owner, extras and scope are read only
 * when it is invoked, not at construction.
 */
package com.meldatra.ui.auth.login

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

internal class LoginViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val storeOwner: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?,
) : (() -> LoginViewModel) {
    override fun invoke(): LoginViewModel {
        val get: ViewModelStoreOwner = storeOwner()
        val viewModelStore: ViewModelStore = get.viewModelStore
        // Extras from the producer take precedence. Without a producer, the fragment's default
        // extras are used.
        val defaultViewModelCreationExtras: CreationExtras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        val koinScope: Scope = fragment.getKoinScope()
        val clazz: KClass<LoginViewModel> = LoginViewModel::class
        // The store determines the ViewModel's lifetime. The qualifier and parameters pass through
        // unchanged.
        return resolveViewModel(
            clazz,
            viewModelStore,
            extras = defaultViewModelCreationExtras,
            qualifier = qualifier,
            scope = koinScope,
            parameters = parameters,
        )
    }
}
