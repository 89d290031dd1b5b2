/*
 * Writable extras whose map starts with the entries of another instance; set adds or replaces the
 * value for a key.
 */
package app.viewmodel

class MutableViewModelExtras(initialExtras: ViewModelExtras = ViewModelExtras.EmptyExtras) :
    ViewModelExtras() {
    init {
        extras += initialExtras.extras
    }

    override fun get(key: ExtrasKey): Any? = extras[key]

    operator fun set(key: ExtrasKey, value: Any?) {
        extras[key] = value
    }
}
