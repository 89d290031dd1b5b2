/*
 * Gets a FriendDetailViewModel through Koin when called. It takes the store of the owner returned
 * at call time, chooses the creation extras, and resolves the model in the fragment's Koin scope.
 * Because the model is looked up in that store, an instance already held there is reused rather
 * than built again.
 */
package com.meldatra.ui.chat.groupDetail

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.meldatra.ui.chat.friendDetail.FriendDetailViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class FriendDetailViewModelFactory(
    private val fragment: Fragment,
    private val qualifier: Qualifier?,
    private val owner: () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> FriendDetailViewModel {
    override fun invoke(): FriendDetailViewModel {
        // The owner lambda runs on each call, so the store belongs to whichever owner it returns
        // then, which need not be the fragment.
        val viewModelStore: ViewModelStore = owner().viewModelStore
        // Extras from the producer are used when one was passed. The fragment's default extras are
        // used only when the producer is null.
        val extras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        return resolveViewModel(
            FriendDetailViewModel::class,
            viewModelStore,
            extras = extras,
            qualifier = qualifier,
            scope = fragment.getKoinScope(),
            parameters = parameters,
        )
    }
}
