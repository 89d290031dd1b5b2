/*
 * Koin definition that creates a group member presence repository without any dependencies. It
 * ignores both of the arguments passed to it.
 */
package com.meldatra.openim.di

import com.meldatra.core.repository.contract.IGroupMemberPresenceRepository
import com.meldatra.openim.repository.IMGroupMemberPresenceRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object GroupMemberPresenceRepositoryDefinition : Function2<Scope, ParametersHolder, IGroupMemberPresenceRepository> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): IGroupMemberPresenceRepository = IMGroupMemberPresenceRepository()
}
