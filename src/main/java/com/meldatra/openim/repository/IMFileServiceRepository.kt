package com.meldatra.openim.repository

import com.meldatra.core.repository.contract.IFileServiceRepository

/** OpenIM-backed [IFileServiceRepository]; uploads go through OpenIMClient.uploadFile. */
class IMFileServiceRepository : IFileServiceRepository
