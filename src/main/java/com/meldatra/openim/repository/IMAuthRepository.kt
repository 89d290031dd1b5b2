package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.IAuthRepository

/** OpenIM-backed [IAuthRepository]; sign-in itself runs through OpenIMClientManager. */
class IMAuthRepository : IAuthRepository
