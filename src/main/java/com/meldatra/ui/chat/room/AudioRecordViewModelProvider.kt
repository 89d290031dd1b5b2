/*
 * Resolves an AudioRecordViewModel through Koin each time it is invoked. It uses the fragment's
 * Koin scope and the view model store of whatever owner the lambda returns at call time, and
 * passes the qualifier and parameters through unchanged.
 */
package com.meldatra.ui.chat.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class AudioRecordViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val owner: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> AudioRecordViewModel {
    override fun invoke(): AudioRecordViewModel {
        // Extras from the producer win, and the fragment's default creation extras apply only when
        // no producer was given.
        val extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        return resolveViewModel(
            com.meldatra.ui.chat.room.AudioRecordViewModel::class,
            owner().viewModelStore,
            null,
            extras,
            qualifier,
            fragment.getKoinScope(),
            parameters
        )
    }
}
