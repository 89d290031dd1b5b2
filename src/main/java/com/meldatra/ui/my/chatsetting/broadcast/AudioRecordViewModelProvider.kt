/*
 * Resolves AudioRecordViewModel through Koin and stores it in the ViewModelStore of the owner the
 * lambda returns, using the fragment's Koin scope and the given qualifier and parameters.
 */
package com.meldatra.ui.my.chatsetting.broadcast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.meldatra.ui.chat.room.AudioRecordViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class AudioRecordViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val storeOwnerProvider: () -> ViewModelStoreOwner,
    private val extrasProvider: (() -> CreationExtras?)?,
    private val parametersProvider: (() -> ParametersHolder)?
) : () -> ViewModel {
    override fun invoke(): AudioRecordViewModel {
        val viewModelStore  = storeOwnerProvider.invoke().viewModelStore
        // Caller-supplied extras win; when the provider is absent or returns null, the fragment's
        // default extras are used, even if the store owner is an activity.
        val extras = (extrasProvider?.invoke() ?: fragment.defaultViewModelCreationExtras)
        val scope = fragment.getKoinScope()

        return resolveViewModel(AudioRecordViewModel::class, viewModelStore, null,
            extras, qualifier, scope,parametersProvider)
    }
}
