/*
 * Looks up the message repository from the Koin scope of the given component each time it is
 * invoked, passing the stored qualifier and parameters.
 */
package com.meldatra.ui.chat.room.multimedia

import android.content.ComponentCallbacks
import com.meldatra.core.repository.contract.IMessageRepository
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

/**
 * Injector 注入器
 */
class MessageRepositoryInjector(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> IMessageRepository {

    /**
     * No instance is cached here, so whether repeated calls share one repository depends on how
     * Koin declares it.
     */
    override operator fun invoke(): IMessageRepository =
        callbacks.getKoinScope().get(IMessageRepository::class, qualifier, parameters)
}
