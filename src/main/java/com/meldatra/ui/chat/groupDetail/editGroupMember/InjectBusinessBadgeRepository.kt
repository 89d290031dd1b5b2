/*
 * Looks up IBusinessBadgeRepository from the component's Koin scope on every call, using the given
 * qualifier and parameters.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

import android.content.ComponentCallbacks
import com.meldatra.core.repository.contract.IBusinessBadgeRepository
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class InjectBusinessBadgeRepository(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?
) : () -> Any? {

    /**
     * The return type is Any?, so callers must cast the result to the repository type.
     */
    override fun invoke(): Any? {
        val scope = callbacks.getKoinScope()
        return scope.get(IBusinessBadgeRepository::class, qualifier, parameters)
    }
}
