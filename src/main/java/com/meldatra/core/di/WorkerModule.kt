/*
 * Registers WorkManager and FileProcessor as Koin singletons built from the Android context, each
 * created once on first request.
 */
package com.meldatra.core.di

import androidx.work.WorkManager
import com.meldatra.core.upload.FileProcessor
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

val workerModule: Module = module {
    single<WorkManager> { WorkManager.getInstance(androidContext()) }
    single<FileProcessor> { FileProcessor(androidContext()) }
}
