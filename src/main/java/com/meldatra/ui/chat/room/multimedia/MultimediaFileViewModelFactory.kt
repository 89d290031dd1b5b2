/*
 * Builds MultimediaFileViewModel for a ViewModelProvider. It fetches the message and conversation
 * history repositories from the global Koin container when create runs and passes Dispatchers.IO
 * as the IO dispatcher.
 */
package com.meldatra.ui.chat.room.multimedia

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.meldatra.core.repository.contract.IConversationHistoryRepository
import com.meldatra.core.repository.contract.IMessageRepository
import kotlinx.coroutines.Dispatchers
import org.koin.core.context.GlobalContext

class MultimediaFileViewModelFactory : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts a request for any supertype of MultimediaFileViewModel.
        // Every other class throws IllegalArgumentException with its name.
        if (modelClass.isAssignableFrom(MultimediaFileViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return MultimediaFileViewModel(
                messageRepository = GlobalContext.get().get<IMessageRepository>(),
                ioDispatcher = Dispatchers.IO,
                historyRepository = GlobalContext.get().get<IConversationHistoryRepository>()
            ) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
