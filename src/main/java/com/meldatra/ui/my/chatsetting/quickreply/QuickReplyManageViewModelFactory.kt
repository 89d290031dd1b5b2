/*
 * Creates QuickReplyManageViewModel, taking the repository from Koin's root scope and supplying a
 * new ContentQuickReplyAttachmentUploader.
 */
package com.meldatra.ui.my.chatsetting.quickreply

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.meldatra.core.repository.contract.IQuickReplyRepository

import org.koin.core.context.GlobalContext

class QuickReplyManageViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Rejecting every other class here is what lets the unchecked cast below hold.
        if (!modelClass.isAssignableFrom(QuickReplyManageViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel: ${modelClass.name}")
        }
        // Koin must already be started and must define IQuickReplyRepository; otherwise this
        // lookup throws.
        val repository = GlobalContext.get().scopeRegistry.rootScope.get<IQuickReplyRepository>()
        return QuickReplyManageViewModel(
            repository = repository,
            attachmentUploader = ContentQuickReplyAttachmentUploader(),
        ) as T
    }
}
