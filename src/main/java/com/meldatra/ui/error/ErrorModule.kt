/*
 * Registers one shared ErrorMessageResolver as the app's ErrorResolver in Koin.
 */
package com.meldatra.ui.error

import org.koin.dsl.module

val errorModule = module {
    single<ErrorResolver> { ErrorMessageResolver() }
}
