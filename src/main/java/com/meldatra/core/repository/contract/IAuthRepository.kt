package com.meldatra.core.repository.contract

/** Authentication operations of the IM layer. */
interface IAuthRepository
