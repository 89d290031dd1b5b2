/*
 * Builds ViewModels by finding the initializer registered for the requested class and calling it
 * with the CreationExtras supplied by ViewModelProvider.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

class ViewModelFactory(vararg initializers: Initializer<*>) : ViewModelProvider.Factory {
    val initializers: Array<out Initializer<*>>

    init {
        this.initializers = initializers
    }

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var initializedInstance: T? = null
        for (f in initializers) {
            // The loop does not stop at a match, so when two initializers share a class, the later
            // one wins.
            if (f.clazz == modelClass) {
                initializedInstance = f.initializer(extras) as? T
            }
        }
        // A missing initializer or a null result throws IllegalArgumentException naming the class.
        return requireNotNull(initializedInstance) {
            "No initializer set for given class " +
                    modelClass.name
        }
    }
}
