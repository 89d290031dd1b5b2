/*
 * Koin definition that builds the partnership inquiry repository around the ChatServerRepository
 * resolved from the scope. The parameters holder is unused.
 */
package com.meldatra.openim.di

import com.meldatra.core.repository.contract.IPartnershipInquiryRepository
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.openim.repository.IMPartnershipInquiryRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PartnershipInquiryRepositoryDefinition : Function2<Scope, ParametersHolder, IPartnershipInquiryRepository> {
  override fun invoke(scope: Scope, parameters: ParametersHolder): IPartnershipInquiryRepository = IMPartnershipInquiryRepository(scope.get<ChatServerRepository>())
}
