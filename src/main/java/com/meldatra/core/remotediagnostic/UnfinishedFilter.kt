/*
 * Task predicate that returns false for every task, ignoring its fields.
 */
package com.meldatra.core.remotediagnostic

internal object UnfinishedFilter : (RemoteDiagnosticTask) -> Boolean {
    override fun invoke(it: RemoteDiagnosticTask): Boolean = false
}
