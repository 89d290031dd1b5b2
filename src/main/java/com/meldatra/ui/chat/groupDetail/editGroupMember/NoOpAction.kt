/*
 * A shared action that does nothing when invoked.
 */
package com.meldatra.ui.chat.groupDetail.editGroupMember

internal object NoOpAction : () -> Unit {
    override operator fun invoke() {}
}
