/*
 * Resolves FriendDetailViewModel through Koin on each invocation. It uses the fragment's Koin
 * scope and the store of the owner the lambda returns at call time, and passes the caller's
 * qualifier and parameters through unchanged.
 */
package com.meldatra.ui.chat.room

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.meldatra.ui.chat.friendDetail.FriendDetailViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class FriendDetailViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val owner: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> FriendDetailViewModel {
    override fun invoke(): FriendDetailViewModel {
        // Extras from the producer take precedence, and the fragment's default creation extras
        // apply only when no producer was supplied.
        val extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        return resolveViewModel(
            FriendDetailViewModel::class,
            owner().viewModelStore,
            null,
            extras,
            qualifier,
            fragment.getKoinScope(),
            parameters
        )
    }
}
