/*
 * Koin definition that builds the domain failover test runner from the scope's OpenIMClientManager
 * and the Android context. It ignores the parameters holder.
 */
package com.meldatra.openim.di

import com.meldatra.core.repository.contract.IDomainFailoverTestRunner
import com.meldatra.openim.client.DomainFailoverTestRunner
import com.meldatra.openim.client.OpenIMClientManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DomainFailoverTestRunnerDefinition : Function2<Scope, ParametersHolder, IDomainFailoverTestRunner> {
  /**
   * androidContext() throws if Koin was started without registering an Android context. Both
   * arguments are positional, so their order must match the constructor.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): IDomainFailoverTestRunner = DomainFailoverTestRunner(
    scope.get<OpenIMClientManager>(),
    scope.androidContext()
  )
}
