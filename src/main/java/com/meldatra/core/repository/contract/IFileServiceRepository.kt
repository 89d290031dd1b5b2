package com.meldatra.core.repository.contract

/** File upload operations of the IM layer. */
interface IFileServiceRepository
