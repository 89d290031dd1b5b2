/*
 * Builds a BusinessBadgeSettingViewModel for Koin by resolving its one repository contract from
 * the calling scope. The parameters holder is never read, so callers need to pass no parameters.
 */
package com.meldatra.ui.di

import com.meldatra.core.repository.contract.IBusinessBadgeRepository
import com.meldatra.ui.my.personalInfo.BusinessBadgeSettingViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BusinessBadgeSettingViewModelFactory : (Scope, ParametersHolder) -> BusinessBadgeSettingViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): BusinessBadgeSettingViewModel =
        BusinessBadgeSettingViewModel(scope.get<IBusinessBadgeRepository>())
}
