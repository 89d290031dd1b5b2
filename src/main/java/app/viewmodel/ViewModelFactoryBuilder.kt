/*
 * Collects class-to-initializer pairs in call order and wraps them in a ViewModelFactory; that
 * order decides which one wins when a class is registered twice.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

class ViewModelFactoryBuilder() {
    val initializers: ArrayList<Initializer<*>> = ArrayList<Initializer<*>>()
    fun <T : ViewModel> addInitializer(
        clazz: KClass<T>,
        initializer: (extras: CreationExtras) -> T?
    ) {
        initializers.add(Initializer<T>(clazz.java, initializer))
    }

    fun build(): ViewModelProvider.Factory {
        // The factory holds its own array, so initializers added after build do not reach it.
        return ViewModelFactory(*initializers.toTypedArray<Initializer<*>>())
    }
}
