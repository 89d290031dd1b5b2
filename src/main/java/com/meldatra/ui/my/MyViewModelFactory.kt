/*
 * Builds MyViewModel for ViewModelProvider, taking repositories and the client manager from the
 * global Koin container and fixing the event hub and IO dispatcher directly.
 */
package com.meldatra.ui.my

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.meldatra.core.repository.MyProfileCacheRepository
import com.meldatra.core.repository.contract.IBusinessAccountRepository
import com.meldatra.core.repository.contract.IPartnershipInquiryRepository
import com.meldatra.openim.client.OpenIMClientManager
import com.meldatra.openim.event.OpenIMEventHub
import com.meldatra.openim.repository.ChatServerRepository

import kotlinx.coroutines.Dispatchers

import org.koin.core.context.GlobalContext

// File purpose: Create MyViewModel with its dependencies resolved from Koin.

class MyViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Accepts MyViewModel or any supertype of it, such as ViewModel, so the instance fits T.
        if (!modelClass.isAssignableFrom(MyViewModel::class.java)) {
            throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
        }
        // Koin must already be started, or GlobalContext.get() throws.
        val koin = GlobalContext.get()
        // Erasure leaves the cast unchecked at runtime; the check above keeps it valid.
        @Suppress("UNCHECKED_CAST")
        return MyViewModel(
            chatServerRepository = koin.get<ChatServerRepository>(),
            openIMClientManager = koin.get<OpenIMClientManager>(),
            eventHub = OpenIMEventHub,
            myProfileCacheRepository = koin.get<MyProfileCacheRepository>(),
            ioDispatcher = Dispatchers.IO,
            partnershipInquiryRepository = koin.get<IPartnershipInquiryRepository>(),
            businessAccountRepository = koin.get<IBusinessAccountRepository>(),
        ) as T
    }
}
