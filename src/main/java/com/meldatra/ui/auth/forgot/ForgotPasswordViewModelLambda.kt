/*
 * Produces a LoginViewModel for a fragment through Koin, so it can be handed to a lazy delegate.
 * On each invoke it takes the store from the owner lambda. It uses the supplied creation extras,
 * or the fragment's default extras when none are given. It then resolves the view model in the
 * fragment's Koin scope with the given qualifier and parameters. The resolved instance belongs to
 * that store, so an existing instance there is reused.
 */
package com.meldatra.ui.auth.forgot

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.meldatra.ui.auth.login.LoginViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

public class ForgotPasswordViewModelLambda(
    public val fragment: Fragment,
    public val qualifier: Qualifier?,
    public val owner: () -> ViewModelStoreOwner,
    public val extrasProducer: (() -> CreationExtras)?,
    public val parameters: ParametersDefinition?,
) : () -> LoginViewModel {
  public override operator fun invoke(): LoginViewModel {
    val viewModelStore: ViewModelStore = owner().viewModelStore
    val extras: CreationExtras = extrasProducer?.invoke() ?:
        fragment.defaultViewModelCreationExtras
    return resolveViewModel<LoginViewModel>(LoginViewModel::class, viewModelStore, null, extras,
        qualifier, fragment.getKoinScope(), parameters)
  }
}
