/*
 * Builds the QR-scan view model from a Koin scope, resolving the chat server and group list
 * repositories.
 */
package com.meldatra.ui.di

import com.meldatra.core.repository.contract.IGroupListRepository
import com.meldatra.openim.repository.ChatServerRepository
import com.meldatra.ui.qrcode.ScanQRCodeViewModel
import kotlinx.coroutines.Dispatchers
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/** 从 Koin 解析扫码页面的各项依赖并构造 [ScanQRCodeViewModel]。 */
internal object ScanQRCodeViewModelFactory : (Scope, ParametersHolder) -> ScanQRCodeViewModel {
    /**
     * Params are ignored; each call yields a new view model that uses the IO dispatcher.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ScanQRCodeViewModel = ScanQRCodeViewModel(
        chatServerRepository = scope.get<ChatServerRepository>(),
        groupListRepository = scope.get<IGroupListRepository>(),
        ioDispatcher = Dispatchers.IO,
    )
}
