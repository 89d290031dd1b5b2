/*
 * Koin definition that assembles the foreground message notifier from four dependencies resolved
 * from the scope: the message repository, the sound manager, the foreground tracker and the
 * conversation repository.
 */
package com.meldatra.openim.di

import com.meldatra.core.repository.contract.IConversationRepository
import com.meldatra.core.repository.contract.IMessageRepository
import com.meldatra.core.utils.AppForegroundTracker
import com.meldatra.core.utils.ForegroundMessageNotifier
import com.meldatra.core.utils.NotificationSoundManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ForegroundMessageNotifierDefinition : Function2<Scope, ParametersHolder, ForegroundMessageNotifier> {
  /**
   * The arguments are positional, so their order must match the constructor. Each one is looked up
   * by type, so whatever the module binds for that type is injected.
   */
  override fun invoke(scope: Scope, parameters: ParametersHolder): ForegroundMessageNotifier = ForegroundMessageNotifier(
    scope.get<IMessageRepository>(),
    scope.get<NotificationSoundManager>(),
    scope.get<AppForegroundTracker>(),
    scope.get<IConversationRepository>()
  )
}
