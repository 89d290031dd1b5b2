/*
 * Pairs a ViewModel class with the function that builds it from CreationExtras.
 */
package app.viewmodel

import androidx.lifecycle.viewmodel.CreationExtras

class Initializer<T>(
    val clazz: Class<*>,
    val initializer: (extras: CreationExtras) -> T?
) {}
