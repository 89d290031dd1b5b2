package app.viewmodel

/**
 * Pairs a class with its builder lambda. A null result counts as not built.
 */
class Initializer<T>(
    val clazz: Class<*>,
    val initializer: (extras: ViewModelExtras) -> T?
) {}
