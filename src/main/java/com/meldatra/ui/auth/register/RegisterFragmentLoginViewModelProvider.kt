/*
 * Resolves a LoginViewModel through Koin whenever invoked, placing it in the view-model store of
 * the owner that ownerProducer returns.
 */
package com.meldatra.ui.auth.register

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.meldatra.ui.auth.login.LoginViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

public class RegisterFragmentLoginViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val ownerProducer: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> LoginViewModel {
    public override operator fun invoke(): LoginViewModel {
        // The owner is looked up anew on each call.
        val viewModelStore = ownerProducer().viewModelStore
        // Caller-supplied extras take precedence; without them the fragment's default creation
        // extras are used.
        val extras: CreationExtras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        // The fragment's Koin scope supplies the dependencies, while the qualifier and parameters
        // pass through unchanged.
        val koinScope: Scope = fragment.getKoinScope()
        return resolveViewModel(LoginViewModel::class, viewModelStore, null, extras,
            qualifier, koinScope, parameters)
    }
}
