/*
 * Wraps a lookup of IConversationRepository in a function object, so the repository is fetched
 * from Koin only when the function is called.
 */
package com.meldatra.ui.chat.groupDetail

import android.content.ComponentCallbacks
import com.meldatra.core.repository.contract.IConversationRepository
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

private class ConversationRepositoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> IConversationRepository {
    /**
     * Each call fetches the component's Koin scope again and passes the optional qualifier and
     * parameter producer through unchanged.
     */
    override fun invoke(): IConversationRepository = callbacks.getKoinScope().get(qualifier, parameters)
}
